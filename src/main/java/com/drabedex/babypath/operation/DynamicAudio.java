/*
 * Shared controller for the one audio clip being played, linking the list item (tag), its TextView
 * and a countdown timer. start() must run after MediaManager.mMediaPlayer is prepared, since it
 * reads the duration to size the countdown. Each tick writes the remaining seconds into the view.
 * When playback completes or the timer finishes, the view goes back to the play icon, an
 * AudioDynamic tag is marked as not playing, and the tag is cleared.
 */
package com.drabedex.babypath.operation;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.libs.utils.MediaManager;

public class DynamicAudio implements MediaPlayer.OnCompletionListener {

    private static DynamicAudio dynamicAudio;

    private Object tag;

    private TextView audio;

    private Time time;

    private DynamicAudio() {

    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public static DynamicAudio getInstance() {
        if (dynamicAudio == null) {
            dynamicAudio = new DynamicAudio();
        }
        return dynamicAudio;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setAudio(TextView audio) {
        this.audio = audio;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Nothing is reset if no view was set.
        if (audio != null) {
            if (tag instanceof AudioDynamic) {
                ((AudioDynamic) tag).setPlaying(false);
            }
            audio.setText("");
            audio.setBackgroundResource(R.mipmap.dynamic_audio_play);
            tag = null;
        }
    }

    public void start() {
        // Cancelling the old timer keeps a single countdown running when a new clip starts.
        if (time != null) {
            time.cancel();
        }
        time = new Time(MediaManager.mMediaPlayer.getDuration(), 1000);
        time.start();
    }


    private class Time extends CountDownTimer {

        /**
         * Kept so remaining time is computed from the player's position rather than from the
         * timer's own count.
         */
        private long millisInFuture;

        public Time(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (MediaManager.mMediaPlayer == null) {
                // Stops the countdown once the shared player is gone.
                cancel();
            } else {
                // Integer division truncates: a duration of 9500 ms at position 2000 ms shows 7
                // followed by a double quote.
                int time = (int) ((millisInFuture - MediaManager.mMediaPlayer.getCurrentPosition()) / 1000);
                if (audio != null) {
                    String timeStr = time + "\"";
                    audio.setText(timeStr);
                }
            }
        }

        @Override
        public void onFinish() {
            if (audio != null) {
                if (tag instanceof AudioDynamic) {
                    ((AudioDynamic) tag).setPlaying(false);
                }
                audio.setText("");
                audio.setBackgroundResource(R.mipmap.dynamic_audio_play);
                tag = null;
            }
        }
    }
}
