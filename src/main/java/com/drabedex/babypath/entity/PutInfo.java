/*
 * Mutable publish settings for one post: time, location and visibility.
 */
package com.drabedex.babypath.entity;

/**
 * 发布信息：时间、地点、可见范围(1..3)
 */
public class PutInfo {

    /**
     * Milliseconds since the epoch, because the default constructor fills it from
     * System.currentTimeMillis.
     */
    private long time;
    private String location;
    private int visibility;

    public PutInfo() {
        // The defaults are the current time, an empty location and visibility 1.
        this(System.currentTimeMillis(), "", 1);
    }

    public PutInfo(long time, String location, int visibility) {
        this.time = time;
        this.location = location;
        this.visibility = visibility;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
