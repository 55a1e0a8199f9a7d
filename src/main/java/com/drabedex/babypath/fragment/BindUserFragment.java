/*
 * Binds a third-party account (Weibo, WeChat or QQ) to the current user from inside
 * EditUserActivity. initView reads the account type from the arguments and sets up only that
 * provider's SDK objects. onClick then starts that provider's login flow. Weibo and QQ results
 * come back through onActivityResult to their listeners, and the account id is handed to
 * EditUserActivity.bindUser with a type code.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabedex.babypath.EditUserActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.BindFragment;
import com.drabedex.babypath.operation.QQLogin;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class BindUserFragment extends BindFragment implements View.OnClickListener {
    /**
     * Provider selector read from the arguments. onClick branches on it the same way initView
     * does, so each branch only uses the objects its own case built.
     */
    private int TYPE;


    public BindUserFragment() {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View parent = inflater.inflate(R.layout.fragment_bind_user, container, false);
        parent.findViewById(R.id.button1).setOnClickListener(this);
        // Requires a "type" argument. Any value other than the Weibo and WeChat constants falls
        // through to QQ.
        TYPE = getArguments().getInt("type");
        switch (TYPE) {
            // Weibo
            case UserInfoFragment.BIND_USER_WB:
                mAuthInfo = new AuthInfo(context, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "invitation_write");
                break;
            // WeChat
            case UserInfoFragment.BIND_USER_WX:
                api = WXAPIFactory.createWXAPI(getActivity(), "WECHAT_APP_ID", true);
                api.registerApp("WECHAT_APP_ID");
                break;
            default:
                mTencent = Tencent.createInstance("QQ_APP_ID", getActivity().getApplicationContext());
                mQQLogin = new QQLogin(this);
                break;
        }
        return parent;
    }

    @Override
    public void initData() {

    }

    /**
     * Created only when the Weibo button is clicked. It is kept so that onActivityResult can pass
     * the SSO result back to it.
     */
    public SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private QQLogin mQQLogin;
    private Tencent mTencent;
    private IWXAPI api;

    /**
     * Passes the user id on with type code "1" and ignores the name. The host activity must be
     * EditUserActivity.
     */
    @Override
    public void bindUser(String user, String name) {
        ((EditUserActivity) getActivity()).bindUser("1", user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each SDK only gets results when its login object exists, so only the provider chosen in
        // initView handles them.
        if (mQQLogin != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLogin.listener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (TYPE) {
            case UserInfoFragment.BIND_USER_WB:
                mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
                mSsoHandler.authorize(new AuthListener());
                break;
            case UserInfoFragment.BIND_USER_WX:
                // Without an installed WeChat that supports the API, a toast is shown and no
                // request is sent.
                boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
                if (!sIsWXAppInstalledAndSupported) {
                    Toast.makeText(context, R.string.system_wechat_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // Tags this auth request as a bind request, as opposed to a login.
                req.state = "bind";
                api.sendReq(req);
                break;
            default:
                mQQLogin.login(mTencent);
                break;
        }

    }


    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The Weibo uid is bound with type code "3" only when the parsed token is a valid
            // session.
            if (mAccessToken.isSessionValid()) {
                String uid = values.getString("uid");
                ((EditUserActivity) getActivity()).bindUser("3", uid);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }
}
