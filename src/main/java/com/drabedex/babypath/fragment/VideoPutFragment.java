/*
 * Lets the user record a video and post it as one multipart request, together with an event, a
 * description and the diary details. A long press on the record button checks the camera and
 * storage permissions, then opens MediaRecorderActivity. Its result returns through
 * onActivityResult, which keeps the recorded MediaObject. put() collects values from the event and
 * info managers built in initView, attaches the video and its thumbnail, and then finishes the
 * activity, reopens WelcomeActivity or shows a toast, depending on the server's state. The
 * recorded files are removed in onDestroy.
 */
package com.drabedex.babypath.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.MediaRecorderActivity;
import com.drabedex.babypath.PutActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;
import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.util.HashMap;

public class VideoPutFragment extends PutFragment {

    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on results that
     * carry it.
     */
    private static final int REQUEST_CODE = 0x201;
    /**
     * Request code for MediaRecorderActivity, matched in onActivityResult to pick out the
     * recording.
     */
    private static final int VIDEO_SHOOT = 0x212;
    private ProgressDialog progressDialog;
    private PutInfoManager mPutInfoManager;
    /**
     * The last recording returned by the recorder; null until one arrives, and put() refuses to
     * send while it is null.
     */
    private MediaObject mediaObject;
    private EventDialogManager eventDialogManager;
    private EditText desc;

    public VideoPutFragment() {

    }


    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup parent) {
        isVisible = true;
        View rootView = layoutInflater.inflate(com.drabedex.babypath.R.layout.fragment_video_put, parent, false);
        this.desc = (EditText) rootView.findViewById(com.drabedex.babypath.R.id.textV1);
        // The description box is centred while idle and switches to top-left alignment while it
        // has focus, so typed text starts at the corner.
        desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    desc.setGravity(Gravity.LEFT | Gravity.TOP);
                } else {
                    desc.setGravity(Gravity.CENTER);
                }
            }
        });
        rootView.findViewById(com.drabedex.babypath.R.id.put_video).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When permissions are missing, checkedPermission has already asked for them and
                // returned false, so recording starts from onRequestPermissionsResult instead.
                // Returning true consumes the long press.
                if (checkedPermission())
                    shooting();
                return true;
            }
        })
        ;
        // Both managers must exist before put() or onActivityResult run, because those methods
        // call them directly.
        createPutInfo(rootView);
        createEventDialog(rootView);
        progressDialog = new ProgressDialog(context);
        return rootView;
    }

    /**
     * Returns true only when recording may start now. On Android 6.0 (M) and later, camera and
     * read-storage must both be granted already; otherwise both are requested together under
     * REQUEST_CODE and false is returned. Older versions grant permissions at install time, so it
     * returns true.
     */
    private boolean checkedPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both entries must be granted, in the order requested (camera, then storage); a single
        // grant, a denial, or a cancelled prompt with empty arrays all end in the toast.
        if (requestCode == REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 1
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, yay! Do the
                // camera shooting task you need to do.
                shooting();
            } else {
                Toast.makeText(context, com.drabedex.babypath.R.string.system_permissimon_video_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void shooting() {
        Intent intent = new Intent(context, MediaRecorderActivity.class);
        // The recording comes back to onActivityResult under VIDEO_SHOOT.
        startActivityForResult(intent, VIDEO_SHOOT);
    }

    private void createPutInfo(View rootView) {
        TextView timeTv = (TextView) rootView.findViewById(com.drabedex.babypath.R.id.put_info_time);
        TextView locationTv = (TextView) rootView.findViewById(com.drabedex.babypath.R.id.put_info_location);
        TextView accessRightsTv = (TextView) rootView.findViewById(com.drabedex.babypath.R.id.put_info_jurisdiction);
        // PutInfoManager fills the time, location and access-rights fields, and later hands their
        // values to put() through getPutInfo.
        mPutInfoManager = new PutInfoManager(timeTv, locationTv, accessRightsTv, this, R.string.put_info_creation_s1);
    }

    private void createEventDialog(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.textV2);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(title, checkBox);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment is shown again, so the activity title switches back to this
        // fragment's title.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void initData() {
        ((PutActivity) getActivity()).setTitleStr(com.drabedex.babypath.R.string.put_title4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to PutInfoManager first, since it may have started its own screens
        // from this fragment. After that, only a successful recorder result with data replaces
        // mediaObject.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
        if (requestCode == VIDEO_SHOOT && resultCode == Activity.RESULT_OK && null != data) {
            // The recorder returns the MediaObject as a serializable extra under the key output.
            mediaObject = (MediaObject) data.getExtras().getSerializable("output");
        }
    }


    @Override
    public void put() {
        // Both checks run before anything is shown. A 0 from getEvent aborts without a message,
        // after getEvent has had the chance to fill the map; a missing recording shows a toast.
        HashMap<String, String> mMap = new HashMap<>();
        //事件节点
        if (eventDialogManager.getEvent(mMap) == 0) return;
        if (mediaObject == null) {
            Toast.makeText(context, com.drabedex.babypath.R.string.put_video_error, Toast.LENGTH_SHORT).show();
            return;
        }
        //操作
        PutFile[] putFile = {new PutFile("mp4", new File(mediaObject.getOutputTempVideoPath()), "video"), new PutFile("jpeg", new File(mediaObject.getOutputVideoThumbPath()), "video_pic")};
        // The progress dialog appears only once both checks pass; onError always dismisses it, and
        // onResponse dismisses it only while the fragment is still added.
        progressDialog.show();
        //日记信息
        mPutInfoManager.getPutInfo(mMap);
        //描述
        String textStr = desc.getText().toString();
        // These keys overwrite any same-named keys the managers put in above; stype is fixed at 2
        // for this fragment, and bid is the host activity's value as text.
        mMap.put("token", User.getInstance().getToken());
        mMap.put("desc", textStr);
        mMap.put("stype", "2");
        mMap.put("bid", ((PutActivity) getActivity()).bid + "");
        String url = "http://203.0.113.10/Baby/addBabyRecord";
        // Sends the form fields and both files in one request: the video is read from the temp
        // output path, and the thumbnail from the thumb path.
        OkHttpClientManager.getInstance().postFileRequest(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                Toast.makeText(context, com.drabedex.babypath.R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Skips all UI work if the fragment was detached while the upload ran, since
                // getActivity() would then return null.
                if (!isAdded()) return;
                progressDialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(response);
                // The server message is always shown first. Then state decides the outcome: 1
                // closes the activity with RESULT_OK, 3 opens WelcomeActivity and clears any
                // activities above it in the task, and anything else adds a network-error toast.
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                int state = jsonObject.getIntValue("state");
                if (state == 1) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (state == 3) {
                    Intent intent = new Intent(getContext(), WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, com.drabedex.babypath.R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, mMap, putFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the thumbnail file directly, then lets MediaObject remove its own files; setting
        // the field to null stops a second pass from repeating this.
        if (mediaObject != null) {
            new File(mediaObject.getOutputVideoThumbPath()).delete();
            mediaObject.delete();
            mediaObject = null;
        }
    }


}
