/*
 * One row of the album list. It is either a month summary (year, month, cover, count and age, with
 * type 0) or a year header created by PhotosItem(int), which sets type to 1.
 */
package com.drabedex.babypath.entity;

/**
 * 相册的一个月；type 1 为年份标题
 */
public class PhotosItem {

    private int year;
    private int month;
    private String cover;
    private int nums;
    private String age;
    /**
     * There is no setter, so the constructor fixes the type: 0 from the no-argument constructor, 1
     * from the year constructor.
     */
    private int type;

    public PhotosItem() {
    }

    /**
     * A year header carries only the year; month, cover and nums keep their defaults.
     */
    public PhotosItem(int year) {
        this.year = year;
        this.type = 1;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getType() {
        return type;
    }
}
