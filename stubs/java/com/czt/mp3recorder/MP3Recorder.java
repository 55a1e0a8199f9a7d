/* Stand-in for the MP3 recorder library: there is no microphone here, so stop() writes silence of the
 * recorded length (at least one second) into the file as MPEG-1 Layer III frames (44.1 kHz, 128 kbit/s, mono). */
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /**
     * 一帧 1152 个采样, 长 144 * 128000 / 44100 = 417 字节; 头之后全为 0 即为静音帧
     */
    private static final int FRAME_BYTES = 417;
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};

    private final File file;
    private FileOutputStream out;
    private long startTime;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) return;
        out = new FileOutputStream(file);
        startTime = SystemClock.uptimeMillis();
    }

    public boolean isRecording() {
        return out != null;
    }

    public void stop() {
        if (out == null) return;
        long millis = Math.max(1000, SystemClock.uptimeMillis() - startTime);
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try {
            for (long i = millis * 44100 / 1152 / 1000; i >= 0; i--) {
                out.write(frame);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
