/*
 * Changes the user's password. A click checks that the old password is not blank and that the new
 * one is at least six characters, moving focus to and marking the first field that fails. It then
 * posts the token with both passwords. The server message is always shown, and on state 1 the user
 * is sent to WelcomeActivity with CLEAR_TOP.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditPasswordFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    private EditText oldPassword;
    private EditText newPassword;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_edit_password, viewGroup, false);
        oldPassword = (EditText) view.findViewById(R.id.textV1);
        newPassword = (EditText) view.findViewById(R.id.textV2);
        view.findViewById(R.id.button1).setOnClickListener(this);
        return view;
    }
    @Override
    public void initData() {

    }
    @Override
    public void onClick(View v) {
        String oldpass = oldPassword.getText().toString();
        // The old password only has to be non-blank after trimming; it is sent untrimmed.
        if (oldpass.trim().isEmpty()) {
            // The field is made focusable first so that requestFocus can succeed before the error
            // is shown.
            oldPassword.setFocusable(true);
            oldPassword.setFocusableInTouchMode(true);
            oldPassword.requestFocus();
            oldPassword.setError(getString(R.string.system_str_null));
        } else {
            String newpass=newPassword.getText().toString();
            // The length is counted on the untrimmed text, so spaces count toward the
            // six-character minimum.
            if( newpass.length()<6){
                newPassword.setFocusable(true);
                newPassword.setFocusableInTouchMode(true);
                newPassword.requestFocus();
                newPassword.setError(getString(R.string.login_password_short));
            }else{
                final String url="http://203.0.113.10/Login/editPass";
                final HashMap<String,String> param=new HashMap<>();
                param.put("token",User.getInstance().getToken());
                param.put("pass",oldpass);
                param.put("newpass",newpass);
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        // The reply's message is shown whatever the state; only state 1 leaves the
                        // screen.
                        JSONObject jsonObject= JSON.parseObject(t);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if(jsonObject.getIntValue("state") == 1){
                            Intent intent=new Intent(context,WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                },param);
            }
        }
    }
}
