/*
 * Edits either a baby's name or the user's nickname and saves it to the URL given in the "url"
 * extra. The "isBaby" extra, read in initTexts while the views are set up, selects the labels, the
 * error text and which parameters are posted. initOther prefills the field from "babyName" and
 * keeps the "bid" extra. On confirm the value is validated, posted with the user token, and only a
 * response state of 1 finishes with RESULT_OK and the new name in the "name" extra.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

/**
 * 用户信息编辑
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    private String name;
    /**
     * Baby id from the "bid" extra, -1 if absent; posted only in baby mode.
     */
    private int id;
    private EditText text;
    private boolean isBaby;
    /**
     * Endpoint supplied by the caller; both modes post to the same URL with different keys.
     */
    private String url;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_baby_name;
    }

    @Override
    protected void getViews() {
        text = (EditText) findViewById(R.id.textV1);
        FrameLayout titleBar = (FrameLayout) findViewById(R.id.view1);
        Util.addEnt(titleBar).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.system_title);
        TextView textV2 = (TextView) findViewById(R.id.view2);
        initTexts(title, textV2);
        findViewById(R.id.system_back).setOnClickListener(this);
    }

    private void initTexts(TextView title, TextView textV2) {
        // Defaults to baby mode when the extra is missing.
        isBaby = getIntent().getBooleanExtra("isBaby", true);
        url = getIntent().getStringExtra("url");
        // Baby mode keeps the layout's own label and hint and only changes the title.
        if (isBaby) {
            title.setText(R.string.edit_baby_name);
        } else {
            title.setText(R.string.user_info_edit_name);
            textV2.setText(R.string.user_info_name);
            text.setHint(getString(R.string.user_info_hint_name));
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
        id = getIntent().getIntExtra("bid", -1);
        name = getIntent().getStringExtra("babyName");
        if (name == null) {
            name = "";
        }
        text.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_back) {
            onBackPressed();
        } else {
            // Final so the response callback can return the value the user submitted.
            final String name = text.getText().toString();
            if (name.trim().isEmpty()) {
                if (isBaby) {
                    text.setError(getString(R.string.addbaby_name1));
                } else {
                    text.setError(getString(R.string.system_str_null));
                }
            } else if (name.equals(this.name)) {
                Toast.makeText(EditNameActivity.this, R.string.edit_baby_no, Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());
                // Baby mode sends baby_name together with bid; user mode sends nickname with no
                // id.
                String key = "baby_name";
                if (isBaby) {
                    param.put("bid", id + "");
                } else {
                    key = "nickname";
                }
                param.put(key, name);
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(EditNameActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject result = JSON.parseObject(t);
                        // The server message is toasted for every parsed response, so failures are
                        // reported without closing the screen.
                        Toast.makeText(EditNameActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        int state = result.getIntValue("state");
                        // Any other state leaves the field as typed so the user can retry.
                        if (state == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }, param);
            }
        }
    }
}
