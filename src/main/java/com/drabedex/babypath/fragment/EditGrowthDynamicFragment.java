/*
 * Lets the user edit an existing growth-record post. Height and weight are shown read-only from
 * the RecordDynamic taken from the host activity, and the description, put-info and event controls
 * are editable. put() rewrites the event's "bigs" value, adds the text, measurements, ids and
 * put-info, and posts everything to the edit endpoint. The reply's message is always shown, and
 * states 1 and 3 also finish the screen or return to WelcomeActivity. initView must run before
 * put() or onActivityResult, because it creates both managers.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.PutInfo;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditGrowthDynamicFragment extends PutFragment {
    private PutInfoManager mPutInfoManager;
    private EditText text;
    private EditText height;
    private EditText weight;
    private EventDialogManager eventDialogManager;
    private RecordDynamic mRecordDynamic;

    @Override
    public void put() {
        HashMap<String, String> param = new HashMap<>();
        // A 0 from getEvent stops put() without a request.
        if (eventDialogManager.getEvent(param) == 0) {
        } else {
            String editHeightStr;
            // This relies on getEvent having stored a "bigs" entry: "0" becomes "2", and any other
            // value becomes "3".
            if (param.get("bigs").equals("0")) {
                param.put("bigs", "2");
            } else {
                param.put("bigs", "3");
            }
            editHeightStr = height.getText().toString();
            // The measurements are read back from fields that initView filled from the record and
            // locked, so the stored values are resent unchanged.
            final String editWeightStr = weight.getText().toString();
            final String editTextStr = text.getText().toString();
            param.put("token", User.getInstance().getToken());
            param.put("desc", editTextStr);
            // stype is sent as "0" here, while the audio edit screen sends "3".
            param.put("stype", "0");
            param.put("baby_height", editHeightStr);
            param.put("baby_weight", editWeightStr);
            param.put("bid", "" + ((EditDynamicActivity) getActivity()).bid);
            param.put("id", "" + mRecordDynamic.getId());
            param.put("so_id", "" + mRecordDynamic.getSoID());
            // This is called after every other entry is put, so any same-named keys the manager
            // writes override the values above.
            mPutInfoManager.getPutInfo(param);
            
            String url = "http://203.0.113.10/Baby/edit";
            OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                public void onError(String error) {
                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                public void onResponse(String t) {
                    // If the fragment is no longer attached, the reply is ignored, since
                    // getActivity() may then be null.
                    if (!isAdded()) return;
                    JSONObject jsonObject = JSON.parseObject(t);
                    // The message is shown for every reply, success included; the state checks
                    // below then decide whether to leave the screen.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    int state = jsonObject.getIntValue("state");
                    if (state == 1) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    if (state == 3) {
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                }
            }, param);
        }
    }

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The host must be EditDynamicActivity and hold a RecordDynamic, or these casts throw.
        mRecordDynamic = (RecordDynamic) ((EditDynamicActivity) getActivity()).itemDynamic;
        View view = layoutInflater.inflate(R.layout.fragment_growth_put, viewGroup, false);
        text = (EditText) view.findViewById(R.id.textV1);
        height = (EditText) view.findViewById(R.id.growth_height);
        // Disabling focus and input makes height and weight display-only; the user can change only
        // the text, put-info and event.
        height.setFocusable(false);
        height.setEnabled(false);
        weight = (EditText) view.findViewById(R.id.growth_weight);
        weight.setFocusable(false);
        weight.setEnabled(false);
        text.setText(mRecordDynamic.getText());
        // String concatenation turns the getter values into text, whatever their numeric type.
        String height_s = "" + mRecordDynamic.getBaby_height();
        height.setText(height_s);
        String weight_s = "" + mRecordDynamic.getBaby_weight();
        weight.setText(weight_s);
        createPutInfo(view);
        createEventDialog(view);
        return view;
    }
    private void createPutInfo(View view) {
        TextView time = (TextView) view.findViewById(R.id.put_info_time);
        TextView location = (TextView) view.findViewById(R.id.put_info_location);
        TextView jurisdiction = (TextView) view.findViewById(R.id.put_info_jurisdiction);
        // This uses a different creation string from the audio screen; otherwise the setup is the
        // same.
        mPutInfoManager = new PutInfoManager(time, location, jurisdiction, this, R.string.put_info_creation_s2);
        PutInfo putInfo = new PutInfo(mRecordDynamic.getCreatetime(), mRecordDynamic.getAddress(), mRecordDynamic.getVisibility());
        mPutInfoManager.setPutInfo(putInfo);
    }
    private void createEventDialog(View view) {
        TextView title = (TextView) view.findViewById(R.id.textV2);
        CheckBox event = (CheckBox) view.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(title, event);
        // The box is pre-checked only for posts that are already events, before the stored title
        // is passed to eventClick.
        if(mRecordDynamic.isEvent()){
            eventDialogManager.setEventCheck();
        }
        eventDialogManager.eventClick(mRecordDynamic.getTitle());
    }
    @Override
    public void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results go unfiltered to the put-info manager.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
    }
}
