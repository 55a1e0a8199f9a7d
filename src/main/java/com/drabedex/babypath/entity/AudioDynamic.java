/*
 * An ItemDynamic that carries one audio string and is typed AUDIO at construction. It extends the
 * parent's parcel format by appending the audio string after everything ItemDynamic writes. The
 * Parcel constructor reads it back from that same position.
 */
package com.drabedex.babypath.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AudioDynamic extends ItemDynamic {
    private String audio;
    /**
     * Playback flag that is never written to the parcel, so a copy rebuilt from a Parcel always
     * starts as false.
     */
    private boolean isPlaying = false;

    public AudioDynamic(long id, String tag, String age, String text, String title,
                        String issuer, long createtime, String addTime, int like, int visibility, ArrayList<Comment> comments, boolean
                                isLike, String address, boolean isEvent, long soID, String audio) {
        super(id, tag, DTYPE.AUDIO, age, text, title, issuer, createtime, addTime, like, visibility, comments, isLike, address, isEvent, soID);
        this.audio = audio;
    }


    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel, because the Parcel constructor reads the audio
        // string only after super(in) has consumed the ItemDynamic fields.
        dest.writeString(this.audio);
    }

    public AudioDynamic(Parcel in) {
        super(in);
        this.audio = in.readString();
    }

    public static final Parcelable.Creator<AudioDynamic> CREATOR = new Parcelable.Creator<AudioDynamic>() {
        @Override
        public AudioDynamic createFromParcel(Parcel source) {
            return new AudioDynamic(source);
        }

        @Override
        public AudioDynamic[] newArray(int size) {
            return new AudioDynamic[size];
        }
    };
}
