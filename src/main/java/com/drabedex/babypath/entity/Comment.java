/*
 * A comment (id, author name, text) that can be passed through Intents and Bundles as a
 * Parcelable.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论
 */
public class Comment implements Parcelable {

    private long id;
    private String userName;
    private String text;

    public Comment(long id, String userName, String text) {
        this.id = id;
        this.userName = userName;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, one long and then two strings, must match the reads in
        // createFromParcel, or the fields come back shifted.
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the reads run as id, then userName,
            // then text, matching writeToParcel.
            return new Comment(source.readLong(), source.readString(), source.readString());
        }

        @Override
        public Comment[] newArray(int size) {
            // Array entries start as null; the framework fills them when it unparcels a list.
            return new Comment[size];
        }
    };
}
