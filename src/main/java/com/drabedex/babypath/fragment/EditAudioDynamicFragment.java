/*
 * Lets the user edit an existing audio post. initView takes the AudioDynamic from the hosting
 * EditDynamicActivity and fills the description, the time/location/visibility views and the event
 * title and checkbox. The play view toggles playback through the shared DynamicAudio and
 * MediaManager. put() gathers the event fields, text and put-info into one map and posts it to the
 * edit endpoint; the reply either finishes the activity with RESULT_OK, returns to
 * WelcomeActivity, or shows the server message. initView must run before put() or
 * onActivityResult, because both use managers it creates.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.drabedex.babypath.EditDynamicActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.PutInfo;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.libs.utils.MediaManager;
import com.drabedex.babypath.operation.DynamicAudio;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditAudioDynamicFragment extends PutFragment implements View.OnClickListener {
    private PutInfoManager mPutInfoManager;
    private EditText text;
    private EventDialogManager eventDialogManager;
    /**
     * The post being edited, set in initView; put() sends its id and so_id, and onClick toggles
     * its playing flag.
     */
    private AudioDynamic mAudioDynamic;

    @Override
    public void put() {
        HashMap<String, String> param = new HashMap<>();
        // getEvent writes the event entries into param and returns an int; a result of 0 ends
        // put() with no request sent.
        if (eventDialogManager.getEvent(param) == 0) {
        } else {
            param.put("token", User.getInstance().getToken());
            param.put("desc", text.getText().toString());
            param.put("stype", "3");
            // The put-info manager adds its own entries here, so any same-named keys put
            // afterwards replace what it wrote.
            mPutInfoManager.getPutInfo(param);
            // Casting the host to EditDynamicActivity means this fragment only works inside that
            // activity.
            param.put("bid", "" + ((EditDynamicActivity) getActivity()).bid);
            param.put("id", "" + mAudioDynamic.getId());
            param.put("so_id", "" + mAudioDynamic.getSoID());
            OkHttpClientManager.getInstance().request("http://203.0.113.10/Baby/edit", new NetWorkBack() {
                public void onError(String error) {
                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                public void onResponse(String t) {
                    // The reply can arrive after the fragment is detached, when getActivity() may
                    // be null, so it is dropped in that case.
                    if (!isAdded()) return;
                    JSONObject jsonObject = JSON.parseObject(t);
                    // State 1 finishes with RESULT_OK, 3 opens WelcomeActivity with CLEAR_TOP, and
                    // any other value shows the server's "message" text.
                    switch (jsonObject.getIntValue("state")) {
                        case 1:
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            break;
                        case 3:
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        default:
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, param);
        }
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Requires the host's itemDynamic to be an AudioDynamic; any other type throws
        // ClassCastException here.
        mAudioDynamic = (AudioDynamic) ((EditDynamicActivity) getActivity()).itemDynamic;
        View view = layoutInflater.inflate(R.layout.fragment_edit_audio_dynamic, viewGroup, false);
        TextView audioPlay = (TextView) view.findViewById(R.id.dynamic_play_audio);
        text = (EditText) view.findViewById(R.id.textV1);
        text.setText(mAudioDynamic.getText());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While editing, the text is laid out from the top-left; otherwise it is centered.
                if (hasFocus) {
                    text.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    text.setGravity(Gravity.CENTER);
                }
            }
        });
        audioPlay.setOnClickListener(this);
        // button2 shares this listener, but onClick acts only on the play view's id.
        view.findViewById(R.id.button2).setOnClickListener(this);
        createPutInfo(view);
        createEventDialog(view);
        return view;
    }

    private void createPutInfo(View view) {
        TextView time = (TextView) view.findViewById(R.id.put_info_time);
        TextView location = (TextView) view.findViewById(R.id.put_info_location);
        TextView jurisdiction = (TextView) view.findViewById(R.id.put_info_jurisdiction);
        // This fragment is passed in, and onActivityResult below forwards results to the same
        // manager.
        mPutInfoManager = new PutInfoManager(time, location, jurisdiction, this, R.string.put_info_creation_s3);
        PutInfo putInfo = new PutInfo(mAudioDynamic.getCreatetime(), mAudioDynamic.getAddress(), mAudioDynamic.getVisibility());
        mPutInfoManager.setPutInfo(putInfo);
    }

    private void createEventDialog(View view) {
        TextView title = (TextView) view.findViewById(R.id.textV2);
        CheckBox event = (CheckBox) view.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(title, event);
        // The event box is checked only when the post is already an event; the stored title is
        // then given to eventClick.
        if (mAudioDynamic.isEvent()) {
            eventDialogManager.setEventCheck();
        }
        eventDialogManager.eventClick(mAudioDynamic.getTitle());
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_play_audio) {
            // The post's playing flag drives the toggle: false starts playback and true pauses it.
            if (!mAudioDynamic.isPlaying()) {
                DynamicAudio dynamicAudio = DynamicAudio.getInstance();
                // The post and its view are registered with the shared DynamicAudio before
                // playback starts, and that same object goes to playSound as its second argument.
                dynamicAudio.setTag(mAudioDynamic);
                dynamicAudio.setAudio((TextView)v);
                mAudioDynamic.setPlaying(true);
                v.setBackgroundResource(R.mipmap.dynamic_audio_playing);
                MediaManager.playSound(mAudioDynamic.getAudio(),dynamicAudio);
            } else {
                mAudioDynamic.setPlaying(false);
                MediaManager.pause();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded unfiltered, with its request and result codes, to the
        // put-info manager.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
    }
}
