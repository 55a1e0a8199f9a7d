/*
 * Timeline entry of fixed type RECORD that carries a height and a weight as floats. Both are
 * appended to the parcel after the ItemDynamic fields, height first, and the Parcel constructor
 * reads them in that order.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecordDynamic extends ItemDynamic {

    /**
     * Public and also exposed through getters and setters, so writes can bypass the setters; both
     * paths change the same fields.
     */
    public float baby_height;
    public float baby_weight;

    public RecordDynamic(long id, String tag, String age, String text, String title,
                         String issuer, long createtime, String addTime, int like, int visibility, ArrayList<Comment> comments, boolean
                                 isLike, String address, boolean isEvent, long soID, float baby_height, float baby_weight) {
        super(id, tag, DTYPE.RECORD, age, text, title, issuer, createtime, addTime, like, visibility, comments,
                isLike, address, isEvent, soID);
        this.baby_height = baby_height;
        this.baby_weight = baby_weight;
    }

    public float getBaby_height() {
        return baby_height;
    }

    public void setBaby_height(float baby_height) {
        this.baby_height = baby_height;
    }

    public float getBaby_weight() {
        return baby_weight;
    }

    public void setBaby_weight(float baby_weight) {
        this.baby_weight = baby_weight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Height then weight must mirror the reads in the Parcel constructor; changing only one
        // side would swap the values, so a 75.0 height and 9.5 weight would come back reversed.
        dest.writeFloat(this.baby_height);
        dest.writeFloat(this.baby_weight);
    }

    public RecordDynamic(Parcel in) {
        // super(in) must run first because the shared ItemDynamic fields precede the two floats in
        // the parcel.
        super(in);
        this.baby_height = in.readFloat();
        this.baby_weight = in.readFloat();
    }

    public static final Parcelable.Creator<RecordDynamic> CREATOR = new Parcelable.Creator<RecordDynamic>() {
        @Override
        public RecordDynamic createFromParcel(Parcel source) {
            return new RecordDynamic(source);
        }

        @Override
        public RecordDynamic[] newArray(int size) {
            return new RecordDynamic[size];
        }
    };
}
