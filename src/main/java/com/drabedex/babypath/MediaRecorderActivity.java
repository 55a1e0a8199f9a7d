/*
 * Records one video clip. initOther creates a MediaObject in the directory from Util.getPath(),
 * named by the current time, and a VideoRecorder bound to it. The start button begins recording
 * and then disables itself. The finish button stops recording and returns the same MediaObject as
 * extra "output" with RESULT_OK.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.yixia.camera.VideoRecorder;
import com.yixia.camera.model.MediaObject;

import java.io.IOException;

/**
 * 录制视频: 录制, 完成后把 MediaObject 作为 "output" 返回
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener {

    private MediaObject mediaObject;
    private VideoRecorder recorder;
    private View start;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_media_recorder;
    }

    @Override
    protected void getViews() {
        start = findViewById(R.id.recorder_start);
    }

    @Override
    protected void initListener() {
        start.setOnClickListener(this);
        findViewById(R.id.recorder_finish).setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        // The millisecond timestamp used as the name gives each recording its own name.
        mediaObject = new MediaObject(Util.getPath().getPath(), String.valueOf(System.currentTimeMillis()));
        recorder = new VideoRecorder(mediaObject);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recorder_start) {
            recorder.start();
            // Prevents a second start during the one recording this screen makes; the button is
            // never enabled again because the screen then finishes.
            start.setEnabled(false);
        } else if (recorder.isRecording()) {
            try {
                recorder.stop();
                Intent intent = new Intent();
                intent.putExtra("output", mediaObject);
                setResult(RESULT_OK, intent);
            } catch (IOException e) {
                // No result is set on this path, so the caller receives the default
                // RESULT_CANCELED when finish runs below.
                e.printStackTrace();
            }
            finish();
        } else {
            // Finish pressed before start: the screen stays open and shows a message.
            Toast.makeText(this, R.string.put_video_error, Toast.LENGTH_SHORT).show();
        }
    }
}
