/*
 * One kind of event: a display name, a numeric id, and a drawable resource id for its icon, all
 * fixed at construction.
 */
package com.drabedex.babypath.entity;

/**
 * 大事件类型
 */
public class Event {

    private String name;
    private int id;
    /**
     * A drawable resource id; EventVpGdAdapter passes it to setImageResource.
     */
    private int img;

    public Event(String name, int id, int img) {
        this.name = name;
        this.id = id;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getImg() {
        return img;
    }
}
