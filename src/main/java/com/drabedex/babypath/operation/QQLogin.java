/*
 * Runs a QQ login for a BindFragment and then binds the account. BaseUiListener parses the openid,
 * token and expiry from the login result, getUserInfo builds a token from them and asks for the
 * profile, and UserInfoListener passes the nickname and openid to bindUser. An error at either
 * step shows a network-error toast, and a cancel does nothing.
 */
package com.drabedex.babypath.operation;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.BindFragment;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ登陆
 */

public class QQLogin {
    public IUiListener listener;
    private BindFragment context;

    public QQLogin(BindFragment context) {
        this.context = context;

        listener = new BaseUiListener();
    }

    public void login(Tencent mTencent) {
        mTencent.login(context, "all", listener);
    }

    /**
     * Written by BaseUiListener.onComplete before getUserInfo reads them; UserInfoListener later
     * sends openID on to bindUser.
     */
    private String openID;
    private String access_token;
    private String expires_in;

    private void getUserInfo() {
        QQToken mQqToken = new QQToken("YOUR_QQ_APP_ID");
        mQqToken.setAccessToken(access_token, expires_in);
        mQqToken.setOpenId(openID);

        UserInfo info = new UserInfo(context.getActivity(), mQqToken);
        info.getUserInfo(new UserInfoListener());
    }

    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = JSON.parseObject(o.toString());
            openID = jsonObject.getString("openid");
            access_token = jsonObject.getString("access_token");
            // The expiry is read as a number and turned into a string for setAccessToken.
            expires_in = jsonObject.getLong("expires_in") + "";

            getUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context.getActivity(), R.string.system_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    private class UserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // Only "nickname" is read from the profile.
            JSONObject object = JSON.parseObject(o.toString());

            String name = object.getString("nickname");
            context.bindUser(openID, name);
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context.getActivity(), R.string.system_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }
}
