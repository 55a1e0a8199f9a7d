/*
 * Plays one audio source at a time through a single static MediaPlayer. The player is created on
 * first use and reused after that, with reset() called on each new playSound. playSound makes the
 * DynamicAudio the completion listener and starts it only after asynchronous preparation finishes.
 * pause and resume use isPause, so resume only restarts a player that pause stopped. release frees
 * the player and clears the field, so the next playSound builds a new one.
 */
package com.drabedex.babypath.libs.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.drabedex.babypath.operation.DynamicAudio;

/**
 * 语音播放, 全局只有一个播放器
 */
public class MediaManager {

    public static MediaPlayer mMediaPlayer;

    private static boolean isPause;

    /**
     * 播放网络或本地的音频, 准备好后开始播放并通知 DynamicAudio 开始倒计时
     */
    public static void playSound(String filePath, final DynamicAudio dynamicAudio) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Reset puts the failed player back in the idle state so the next playSound
                    // can set a source. Returning false makes MediaPlayer also call the completion
                    // listener.
                    mp.reset();
                    return false;
                }
            });
        } else {
            // A player that already holds a source must be reset before setDataSource, or
            // setDataSource throws IllegalStateException.
            mMediaPlayer.reset();
        }
        isPause = false;
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(dynamicAudio);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    dynamicAudio.start();
                }
            });
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting the source or starting preparation goes to DynamicAudio as a
            // completion, the same path as playback that ended normally.
            dynamicAudio.onCompletion(mMediaPlayer);
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
