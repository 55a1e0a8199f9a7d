/*
 * Password reset screen hosted by LoginActivity, with phone, code and new-password fields. The
 * code button checks the phone, starts a countdown on the button and asks the server to send a
 * reset code. Submit checks the phone, a 4-character code and a password of at least 6 characters,
 * then posts them. If the reply's state is 1, the phone and new password are passed to
 * LoginActivity.login.
 */
package com.drabedex.babypath.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.LoginActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.operation.TimeCount;
import com.drabedex.babypath.utils.BaseUMengFragment;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class ForgetFragment extends BaseUMengFragment implements View.OnClickListener {
    /**
     * The countdown is created with 60000 ms and 1000 ms and the code button; it is started in
     * getCode and cancelled in onDestroy.
     */
    private TimeCount timeCount;
    private EditText phone, code, password;
    /**
     * These fields are read later in the asynchronous reset callback, which passes them to login.
     */
    private String phoneStr, passwordStr;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_forget, container, false);
        phone = (EditText) rootView.findViewById(R.id.textV1);
        code = (EditText) rootView.findViewById(R.id.textV2);
        password = (EditText) rootView.findViewById(R.id.textV3);

        Button getCode = (Button) rootView.findViewById(R.id.button1);
        getCode.setOnClickListener(this);
        timeCount = new TimeCount(60000, 1000, getCode);

        View ent = rootView.findViewById(R.id.button2);
        ent.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Any click that is not button1 goes to start(); only button2 is also registered with this
        // listener.
        int id = v.getId();
        if (id == R.id.button1) {
            getCode();
        } else {
            start();
        }
    }

    private void getCode() {
        phoneStr = phone.getText().toString();
        if (Util.isPhoneNumber(phoneStr)) {
            // The countdown starts before the request is sent, so it runs even if the request then
            // fails.
            timeCount.start();
            String url = "http://203.0.113.10/Login/forgetPassCode";
            HashMap<String, String> param = new HashMap<>();
            param.put("phone", phoneStr);
            OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    JSONObject responseJSON = JSONObject.parseObject(response);
                    // Only state 2 shows the server's message; any other reply to the code request
                    // gives no feedback.
                    if (responseJSON.getIntValue("state") == 2) {
                        Toast.makeText(context, responseJSON.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            }, param);
        } else {
            // An invalid phone shows an error on the field and does not start the countdown.
            Util.errorPhoneNumber(phone);
        }
    }

    private void start() {
        phoneStr = phone.getText().toString();
        if (!Util.isPhoneNumber(phoneStr)) {
            Util.errorPhoneNumber(phone);
            return;
        }

        String codeStr = code.getText().toString();
        // The code must be exactly 4 characters, with no digit check; "123" and "12345" are both
        // rejected.
        if (codeStr.length() != 4) {
            //验证码长度不正确
            code.setFocusable(true);
            // The field is made focusable so that requestFocus can move to it and the error is
            // shown there.
            code.setFocusableInTouchMode(true);
            code.requestFocus();
            code.setError(getString(R.string.login_code_error));
            return;
        }

        passwordStr = password.getText().toString();
        // Fewer than 6 characters is rejected; "12345" fails and "123456" passes.
        if (passwordStr.length() < 6) {
            //密码太短
            password.setFocusable(true);
            password.setFocusableInTouchMode(true);
            password.requestFocus();
            password.setError(getString(R.string.login_password_short));
            return;
        }

        phoneStr = phone.getText().toString();

        String url = "http://203.0.113.10/Login/forgetPass";
        HashMap<String, String> param = new HashMap<>();
        param.put("phone", phoneStr);
        param.put("code", codeStr);
        param.put("newpass", passwordStr);
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                JSONObject responseJSON = JSON.parseObject(response);
                // The server message is always shown, and only state 1 goes on to log in with the
                // new password.
                Toast.makeText(context, responseJSON.getString("message"), Toast.LENGTH_SHORT).show();
                if (responseJSON.getIntValue("state") == 1) {
                    ((LoginActivity) getActivity()).login(phoneStr, passwordStr);
                }
            }
        }, param);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the countdown started in getCode when the fragment is destroyed.
        timeCount.cancel();
    }

}
