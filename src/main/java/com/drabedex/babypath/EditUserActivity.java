/*
 * Hosts one account-editing fragment, chosen by the string resource id passed as the "title"
 * extra: phone, email or password, and otherwise a bind-user fragment whose title comes from
 * "bingtitle". The "data" bundle is passed to the fragment through
 * BaseSupportFragment.newInstance. When the activity receives a new intent with type "wx", it
 * forwards the carried openID to bindUser, which posts a third-party binding request and finishes
 * with RESULT_OK on state 1. bindUser is public, so other code can call it directly.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.fragment.BindUserFragment;
import com.drabedex.babypath.fragment.EditEmailFragment;
import com.drabedex.babypath.fragment.EditPasswordFragment;
import com.drabedex.babypath.fragment.EditPhoneFragment;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.wangwenhao.tool.BaseSupportFragment;

import java.util.HashMap;

/**
 * 用户信息编辑
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_user;
    }

    @Override
    protected void getViews() {
        title = (TextView) findViewById(R.id.system_title);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.system_back).setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        Intent data = getIntent();
        // The same resource id serves as the screen title and as the selector for which fragment
        // to create.
        int strRes = data.getIntExtra("title", 0);
        title.setText(strRes);
        Bundle bundle = data.getBundleExtra("data");
        Fragment fragment;
        switch (strRes) {
            case R.string.user_info_edit_phone:
                fragment = createFragment(bundle, EditPhoneFragment.class);
                break;
            case R.string.user_info_edit_email:
                fragment = createFragment(bundle, EditEmailFragment.class);
                break;
            case R.string.user_info_edit_password_title:
                fragment = createFragment(bundle, EditPasswordFragment.class);
                break;
            default:
                // The fallback replaces the resource title set above with a plain string from the
                // intent.
                title.setText(data.getStringExtra("bingtitle"));
                fragment = createFragment(bundle, BindUserFragment.class);
                break;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.view1, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is given this listener, so any click closes the screen.
        finish();
    }

    /**
     * Any exception from newInstance is printed and null is returned in place of a fragment.
     */
    private <T extends BaseSupportFragment> Fragment createFragment(Bundle bundle, Class<T> clazz) {
        Fragment fragment = null;
        try {
            fragment = BaseSupportFragment.newInstance(bundle, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //微信登陆跳转回来时
        String type = intent.getStringExtra("type");
        // Only intents tagged "wx" are handled; a missing type is skipped by the null check.
        if (type != null && type.equals("wx")) {
            String openID = intent.getStringExtra("openID");
            // Binds with type id "2", using the openID as the account.
            bindUser("2", openID);
        }
    }

    /**
     * Posts the token, type id and account; the server message is toasted for every parsed
     * response.
     */
    public void bindUser(String typeId, String account) {
        String url = "http://203.0.113.1/Login/editThird";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("typeid", typeId);
        param.put("account", account);
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(EditUserActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String t) {
                JSONObject result = JSON.parseObject(t);
                String message = result.getString("message");
                Toast.makeText(EditUserActivity.this, message, Toast.LENGTH_SHORT).show();
                int state = result.getIntValue("state");
                // State 1 and state 3 are checked separately; state 1 finishes with RESULT_OK and
                // state 3 opens WelcomeActivity with CLEAR_TOP.
                if (state == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                if (state == 3) {
                    Intent intent = new Intent(EditUserActivity.this, WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }, param);
    }
}
