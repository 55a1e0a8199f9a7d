/*
 * Records an MP3 clip from the microphone and uploads it, with a description and extra post
 * details, as a baby record. Tapping the audio button toggles between recorder() and stop().
 * recorder() creates a timestamped file and starts both MP3Recorder and a five-minute Time
 * countdown; stop() ends both. On Android 6 and later, permissions are requested before recording.
 * put() stops any live recording, lets EventDialogManager and PutInfoManager add their entries to
 * the form map, posts the map and file, and finishes the activity on success.
 */
package com.drabedex.babypath.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.czt.mp3recorder.MP3Recorder;
import com.drabedex.babypath.PutActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 发布音频。
 */
public class AudioPutFragment extends PutFragment implements View.OnClickListener{
    private ImageButton audioBtn;
    private TextView audioText;
    /**
     * File of the most recent recording; put() uploads it only if it exists on disk.
     */
    private File audio;
    private MP3Recorder mRecorder;
    private EditText text;
    /**
     * Counts down 300000 ms (five minutes), ticking every 1000 ms. When it finishes it ends any
     * recording still running, which caps the clip length.
     */
    private Time time=new Time(300000L,1000L);
    private PutInfoManager mPutInfoManager;//发布信息管理
    private EventDialogManager eventDialogManager;
    /**
     * Request code matched in onRequestPermissionsResult so that recording can resume after the
     * permission prompt.
     */
    private static final int REQUEST_CODE=512;
    private ProgressDialog progressDialog;

    @Override
    public void put() {
        // Ends a live recording before the file is checked and uploaded.
        if(mRecorder!=null&&mRecorder.isRecording()){
            stop();
        }
        if(audio!=null&&audio.exists()){
            HashMap<String,String> map = new HashMap<>();
            // A return of 0 from getEvent aborts the post before the progress dialog is shown;
            // otherwise the same map goes on being filled.
            if (eventDialogManager.getEvent(map)==0) {
                return;
            }
            progressDialog.show();
            PutFile[] files = new PutFile[]{
                    new PutFile("mp3",audio,"audio")
            };
            String  desc= text.getText().toString();
            map.put("token", User.getInstance().getToken());
            map.put("desc",desc);
            // stype "3" is sent for this audio form; bid comes from the hosting PutActivity.
            map.put("stype","3");
            map.put("bid",((PutActivity)getActivity()).bid+"");
            // PutInfoManager receives the same map before it is posted, so anything it puts in
            // goes out with the request.
            mPutInfoManager.getPutInfo(map);
            String url= "http://203.0.113.10/Baby/addBabyRecord";
            OkHttpClientManager.getInstance().postFileRequest(url, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.system_network_error,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String t) {
                    // Ignores replies that arrive after the fragment is detached, when
                    // getActivity() would be null.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    JSONObject jsonObject = JSON.parseObject(t);
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    int state = jsonObject.getIntValue("state");
                    // On state 1 the uploaded local file is deleted, RESULT_OK is returned and the
                    // activity closes. State 3 opens WelcomeActivity with CLEAR_TOP, and any other
                    // state shows the network error.
                    if (state == 1) {
                        for (PutFile putFile:files){
                            boolean isDel=putFile.file.delete();
                            Log.i("Del",isDel+":isDel");
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (state == 3) {
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            },map,files);
        }else{
            Toast.makeText(context,R.string.put_audio_error,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        isVisible=true;
        View convertView=inflater.inflate(R.layout.fragment_autio_put,container,false);
        audioBtn= (ImageButton) convertView.findViewById(R.id.put_audio);
        audioText= (TextView) convertView.findViewById(R.id.put_audio_text);
        text= (EditText) convertView.findViewById(R.id.textV1);
        // The text sits at top-left while it is being edited and is centred when the field loses
        // focus.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    text.setGravity(Gravity.LEFT|Gravity.TOP);
                }else{
                    text.setGravity(Gravity.CENTER);
                }
            }
        });
        audioBtn.setOnClickListener(this);
        convertView.findViewById(R.id.button1).setOnClickListener(this);
        convertView.findViewById(R.id.button2).setOnClickListener(this);
        createPutInfo(convertView);
        createEventDialog(convertView);
        progressDialog=new ProgressDialog(context);
        return convertView;
    }
    /**
     * 创建发布信息，时间，地址，可见范围。
     */
    private void createPutInfo(View convertView){
        TextView time= (TextView) convertView.findViewById(R.id.put_info_time);
        TextView location= (TextView) convertView.findViewById(R.id.put_info_location);
        TextView jurisdiction= (TextView) convertView.findViewById(R.id.put_info_jurisdiction);
        mPutInfoManager=new PutInfoManager(time,location, jurisdiction,this,R.string.put_info_creation_s3);
    }

    /**
     * 创建事件柄。
     */
    private void createEventDialog(View convertView){
        TextView event= (TextView) convertView.findViewById(R.id.textV2);
        CheckBox show= (CheckBox) convertView.findViewById(R.id.button3);
        eventDialogManager =new EventDialogManager(event,show);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again by hide and show switching, initView does not run
        // again, so the title is set here.
        if(!hidden){
            initData();
        }
    }

    @Override
    public void initData() {
        ((PutActivity)getActivity()).setTitleStr(R.string.put_title3);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button1:
                // A live recording is stopped before switching fragments so that it doesn't keep
                // running behind the other form.
                if(mRecorder!=null&&mRecorder.isRecording()){
                    stop();
                }
                ((PutActivity)getActivity()).switchoverFragment();
                break;
            case R.id.put_audio:
                if(mRecorder!=null&&mRecorder.isRecording()){
                    stop();
                }else{
                    // If any permission is missing, the request is sent and recording starts later
                    // from onRequestPermissionsResult.
                    if(checkedPermission()){
                        recorder();
                    }
                }
                break;
        }
    }
    private void recorder(){
        // The button shows its stop state before recording starts and goes back to the record
        // state if start throws IOException.
        audioText.setText(R.string.put_audio_text_stop);
        audioBtn.setImageResource(R.mipmap.put_audio_stop);
        // Each recording gets a new file under Util.getPath(), named by the current time in
        // milliseconds plus ".mp3".
        audio=new File(Util.getPath(),System.currentTimeMillis()+".mp3");
        mRecorder=new MP3Recorder(audio);
        try {
            mRecorder.start();
            time.start();
            Toast.makeText(context,R.string.put_audio_start,Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            audioText.setText(R.string.put_audio_text);
            audioBtn.setImageResource(R.mipmap.put_audio);
        }
    }

    /**
     * Callers check that mRecorder is non-null first, since it is dereferenced here. The timer is
     * cancelled so that it cannot call stop again later.
     */
    private void stop(){
        audioText.setText(R.string.put_audio_text);
        audioBtn.setImageResource(R.mipmap.put_audio);
        if(mRecorder.isRecording()){
            mRecorder.stop();
        }
        time.cancel();
        Toast.makeText(context,R.string.put_audio_stop,Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to PutInfoManager.upDatePutInfo.
        mPutInfoManager.upDatePutInfo(requestCode,resultCode,data);
    }
    private class Time extends CountDownTimer{

        public Time(long millisInFuture, long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        /**
         * No per-second update; only onFinish acts.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            if(mRecorder!=null&&mRecorder.isRecording()){
                stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends a recording still running, and its timer, when the fragment is destroyed.
        if(mRecorder!=null&&mRecorder.isRecording()){
            stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_CODE){
            // Recording starts only when both results are granted, audio at index 0 and storage at
            // index 1. An empty array from an interrupted prompt falls through to the toast.
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults.length>1&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                recorder();
            }else{
                Toast.makeText(context,R.string.system_permissimon_audio_error,Toast.LENGTH_LONG).show();
            }
        }
    }
    private boolean checkedPermission(){
        boolean isChecked=true;
        // On API 23 and above, a missing grant for either permission requests both and returns
        // false; below 23 it always returns true.
        if(Build.VERSION.SDK_INT>=23&&(ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){  //录音权限
            String[] permission = { Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE };
            requestPermissions(permission,REQUEST_CODE);
            isChecked=false;
        }
        return isChecked;
    }
}
