/*
 * Runs a two-step add-baby form. A sex-choice fragment appears first, next() covers it with one of
 * two follow-up fragments, and add() sends the collected values to the server. All three fragments
 * are created with the activity's single bundle, and next() and add() read their inputs ("sex",
 * "dateStr", "relationId", "nameStr" and others) from that same object. On success the activity
 * finishes with RESULT_OK and the server's "bid" in the result intent. The only click handler is
 * the title-bar back button.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.fragment.AddBaby1Fragment;
import com.drabedex.babypath.fragment.AddBaby2Fragment;
import com.drabedex.babypath.fragment.ChoiceBabySexFragment;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.umeng.analytics.MobclickAgent;
import com.wangwenhao.tool.BaseSupportFragment;

import java.util.HashMap;

public class AddBabyActivity extends BaseActivity implements View.OnClickListener {

    public final static int REQUEST_RELATION = 0X100;
    /**
     * initFragment creates these once from the shared bundle. If creation throws, the exception is
     * only printed and these fields stay null.
     */
    private Fragment babyInfo, choice, gravid;
    private FragmentManager mFragmentManager;
    private Bundle bundle = new Bundle();

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_add_baby;
    }

    @Override
    protected void getViews() {
        TextView title = (TextView) findViewById(R.id.system_title);
        assert title != null;
        title.setText(R.string.addbaby_title1);
        View back = findViewById(R.id.system_back);
        assert back != null;
        back.setOnClickListener(this);
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initOther() {
        // initFragment must run before this transaction, because choice is added as the first
        // screen in view1.
        mFragmentManager = getSupportFragmentManager();
        initFragment();
        mFragmentManager.beginTransaction().add(R.id.view1, choice).commit();
    }

    public void next() {
        // A missing "sex" key reads as 0, which takes the babyInfo branch; only the value 3
        // selects gravid.
        int sex = bundle.getInt("sex");
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (sex != 3) {
            // choice is hidden rather than removed, and the transaction goes on the back stack, so
            // pressing back pops it and shows choice again. commitAllowingStateLoss lets the
            // commit run even after the activity's state has been saved.
            mFragmentTransaction.hide(choice).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(R.id.view1, babyInfo).commitAllowingStateLoss();
        } else {
            mFragmentTransaction.hide(choice).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(R.id.view1, gravid).commitAllowingStateLoss();
        }
    }

    private void initFragment() {
        try {
            choice = BaseSupportFragment.newInstance(bundle, ChoiceBabySexFragment.class);
            babyInfo = BaseSupportFragment.newInstance(bundle, AddBaby1Fragment.class);
            gravid = BaseSupportFragment.newInstance(bundle, AddBaby2Fragment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResumeUMeng() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPauseUMeng() {
        MobclickAgent.onPause(this);
    }

    public void add(final View v) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        // Uses the same sex test as next(): when sex is 3, height and weight are left out of the
        // request.
        int sex = bundle.getInt("sex");
        param.put("baby_sex", sex + "");
        param.put("baby_birthday", bundle.getString("dateStr"));
        // rid must be in the bundle, or the equals call throws. When rid is "0", the request also
        // sends the bundle's "relationName" as custom.
        String rid = bundle.getString("relationId");
        assert rid != null;
        if (rid.equals("0")) {
            param.put("custom", bundle.getString("relationName"));
        }
        param.put("rid", rid);
        param.put("baby_name", bundle.getString("nameStr"));
        if (sex != 3) {
            param.put("baby_height", bundle.getString("statureStr"));
            param.put("baby_weight", bundle.getString("weightStr"));
        }
        String url = "http://203.0.113.10/Baby/addBaby";
        // Both callbacks make v clickable again, so the view can send another request after any
        // reply.
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String content) {
                Toast.makeText(AddBabyActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                v.setClickable(true);
            }

            @Override
            public void onResponse(String content) {
                JSONObject jsonObject = JSON.parseObject(content);
                // The server's message is shown for every reply, before state is checked.
                Toast.makeText(AddBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                v.setClickable(true);
                // State 1 finishes with the new bid. State 3 opens WelcomeActivity without
                // finishing this one. Any other state shows the message a second time and keeps
                // the form open.
                switch (jsonObject.getIntValue("state")) {
                    case 1:
                        int bid = jsonObject.getJSONObject("data").getIntValue("bid");
                        Intent result = new Intent();
                        result.putExtra("bid", bid);
                        AddBabyActivity.this.setResult(RESULT_OK, result);
                        AddBabyActivity.this.finish();
                        break;
                    case 3:
                        Intent intent = new Intent(AddBabyActivity.this, WelcomeActivity.class);
                        AddBabyActivity.this.startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AddBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, param);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener (in getViews), so every click here
        // means going back.
        onBackPressed();
    }
}
