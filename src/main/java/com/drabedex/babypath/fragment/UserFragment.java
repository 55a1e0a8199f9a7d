/*
 * Shows the signed-in user's profile on the main screen. Each time the fragment is shown, initData
 * runs initUserData, which sets up sharing for the selected baby and then calls initUser to
 * request the profile with the User token. onResponse fills the name, avatar, points and sign-in
 * label, and copies the four contact fields into the arguments Bundle. Tapping the sign-in label
 * opens the sign screen once signed, or posts a sign-in request whose success repeats the profile
 * load.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.dialog.InvitationDialog;
import com.drabedex.babypath.entity.Baby;
import com.drabedex.babypath.entity.MessageBar;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.MainToolBar;
import com.drabedex.babypath.operation.SharePowerManager;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面用户Fragment
 */
public class UserFragment extends BaseSupportUMengFragment implements View.OnClickListener, NetWorkBack, MessageBar {
    /**
     * Taken from MainActivity on each initData; only its size is used here, to choose the title
     * drawable and whether sharing is started.
     */
    private ArrayList<Baby> babies;
    public ImageButton message;
    private TextView desc;
    private TextView title;
    private TextView name;
    private TextView exp;
    private SimpleDraweeView icon;
    private User user;
    private TextView signIn;
    /**
     * Set from the server's sign_state in onResponse and false until the first response, so a tap
     * before data arrives posts a sign-in request.
     */
    private boolean sign;
    /**
     * Arguments Bundle used as a store: onResponse writes email, qq, wx and wb into it and isEmpty
     * reads them back.
     */
    private Bundle bundle;
    private SharePowerManager sharePowerManager;

    /**
     * Caches the User singleton, whose token is read on every request.
     */
    public UserFragment() {
        user = User.getInstance();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        title = (TextView) view.findViewById(R.id.system_title);
        message = (ImageButton) view.findViewById(R.id.system_back);
        // A single MainToolBar handles clicks on the title, the message button and the system
        // button.
        MainToolBar mainToolBar = new MainToolBar(getActivity());
        title.setOnClickListener(mainToolBar);
        message.setOnClickListener(mainToolBar);
        view.findViewById(R.id.system_button).setOnClickListener(mainToolBar);
        name = (TextView) view.findViewById(R.id.textV1);
        desc = (TextView) view.findViewById(R.id.textV2);
        exp = (TextView) view.findViewById(R.id.textV3);
        signIn = (TextView) view.findViewById(R.id.view3);
        icon = (SimpleDraweeView) view.findViewById(R.id.view1);
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        view.findViewById(R.id.button3).setOnClickListener(this);
        View share = view.findViewById(R.id.view2);
        share.setOnClickListener(this);
        // The share view and an invitation dialog are handed over here, but sharing only gets a
        // baby id later in initUserData.
        sharePowerManager = new SharePowerManager(share, new InvitationDialog(getActivity()));
        signIn.setOnClickListener(this);
        bundle = getArguments();
        isVisible = true;
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads whenever the fragment becomes visible again, so points and sign state reflect
        // changes made on other screens.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void initData() {
        // MainActivity is asked to refresh the message indicator after the profile request has
        // been started, not after it answers.
        babies = ((MainActivity) getActivity()).babies;
        initUserData();
        ((MainActivity) getActivity()).upDateMessage();
    }

    /**
     * 初始化用户信息
     */
    private void initUserData() {
        // With at least one baby the title gets a drop-down drawable and sharing targets
        // MainActivity's current baby (id, name, picture); with none the drawable is cleared and
        // sharing is left untouched.
        if (babies.size() > 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.main_bottom);
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            MainActivity mainActivity = (MainActivity) getActivity();
            sharePowerManager.start(mainActivity.baby.id);
            sharePowerManager.setInfo(mainActivity.baby.baby_name, mainActivity.baby.baby_headpic);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The profile request is sent whatever the baby count.
        initUser();
    }

    /**
     * 初始化用户信息
     */
    public void initUser() {
        String url = "http://203.0.113.10/Index/personData";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", user.getToken());
        // This fragment is the callback, so the reply arrives in onResponse or onError.
        OkHttpClientManager.getInstance().request(url, this, param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                ((MainActivity) getActivity()).editUserInfo();
                break;
            case R.id.button2:
                ((MainActivity) getActivity()).settings();
                break;
            case R.id.button3:
                ((MainActivity) getActivity()).startAdd();
                break;
            case R.id.view3:
                // When sign is true the user already signed in, so the sign screen opens;
                // otherwise a sign-in request is posted.
                if (sign) {
                    ((MainActivity) getActivity()).jumpToSign();
                } else {
                    userSignIn();
                }
                break;
        }

    }

    /**
     * 用户签到
     */
    public void userSignIn() {
        String url = "http://203.0.113.10/Sign/userSign";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", user.getToken());
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSONObject.parseObject(t);
                // State 1 shows the server message and reruns initUserData, so the new points and
                // sign_state come from a fresh profile load; state 3 returns to WelcomeActivity
                // with CLEAR_TOP; any other state just shows the message.
                if (jsonObject.getIntValue("state") == 1) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    initUserData();
                } else if (jsonObject.getIntValue("state") == 3) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, param);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String t) {
        JSONObject jsonObject = JSON.parseObject(t);
        int state = jsonObject.getIntValue("state");
        // The User singleton is updated only on state 1; every other state shows the server
        // message.
        if (state == 1) {
            JSONObject data = jsonObject.getJSONObject("data");
            user.setName(data.getString("nickname"));
            user.setPic(data.getString("headpic"));
            user.setPhone(data.getString("phone"));
            // The views are assigned in initView, so this skips all view and Bundle updates when
            // they do not exist yet, while the User singleton fields above are still set.
            if (title != null) {
                bundle.putString("email", data.getString("email"));
                bundle.putString("qq", data.getString("qq"));
                bundle.putString("wx", data.getString("wx"));
                bundle.putString("wb", data.getString("wb"));
                int points = data.getInteger("points");
                sign = data.getIntValue("sign_state") != 0;
                // Points are shown as plain digits, for example 120 becomes "120".
                String expStr = "" + points;
                exp.setText(expStr);
                if (sign) {
                    signIn.setText(R.string.user_sign_in_ok);
                } else {
                    signIn.setText(R.string.user_sign_in);
                }
                name.setText(user.getName());
                icon.setImageURI(Uri.parse(user.getPic()));
                // The hint is visible when any contact field is blank, e.g. email set but qq ""
                // gives VISIBLE; INVISIBLE keeps its layout space.
                if (isEmpty()) {
                    desc.setVisibility(View.VISIBLE);
                } else {
                    desc.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            // State 3 shows the message first, then sends the user to WelcomeActivity.
            if (state == 3) {
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * 判断最少填写字段
     */
    private boolean isEmpty() {
        // Missing keys fall back to "" and values are trimmed, so absent or whitespace-only fields
        // both count as blank; wb is checked after the other three with the same result.
        if (bundle.getString("email", "").trim().isEmpty() || bundle.getString("qq", "").trim().isEmpty() || bundle.getString("wx", "").trim().isEmpty()) {
            return true;
        }
        if (bundle.getString("wb", "").trim().isEmpty()) {
            return true;
        }
        return false;
    }


    @Override
    public void showMessageBar(boolean isShow) {
        // Swaps the message button icon between its unread and read images.
        if (isShow) {
            message.setImageResource(R.mipmap.message_unread);
        } else {
            message.setImageResource(R.mipmap.message_read);
        }
    }
}
