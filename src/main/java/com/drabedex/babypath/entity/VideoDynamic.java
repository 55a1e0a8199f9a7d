/*
 * Timeline entry of fixed type VIDEO that carries a video string and a videoPic string.
 * writeToParcel appends both after the ItemDynamic fields, video first. The Parcel constructor
 * reads them back in that order once super(in) has consumed the shared fields.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoDynamic extends ItemDynamic {

    private String video;
    private String videoPic;

    public VideoDynamic(long id, String tag, String age, String text, String title,
                        String issuer, long createtime, String addTime, int like, int visibility, ArrayList<Comment> comments,
                        boolean isLike, String address, boolean isEvent, long soID, String video, String videoPic) {
        super(id, tag, DTYPE.VIDEO, age, text, title, issuer, createtime, addTime, like, visibility, comments,
                isLike, address, isEvent, soID);
        this.video = video;
        this.videoPic = videoPic;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the reads in the Parcel constructor; swapping only one side would put
        // the picture string into video and the video string into videoPic.
        dest.writeString(this.video);
        dest.writeString(this.videoPic);
    }

    public VideoDynamic(Parcel in) {
        // super(in) must come first because the parent fields precede these two strings in the
        // parcel.
        super(in);
        this.video = in.readString();
        this.videoPic = in.readString();
    }

    public static final Parcelable.Creator<VideoDynamic> CREATOR = new Parcelable.Creator<VideoDynamic>() {
        @Override
        public VideoDynamic createFromParcel(Parcel source) {
            return new VideoDynamic(source);
        }

        @Override
        public VideoDynamic[] newArray(int size) {
            return new VideoDynamic[size];
        }
    };
}
