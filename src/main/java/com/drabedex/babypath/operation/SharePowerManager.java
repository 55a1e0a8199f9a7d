/*
 * Shows or hides a share view by a power value fetched from the server for a bid, and opens the
 * invitation dialog when that view is clicked. start sends the token and bid, and onResponse reads
 * state and power and sets visibility. setInfo should be called before a click so the dialog gets
 * a title and icon.
 */
package com.drabedex.babypath.operation;

import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.InvitationDialog;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

/**
 * 宝宝分享邀请朋友虽是否显示
 */

public class SharePowerManager implements NetWorkBack, View.OnClickListener {
    private View shareView;
    private InvitationDialog dialog;

    private int power;
    private String title;
    private String icon;
    private int bid;

    public SharePowerManager(View shareView, InvitationDialog dialog) {
        this.shareView = shareView;
        this.dialog = dialog;

        shareView.setOnClickListener(this);
    }

    public void setInfo(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public void start(int bid) {
        this.bid = bid;

        String url = "http://203.0.113.10/Baby/getPower";

        HashMap<String, String> params = new HashMap<>();
        // Both values go as strings: the current user's token and the bid.
        params.put("token", User.getInstance().getToken());
        params.put("bid", bid + "");

        OkHttpClientManager.getInstance().request(url, this, params);
    }

    @Override
    public void onError(String t) {
        Toast.makeText(shareView.getContext(), R.string.system_network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only state 1 changes anything: power -1 or 3 hides the view and any other value shows it.
     * Other states leave both power and visibility unchanged.
     */
    @Override
    public void onResponse(String t) {
        JSONObject jsonObject = JSON.parseObject(t);
        int state = jsonObject.getIntValue("state");
        if (state == 1) {
            power = jsonObject.getIntValue("power");
            if (power == -1 || power == 3) {//没有权限
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stays 0 until a response with state 1 arrives.
     */
    public int getPower() {
        return power;
    }

    @Override
    public void onClick(View view) {
        // Uses the bid from the latest start call, which is 0 before any call.
        dialog.setBid(bid).setTitle(title).setIcon(icon).show();
    }
}
