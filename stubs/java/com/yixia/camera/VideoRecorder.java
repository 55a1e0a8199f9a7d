/* Stand-in for the VCamera recording SDK's recorder: there is no camera here, so stop() writes a placeholder
 * MP4 (a movie header of the recorded length, no tracks) and a grey PNG thumbnail to the MediaObject's paths. */
package com.yixia.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.yixia.camera.model.MediaObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder {
    private final MediaObject mediaObject;
    private long startTime = -1;

    public VideoRecorder(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public boolean isRecording() {
        return startTime >= 0;
    }

    public void stop() throws IOException {
        if (startTime < 0) return;
        int millis = (int) (SystemClock.uptimeMillis() - startTime);
        startTime = -1;
        File video = new File(mediaObject.getOutputTempVideoPath());
        video.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(video));
        try {
            // ftyp
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            // moov { mvhd }: 时间单位 1/1000 秒
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]); // 版本, 标志, 创建和修改时间
            out.writeInt(1000);
            out.writeInt(millis);
            out.writeInt(0x00010000); // 播放速度 1.0
            out.writeShort(0x0100); // 音量 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) out.writeInt(m);
            out.write(new byte[24]);
            out.writeInt(1); // 下一个轨道号
        } finally {
            out.close();
        }
        Bitmap thumb = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.DKGRAY);
        FileOutputStream thumbOut = new FileOutputStream(mediaObject.getOutputVideoThumbPath());
        try {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
        } finally {
            thumbOut.close();
            thumb.recycle();
        }
    }
}
