/*
 * Edits an existing video post taken from the hosting EditDynamicActivity's itemDynamic: it shows
 * the cover image, the text, the event checkbox and the time, location and visibility rows.
 * Tapping the cover plays the video in the Tencent TBS player. put() depends on initView having
 * created the text view and both managers; EventDialogManager and PutInfoManager add their own
 * fields before the ids are added and the map is posted to the edit endpoint. The reply is handled
 * like the photo editor's: state 1 finishes with RESULT_OK, 3 goes to WelcomeActivity, and
 * anything else shows the server message.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.EditDynamicActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.PutInfo;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.entity.VideoDynamic;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.tencent.smtt.sdk.TbsVideo;

import java.util.HashMap;

public class EditVideoDynamicFragment extends PutFragment implements View.OnClickListener {
    private PutInfoManager mPutInfoManager;
    private VideoDynamic mVideoDynamic;
    private EventDialogManager eventDialogManager;
    private EditText text;

    /**
     * The cover image and button2 both use this listener, but only the cover's id leads to
     * playback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image) {
            // The player title falls back from the post title to the post text to the baby's name;
            // for example a title of " " and empty text give babyName.
            String title = mVideoDynamic.getTitle();
            if (title.trim().isEmpty()) {
                title = mVideoDynamic.getText();
            }
            if (title.trim().isEmpty()) {
                title = ((EditDynamicActivity) getActivity()).babyName;
            }
            Bundle bundle = new Bundle();
            // The same string is passed under both "title" and "videoTitle" in the bundle given to
            // TbsVideo.openVideo.
            bundle.putString("title", title);
            bundle.putString("videoTitle", title);
            TbsVideo.openVideo(v.getContext(), mVideoDynamic.getVideo(), bundle);
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The cast needs an EditDynamicActivity host whose itemDynamic is a VideoDynamic, and it
        // must run before the helpers below that read mVideoDynamic.
        mVideoDynamic = (VideoDynamic) ((EditDynamicActivity) getActivity()).itemDynamic;

        View rootView = inflater.inflate(R.layout.fragment_edit_video_dynamic, container, false);
        SimpleDraweeView image = (SimpleDraweeView) rootView.findViewById(R.id.image);
        // The cover URL string is parsed into a Uri for the drawee view.
        image.setImageURI(Uri.parse(mVideoDynamic.getVideoPic()));
        image.setOnClickListener(this);

        text = (EditText) rootView.findViewById(R.id.textV1);
        text.setText(mVideoDynamic.getText());
        // The text sits at the top left while it is being edited and is centred when the field
        // loses focus.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    text.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    text.setGravity(Gravity.CENTER);
                }
            }
        });

        rootView.findViewById(R.id.button2).setOnClickListener(this);

        // Both helpers read mVideoDynamic and need rootView already inflated.
        createPutInfo(rootView);
        createEventDialog(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void createPutInfo(View rootView) {
        //put info
        TextView putInfoTime = (TextView) rootView.findViewById(R.id.put_info_time);
        TextView putInfoLocation = (TextView) rootView.findViewById(R.id.put_info_location);
        TextView putInfoJurisdiction = (TextView) rootView.findViewById(R.id.put_info_jurisdiction);
        // The rows are seeded with the post's saved create time, address and visibility, so an
        // unchanged edit sends back the stored values.
        mPutInfoManager = new PutInfoManager(putInfoTime, putInfoLocation, putInfoJurisdiction, this, R.string.put_info_creation_s1);
        PutInfo putInfo = new PutInfo(mVideoDynamic.getCreatetime(), mVideoDynamic.getAddress(), mVideoDynamic.getVisibility());
        mPutInfoManager.setPutInfo(putInfo);
    }

    /**
     * 创建EventDialog
     *
     * @param rootView
     */
    private void createEventDialog(View rootView) {
        // Builds the event checkbox manager, checks it if the stored post is an event, and only
        // then gives it the stored title.
        TextView eventTextView = (TextView) rootView.findViewById(R.id.textV2);
        CheckBox eventCheckBox = (CheckBox) rootView.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(eventTextView, eventCheckBox);
        if (mVideoDynamic.isEvent()) {
            eventDialogManager.setEventCheck();
        }
        eventDialogManager.eventClick(mVideoDynamic.getTitle());
    }

    @Override
    public void initData() {

    }

    @Override
    public void put() {
        // Unlike the photo editor, this method has no empty-text check, so an empty description is
        // sent as it is.
        HashMap<String, String> param = new HashMap<>();
        // A getEvent result of 0 ends put() before any request; otherwise param already holds the
        // event fields.
        if (eventDialogManager.getEvent(param) == 0) {
            return;
        }

        param.put("token", User.getInstance().getToken());
        param.put("desc", text.getText().toString());
        param.put("stype", "2");
        // PutInfoManager's keys go in first, so the bid, id and so_id added next take precedence
        // on any clash.
        mPutInfoManager.getPutInfo(param);
        param.put("bid", "" + ((EditDynamicActivity) getActivity()).bid);
        param.put("id", "" + mVideoDynamic.getId());
        param.put("so_id", "" + mVideoDynamic.getSoID());

        String url = "http://203.0.113.10/Baby/edit";
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // This skips handling if the fragment has been detached while the request was in
                // flight, since getActivity() may then be null.
                if (!isAdded()) return;
                JSONObject responseJSON = JSON.parseObject(response);
                // A missing state reads as 0 through getIntValue and lands in the default case.
                switch (responseJSON.getIntValue("state")) {
                    case 1: {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        Toast.makeText(context, responseJSON.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }, param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to PutInfoManager's upDatePutInfo after the superclass handling.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
    }
}
