/*
 * A mutable group of photo files, together with the time, title, description, address and
 * visibility to send with them. compareTo orders groups by timeLong only, newest first.
 */
package com.drabedex.babypath.entity;

import java.io.File;
import java.util.ArrayList;

/**
 * 补录照片：同一天的照片为一组，按时间排序，新的在前
 */
public class ImportPhoto implements Comparable<ImportPhoto> {

    /**
     * Never null; getFiles returns this same list, so callers add files to it directly.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Display text only; sorting reads timeLong, not this string.
     */
    private String time;
    private long timeLong;
    private String title = "";
    private String desc = "";
    private String address = "";
    /**
     * Starts at 1, the same default that PutInfo uses.
     */
    private int visibility = 1;

    public ArrayList<File> getFiles() {
        return files;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public int compareTo(ImportPhoto another) {
        // Arguments are swapped to sort newest first. With this at 200 and another at 100,
        // compare(100, 200) is negative, so this group sorts first. Long.compare also avoids the
        // overflow that subtraction could cause.
        return Long.compare(another.timeLong, timeLong);
    }
}
