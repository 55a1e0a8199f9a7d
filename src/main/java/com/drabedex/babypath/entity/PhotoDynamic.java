/*
 * Timeline entry holding a list of photo strings, whose display type comes from the photo count
 * rather than from the caller. Parcelling appends the list after the ItemDynamic fields, and the
 * Parcel constructor reads it back from there.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotoDynamic extends ItemDynamic {

    private ArrayList<String> photos;

    public PhotoDynamic(long id, String tag, String age, String text, String title,
                        String issuer, long createtime, String addTime, int like, int visibility, ArrayList<Comment> comments,
                        boolean isLike, String address, boolean isEvent, long soID, ArrayList<String> photos) {
        // The type passed here is overwritten by init() once photos is assigned; photos must be
        // non-null because init() calls size() on it.
        super(id, tag, DTYPE.ADD, age, text, title, issuer, createtime,
                addTime, like, visibility, comments, isLike, address, isEvent, soID);
        this.photos = photos;
        init();
    }

    /**
     * Maps photo count to type: 0 gives TEXT, 1 gives PHOTO1, 2 gives PHOTO2, and any larger
     * count, such as 5, gives PHOTO_MODE.
     */
    private void init() {
        DTYPE type;
        switch (photos.size()) {
            case 0:
                type = DTYPE.TEXT;
                break;
            case 1:
                type = DTYPE.PHOTO1;
                break;
            case 2:
                type = DTYPE.PHOTO2;
                break;
            default:
                type = DTYPE.PHOTO_MODE;
                break;
        }
        setDtype(type);
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    /**
     * Does not rerun init(), so the type keeps reflecting the count at construction.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.photos);
    }

    public PhotoDynamic(Parcel in) {
        // super(in) restores the type that init() computed before writing, so init() is not called
        // here; the list is read after the parent fields, matching writeToParcel.
        super(in);
        this.photos = in.readArrayList(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<PhotoDynamic> CREATOR = new Parcelable.Creator<PhotoDynamic>() {
        @Override
        public PhotoDynamic createFromParcel(Parcel source) {
            return new PhotoDynamic(source);
        }

        @Override
        public PhotoDynamic[] newArray(int size) {
            return new PhotoDynamic[size];
        }
    };
}
