/*
 * Lets the user edit or delete one existing dynamic that arrives in the launching intent.
 * initOther stores the ItemDynamic, baby id and baby name in fields, picks an editing fragment by
 * the dynamic's type and shows it in view2. The title-bar confirm hands saving to that fragment's
 * put(), while the delete button opens a confirmation dialog whose first option posts the token,
 * baby id and dynamic id to the delete endpoint. A successful delete returns RESULT_OK to the
 * caller.
 */
package com.drabedex.babypath;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.dialog.DelectDialog;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.PutFragment;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.fragment.EditAudioDynamicFragment;
import com.drabedex.babypath.fragment.EditGrowthDynamicFragment;
import com.drabedex.babypath.fragment.EditPhotoDynamicFragment;
import com.drabedex.babypath.fragment.EditVideoDynamicFragment;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class EditDynamicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment chosen in initOther; the publish click calls its put(), so it must be set before
     * that click.
     */
    private PutFragment editFragment;
    public ItemDynamic itemDynamic;
    /**
     * Stays -1 when the launching intent has no "bid" extra.
     */
    public int bid;//宝宝Id
    public String babyName;//名字
    private DelectDialog delectDialog;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_dynamic;
    }

    @Override
    protected void getViews() {
        TextView title = (TextView) findViewById(R.id.system_title);
        title.setText(R.string.edit_dynamic_title);

        FrameLayout titleBar = (FrameLayout) findViewById(R.id.view1);
        // Adds a confirm text view to the title bar; its clicks reach onClick below.
        TextView textView = Util.addEnt(titleBar, R.string.edit_dynamic_ok);
        textView.setOnClickListener(this);

        // The callback reads bid and itemDynamic only when the dialog is answered, so it uses the
        // values initOther stored rather than those present when the dialog was built.
        delectDialog = new DelectDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only choice 0 sends the delete request; any other choice does nothing here.
                if (which == 0) {
                    String url = "http://203.0.113.1/Baby/delete";
                    HashMap<String, String> param = new HashMap<>();
                    param.put("token", User.getInstance().getToken());
                    // Concatenating with an empty string turns the int into text, e.g. bid 12
                    // becomes "12".
                    param.put("bid", bid + "");
                    param.put("id", itemDynamic.getId() + "");
                    OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                        @Override
                        public void onError(String error) {
                            Toast.makeText(EditDynamicActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String t) {
                            JSONObject result = JSON.parseObject(t);
                            // fastjson's getIntValue gives 0 when "state" is absent, which falls
                            // into the default branch and toasts the server message.
                            int state = result.getIntValue("state");
                            switch (state) {
                                case 1://成功
                                    // Lets the caller know the dynamic is gone before this screen
                                    // closes.
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case 3:
                                    Intent intent = new Intent(EditDynamicActivity.this, WelcomeActivity.class);
                                    // CLEAR_TOP finishes any activities above an existing
                                    // WelcomeActivity in the task; this screen is not finished
                                    // explicitly in this branch.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    break;
                                default://失败
                                    String message = result.getString("message");
                                    Toast.makeText(EditDynamicActivity.this, message, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }, param);
                }
            }
        }, R.string.edit_dynamic_delete_title);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.system_back).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        itemDynamic = getIntent().getParcelableExtra("Dynamic");
        bid = getIntent().getIntExtra("bid", -1);
        babyName = getIntent().getStringExtra("name");
        if (babyName == null) {
            babyName = "";
        }
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // Default is listed first but still only catches types other than VIDEO, RECORD and AUDIO,
        // all of which get the photo editor.
        switch (itemDynamic.getDtype()) {
            default:
                editFragment = new EditPhotoDynamicFragment();
                break;
            case VIDEO:
                editFragment = new EditVideoDynamicFragment();
                break;
            case RECORD:
                editFragment = new EditGrowthDynamicFragment();
                break;
            case AUDIO:
                editFragment = new EditAudioDynamicFragment();
                break;
        }
        // commitAllowingStateLoss avoids the IllegalStateException after state is saved, but the
        // added fragment may then be lost on restore. replace drops a fragment restored after a
        // rotation, so only the one that saves is shown.
        mFragmentManager.beginTransaction().replace(R.id.view2, editFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete asks for confirmation first; no request is made until the dialog answers.
            case R.id.button1:
                delectDialog.show();
                break;
            case R.id.system_button://发表
                editFragment.put();
                break;
            // Any other id, including system_back, behaves like the back key.
            default:
                onBackPressed();
        }
    }
}
