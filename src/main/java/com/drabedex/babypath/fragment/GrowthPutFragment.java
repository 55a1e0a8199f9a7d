/*
 * Form inside PutActivity for posting one growth record: height, weight, a description, an event
 * choice and time, place and access info. initView must run first, because it creates the
 * EditTexts, the two managers and the progress dialog that put() uses. put() validates the two
 * numbers, lets EventDialogManager and PutInfoManager add their fields to one request map, then
 * posts it. On success it sets RESULT_OK and finishes the activity; a state of 3 sends the user to
 * WelcomeActivity.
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

import java.util.HashMap;

/**
 * 宝宝详情——[成长]——发布
 */

public class GrowthPutFragment extends PutFragment {
    /**
     * 描述文字
     */
    private EditText desc;
    private EditText height;
    private EditText weight;
    private PutInfoManager mPutInfoManager;
    private EventDialogManager eventDialogManager;
    private ProgressDialog progressDialog;


    @Override
    public void put() {
        // Returns with no request when Util.isIntInfo rejects the height (checked against 180) or
        // the weight (checked against 100).
        if (!Util.isIntInfo(height, 180)) {
            return;
        }
        if (!Util.isIntInfo(weight, 100)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // EventDialogManager writes its fields into the map; a returned 0 stops the post.
        int eventId = eventDialogManager.getEvent(map);
        if (eventId == 0) {
            return;
        }
        // After getEvent the map must hold "bigs", or this throws. A value of "0" is sent as "2",
        // and any other value as "3".
        if (map.get("bigs").equals("0")) {
            map.put("bigs", "2");
        } else {
            map.put("bigs", "3");
        }

        // Shown only after every check passes; both network callbacks dismiss it.
        progressDialog.show();

        String heightStr = height.getText().toString();
        String weightStr = weight.getText().toString();
        String descStr = desc.getText().toString();
        /**
         * 登陆token
         */
        map.put("token", User.getInstance().getToken());
        /**
         * 事件说明
         */
        map.put("desc", descStr);
        /**
         * bid 宝宝id
         * baby_height 身高
         * baby_weight 体重
         */
        map.put("stype", "0");
        map.put("baby_height", heightStr);
        map.put("baby_weight", weightStr);
        map.put("bid", ((PutActivity) getActivity()).bid + "");

        // PutInfoManager adds its time, location and access fields to the same map before it is
        // sent.
        mPutInfoManager.getPutInfo(map);
        String url = "http://203.0.113.10/Baby/addBabyRecord";
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                // Dismisses without checking isAdded, unlike onResponse.
                progressDialog.dismiss();
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String t) {
                // Stops before touching the dialog or the activity when the fragment is detached,
                // since getActivity would be null.
                if (!isAdded()) return;
                progressDialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(t);
                // The server's message is shown for every reply; a state other than 1 or 3 also
                // shows the network-error toast.
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                int state = jsonObject.getIntValue("state");
                if (state == 1) {
                    // RESULT_OK tells the activity that started PutActivity that a record was
                    // added.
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
        }, map);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        isVisible = true;
        View v = inflater.inflate(R.layout.fragment_growth_put, container, false);
        desc = (EditText) v.findViewById(R.id.textV1);
        height = (EditText) v.findViewById(R.id.growth_height);
        weight = (EditText) v.findViewById(R.id.growth_weight);
        // Both managers are built from views in this layout, so they must be created after
        // inflation and before put() is called.
        createPutInfo(v);
        createEventDialog(v);
        progressDialog = new ProgressDialog(getContext());
        return v;
    }

    private void createPutInfo(View v) {
        TextView timeTv, locationTv, accessRightsTv;
        timeTv = (TextView) v.findViewById(R.id.put_info_time);
        locationTv = (TextView) v.findViewById(R.id.put_info_location);
        accessRightsTv = (TextView) v.findViewById(R.id.put_info_jurisdiction);
        mPutInfoManager = new PutInfoManager(timeTv, locationTv, accessRightsTv, this, R.string.put_info_creation_s2);
    }

    private void createEventDialog(View v) {

        TextView event;
        CheckBox refer;
        event = (TextView) v.findViewById(R.id.textV2);
        refer = (CheckBox) v.findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(event, refer);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sets the PutActivity title each time this form becomes visible.
            initData();
        }
    }

    @Override
    public void initData() {
        /**
         * 设置标题
         */
        ((PutActivity) getActivity()).setTitleStr(R.string.put_title2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to PutInfoManager, which decides which request codes it handles.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
    }
}
