/*
 * Parcelable value object with four int fields and four string fields, exposed through getters and
 * setters. writeToParcel writes the ints first and then the strings in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must always
 * change together. The no-argument constructor leaves every int at 0 and every string null, ready
 * for setter-based filling.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Chine implements Parcelable{

    private int va_id;
    private int bid;
    private int va_state;
    private int va_addtime;
    private String va_name;
    private String va_desc;
    private String va_time;
    private String overdue;


    public Chine(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift values
     * silently, for example swapping the va_state and va_addtime reads would exchange their
     * numbers.
     */
    public Chine(Parcel in) {
        this.va_id= in.readInt();
        this.bid= in.readInt();
        this.va_state= in.readInt();
        this.va_addtime= in.readInt();
        this.va_name= in.readString();
        this.va_desc= in.readString();
        this.va_time= in.readString();
        this.overdue= in.readString();
    }

    public int getVa_id() {
        return va_id;
    }

    public void setVa_id(int va_id) {
        this.va_id = va_id;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }


    public int getVa_state() {
        return va_state;
    }

    public void setVa_state(int va_state) {
        this.va_state = va_state;
    }
    public int getVa_addtime() {
        return va_addtime;
    }

    public void setVa_addtime(int va_addtime) {
        this.va_addtime = va_addtime;
    }

    public String getVa_name() {
        return va_name;
    }

    public void setVa_name(String va_name) {
        this.va_name = va_name;
    }

    public String getVa_desc() {
        return va_desc;
    }

    public void setVa_desc(String va_desc) {
        this.va_desc = va_desc;
    }

    public String getVa_time() {
        return va_time;
    }

    public void setVa_time(String va_time) {
        this.va_time = va_time;
    }

    public String getOverdue() {
        return overdue;
    }

    public void setOverdue(String overdue) {
        this.overdue = overdue;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which matches the writes below since
        // they are only ints and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through the getters rather than the fields, so a subclass overriding a getter would
        // change what is parcelled.
        dest.writeInt(getVa_id());
        dest.writeInt(getBid());
        dest.writeInt(getVa_state());
        dest.writeInt(getVa_addtime());
        dest.writeString(getVa_name());
        dest.writeString(getVa_desc());
        dest.writeString(getVa_time());
        dest.writeString(getOverdue());
    }

    /**
     * Lets Android rebuild Chine instances from a Parcel; newArray supports unparcelling typed
     * arrays.
     */
    public static final Creator<Chine> CREATOR = new Creator<Chine>() {
        @Override
        public Chine createFromParcel(Parcel source) {
            return new Chine(source);
        }

        @Override
        public Chine[] newArray(int size) {
            return new Chine[size];
        }
    };
}
