/*
 * Lets the user change their bound phone number using an SMS code. The phone field starts with the
 * user's current number. button1 asks Util.getCode to request a code and drive a countdown on that
 * button, and button2 runs start(). start() checks the number format and a four-character code,
 * then posts the number and code. Success stores the new number in User and returns to
 * WelcomeActivity.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.TimeCount;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditPhoneFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    private EditText phone;
    private EditText code;
    private TimeCount timeCount;
    /**
     * This is kept in a field, and getCode() and start() both overwrite it; the success callback
     * reads the field when the reply arrives.
     */
    private String phoneStr;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_edit_phone, viewGroup, false);
        phone = (EditText) view.findViewById(R.id.textV1);
        code = (EditText) view.findViewById(R.id.textV2);
        Button getCode = (Button) view.findViewById(R.id.button1);
        Button ent = (Button) view.findViewById(R.id.button2);
            phone.setText(User.getInstance().getPhone());
        // The countdown is 60000 ms long with 1000 ms ticks and is bound to the get-code button.
        timeCount = new TimeCount(60000L, 1000L, getCode);
        getCode.setOnClickListener(this);
        ent.setOnClickListener(this);
        return view;
    }
    @Override
    public void initData() {

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only two buttons use this listener, so anything other than button1 is the confirm
        // button2.
        if (id==R.id.button1) {//获取验证码
            getCode();
        }else{//修改手机号
             start();
        }
    }
    private void getCode(){
        phoneStr = phone.getText().toString();
        String url = "http://203.0.113.10/Index/cphoneCode";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("phone", phoneStr);
        // The phone view, countdown, context, endpoint and parameters are all handed to
        // Util.getCode, which sends the request.
        Util.getCode(phone,timeCount,context,url,param);
    }
    private void start() {
        phoneStr = phone.getText().toString();
        // An invalid number is flagged on the field by Util, and no code check or request follows.
        if (!Util.isPhoneNumber(phoneStr) ) {//手机识别
            Util.errorPhoneNumber(phone);
        }else {
            final String codeStr = code.getText().toString();
            // The code must be exactly four characters, for example "1234"; "123" or "12345" sets
            // an error and sends nothing.
            if (codeStr.length() != 4) {
                code.setFocusable(true);
                code.setFocusableInTouchMode(true);
                code.requestFocus();
                code.setError(getString(R.string.login_code_error));
            } else {
                final String url = "http://203.0.113.10/Index/cphoneSend";
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());
                param.put("phone", phoneStr);
                param.put("code", codeStr);
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        if (jsonObject.getIntValue("state") == 1) {
                            // The locally cached number is updated only after the server accepts
                            // the change with state 1.
                            User.getInstance().setPhone(phoneStr);
                            Toast.makeText(context, R.string.login_forget_text, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // Any other state shows the server's message and leaves the screen
                            // open.
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, param);
            }

        }
    }

}
