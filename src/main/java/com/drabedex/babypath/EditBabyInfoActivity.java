/*
 * Lets the user enter a baby's height and weight as whole numbers, prefilled from the caller's
 * "height" and "weight" extras. On confirm, both fields are checked, then sent as a new record to
 * the server. On state 1, the values are returned to the caller as floats in the result intent.
 * The activity itself is the network callback.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EditBabyInfoActivity extends BaseActivity implements View.OnClickListener, NetWorkBack {
    private EditText height;
    private EditText weight;
    private int id;
    /**
     * Hold the values that were submitted, so onResponse can return exactly what the server
     * accepted.
     */
    private float heightF;
    private float weightF;
    /**
     * Formats the "shottime" parameter as year-month-day in the default locale.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_baby_info;
    }

    @Override
    protected void getViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.view1);
        // The view that Util.addEnt adds to the title frame gets this listener; in onClick, any
        // click other than back leads to validation and submit.
        Util.addEnt(frameLayout).setOnClickListener(this);
        height = (EditText) findViewById(R.id.textV1);
        weight = (EditText) findViewById(R.id.textV2);
    }

    @Override
    protected void initListener() {
        ((TextView) findViewById(R.id.system_title)).setText(R.string.edit_baby_info);
        findViewById(R.id.system_back).setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        Intent intent = getIntent();
        float oldHeight = intent.getFloatExtra("height", 0);
        float oldWeight = intent.getFloatExtra("weight", 0);
        // Truncates the incoming floats, so 75.8 is shown as "75".
        String h = (int) oldHeight + "";
        String w = (int) oldWeight + "";
        height.setText(h);
        weight.setText(w);
        // The field keeps -1 if no id was passed, and that is what gets posted.
        id = intent.getIntExtra("bid", -1);
    }

    @Override
    public void onClick(View v) {
        // This local id shadows the baby-id field, which is why the request uses this.id.
        int id = v.getId();
        if (id == R.id.system_back) {
            onBackPressed();
        } else if (Util.isIntInfo(height, 250) && Util.isIntInfo(weight, 100)) {
            String h = height.getText().toString();
            String w = weight.getText().toString();
            int hi = Integer.parseInt(h);
            int wi = Integer.parseInt(w);
            heightF = hi;
            weightF = wi;
            String url = "http://203.0.113.10/Baby/addBabyRecord";
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("bid", this.id + "");
            param.put("desc", "");
            param.put("title", "");
            param.put("bigs", "2");
            param.put("range", "1");
            param.put("ph_address", "");
            // The record is stamped with today's date.
            param.put("shottime", df.format(new Date()));
            param.put("stype", "0");
            param.put("baby_height", h);
            param.put("baby_weight", w);
            OkHttpClientManager.getInstance().request(url, this, param);
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The server message is always shown. Only on state 1 do the int values come back as floats
     * (for example, "80" becomes 80.0f), matching the getFloatExtra reads in EditBabyActivity.
     */
    @Override
    public void onResponse(String t) {
        JSONObject jsonObject = JSON.parseObject(t);
        Toast.makeText(EditBabyInfoActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        int state = jsonObject.getIntValue("state");
        if (state == 1) {
            Intent intent = new Intent();
            intent.putExtra("height", heightF);
            intent.putExtra("weight", weightF);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
