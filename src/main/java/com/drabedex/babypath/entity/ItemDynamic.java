/*
 * Timeline entry that adds post metadata (title, issuer, times, likes, comments, address,
 * visibility and flags) to the base Dynamic fields passed up to super. It is the Parcelable base
 * for the audio, photo, record and video entries. writeToParcel writes the Dynamic fields first
 * and then its own, and each subclass appends its extras after calling super. The protected Parcel
 * constructor consumes fields in the same order, so subclass constructors can read their extras
 * right after super(in).
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemDynamic extends Dynamic implements Parcelable {

    private String title;
    private String issuer;
    private String addTime;
    private int like;
    private ArrayList<Comment> comments;
    private boolean isEvent;
    private boolean isLike;
    private String address;
    private int visibility;
    private long createtime;
    private long soID;
    /**
     * uid and year are not set by the main constructor; they stay 0 and null until their setters
     * run, yet both are still parcelled.
     */
    private long uid;
    private String year;

    /**
     * The caller chooses dtype; subclasses pass a fixed type, and PhotoDynamic overwrites its
     * value afterwards based on its photo count.
     */
    public ItemDynamic(long id, String tag, DTYPE dtype, String age, String text, String title, String issuer,
                       long createtime, String addTime, int like, int visibility, ArrayList<Comment> comments,
                       boolean isLike, String address, boolean isEvent, long soID) {
        super(id, tag, dtype, age, text);
        this.title = title;
        this.issuer = issuer;
        this.addTime = addTime;
        this.like = like;
        this.comments = comments;
        this.isLike = isLike;
        this.address = address;
        this.isEvent = isEvent;
        this.createtime = createtime;
        this.visibility = visibility;
        this.soID = soID;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public long getSoID() {
        return soID;
    }

    public void setSoID(long soID) {
        this.soID = soID;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setEvent(boolean event) {
        isEvent = event;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Sets the liked flag; the setLike(int) overload below sets the like count instead, so the
     * argument type decides which field changes.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        // Prints the type and most display fields; visibility, createtime, soID, uid and year are
        // left out.
        return "ItemDynamic{" +
                "DTYPE='" + getDtype() + '\'' +
                "title='" + title + '\'' +
                ", issuer='" + issuer + '\'' +
                ", addTime='" + addTime + '\'' +
                ", like=" + like +
                ", comments=" + comments +
                ", isEvent=" + isEvent +
                ", isLike=" + isLike +
                ", address='" + address + '\'' +
                '}';
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Dynamic fields come first, in the order the Parcel constructor hands them to super.
        // dtype travels as its ordinal, so ordinal 3 reads back as DTYPE.values()[3].
        dest.writeLong(getId());
        dest.writeString(getTag());
        dest.writeInt(getDtype().ordinal());
        dest.writeString(getAge());
        dest.writeString(getText());
        dest.writeString(this.title);
        dest.writeString(this.issuer);
        dest.writeLong(this.createtime);
        dest.writeString(this.addTime);
        dest.writeInt(this.like);
        dest.writeInt(this.visibility);
        // writeList stores the list generically; the matching readArrayList uses Comment's class
        // loader to rebuild the elements.
        dest.writeList(this.comments);
        // Booleans are stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeByte(this.isEvent ? (byte) 1 : (byte) 0);
        dest.writeLong(this.soID);
        // uid and year close the ItemDynamic block, and subclasses append their own fields after
        // this point. Any new field here must be read at the same spot in the Parcel constructor.
        dest.writeLong(this.uid);
        dest.writeString(this.year);
    }

    /**
     * Protected so subclasses can chain to it. Java evaluates the five reads inside the super call
     * left to right, which matches the write order id, tag, dtype, age, text.
     */
    protected ItemDynamic(Parcel in) {
        super(in.readLong(), in.readString(), DTYPE.values()[in.readInt()], in.readString(), in.readString());
        this.title = in.readString();
        this.issuer = in.readString();
        this.createtime = in.readLong();
        this.addTime = in.readString();
        this.like = in.readInt();
        this.visibility = in.readInt();
        // Resolves list elements with Comment's class loader, pairing with the writeList call in
        // writeToParcel.
        this.comments = in.readArrayList(Comment.class.getClassLoader());
        this.isLike = in.readByte() != 0;
        this.address = in.readString();
        this.isEvent = in.readByte() != 0;
        this.soID = in.readLong();
        this.uid = in.readLong();
        this.year = in.readString();
    }

    /**
     * Rebuilds plain ItemDynamic instances; each subclass declares its own CREATOR to construct
     * its own type.
     */
    public static final Parcelable.Creator<ItemDynamic> CREATOR = new Parcelable.Creator<ItemDynamic>() {
        @Override
        public ItemDynamic createFromParcel(Parcel source) {
            return new ItemDynamic(source);
        }

        @Override
        public ItemDynamic[] newArray(int size) {
            return new ItemDynamic[size];
        }
    };


}
