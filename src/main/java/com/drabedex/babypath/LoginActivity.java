/*
 * Hosts one login-related fragment, chosen by the "requestCode" extra, and sets the title to
 * match. Fragments call login and forget on this activity. login posts the phone and password to
 * the server. A state of 1 hands the "data" object to Util.loginOK, and any other state toasts the
 * server's message. The back button finishes the screen, and the UMeng hooks report resume and
 * pause to MobclickAgent.
 */
package com.drabedex.babypath;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.fragment.ForgetFragment;
import com.drabedex.babypath.fragment.Login1Fragment;
import com.drabedex.babypath.fragment.Login2Fragment;
import com.drabedex.babypath.fragment.RegisterFragment;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.umeng.analytics.MobclickAgent;
import com.wangwenhao.tool.BaseFragment;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    protected void getViews() {
        title = (TextView) findViewById(R.id.system_title);
        View back = findViewById(R.id.system_back);

        assert back != null;
        back.setOnClickListener(this);

        Intent intent = getIntent();
        // The extra defaults to 0; any code that matches none of the three constants opens
        // Login2Fragment.
        int request = intent.getIntExtra("requestCode", 0);
        Bundle bundle = new Bundle();
        Fragment fragment;
        String titleStr;

        switch (request) {
            case Login1Fragment.REQUEST_REGISTER:
                titleStr = getString(R.string.login_register);
                // The same fragment does both registration and binding, and the "REGISTER" flag
                // tells it which one to do.
                bundle.putBoolean("REGISTER", true);
                fragment = getInitFragment(RegisterFragment.class, bundle);
                break;
            case Login1Fragment.REQUEST_FORGET:
                titleStr = getString(R.string.login_forget2);
                fragment = getInitFragment(ForgetFragment.class, bundle);
                break;
            case Login1Fragment.REQUEST_BINDLOGIN:
                titleStr = getString(R.string.longin_bind_user);
                bundle.putBoolean("REGISTER", false);
                // Binding passes on everything in the "login" bundle as fragment arguments.
                bundle.putAll(intent.getBundleExtra("login"));
                fragment = getInitFragment(RegisterFragment.class, bundle);
                break;
            default:
                fragment = getInitFragment(Login2Fragment.class, bundle);
                titleStr = getString(R.string.login_button);
                break;
        }
        title.setText(titleStr);
        // add is used because the container starts empty; forget later swaps its fragment with
        // replace.
        getFragmentManager().beginTransaction().add(R.id.view1, fragment).commit();
    }

    // 按类创建Fragment并传入参数
    private <T extends BaseFragment> Fragment getInitFragment(Class<T> cls, Bundle bundle) {
        // Returns null when newInstance throws; the exception is only printed.
        Fragment fragment = null;
        try {
            fragment = BaseFragment.newInstance(bundle, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {

    }

    public void login(String phone, String psw) {
        // 登陆请求
        String url = "http://203.0.113.10/Login/login";
        HashMap<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("pass", psw);
        param.put("os", "2");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(LoginActivity.this, R.string.system_network_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                // getIntValue gives 0 when "state" is missing, so a missing state takes the
                // failure path.
                int state = jsonObject.getIntValue("state");
                if (state == 1) {
                    jsonObject = jsonObject.getJSONObject("data");
                    Util.loginOK(jsonObject, LoginActivity.this);
                } else {
                    Toast.makeText(LoginActivity.this, jsonObject.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, param);
    }

    public void forget() {
        title.setText(R.string.login_forget2);
        Fragment fragment = getInitFragment(ForgetFragment.class, new Bundle());
        // commitAllowingStateLoss lets the swap happen even after state was saved, but then the
        // change may not survive a restore.
        getFragmentManager().beginTransaction().replace
                (R.id.view1, fragment).setTransition
                (FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
    }

    @Override
    public void onResumeUMeng() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPauseUMeng() {
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener, so any click closes the screen.
        finish();
    }
}
