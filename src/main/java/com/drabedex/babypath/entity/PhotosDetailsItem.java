/*
 * Immutable value holding a picture string, an int type and a date string, all fixed at
 * construction. toString prints all three.
 */
package com.drabedex.babypath.entity;


public class PhotosDetailsItem {
    private final String pic;
    private final int type;
    private final String date;

    public PhotosDetailsItem(int type, String pic, String date) {
        this.pic=pic;
        this.type=type;
        this.date=date;
    }

    public String getDate() {
        return date;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }
    @Override
    public String toString() {
        return "PhotosDetailsItem{" +
                "pic='" + pic + '\'' +
                ", type=" + type +
                ", date='" + date + '\'' +
                '}';
    }
}
