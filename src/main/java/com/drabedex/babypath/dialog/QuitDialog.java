/*
 * Bottom-anchored logout confirmation. Confirming with button1 sends a logout request with the
 * user's token. Whether the server answers or fails, logOut then clears local state and returns to
 * WelcomeActivity. button2 only closes the dialog.
 */
package com.drabedex.babypath.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.ACache;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;
import java.util.Set;

/**
 * 退出登录
 */
public class QuitDialog extends Dialog implements View.OnClickListener {
    private ACache aCache;

    public QuitDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        aCache = ACache.get(context, "user");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_quit);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {
            String url = "http://203.0.113.10/Login/logout";
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    logOut();
                }

                @Override
                public void onResponse(String t) {
                    logOut();
                }
            }, param);
        }
        // Runs for both buttons, so the dialog closes at once. logOut later needs only
        // getContext(), which the dialog still returns after dismissal.
        dismiss();
    }

    /**
     * Removes the "login" entry from the "user" cache and sets the push alias to an empty string
     * with a callback that ignores the result. It then starts WelcomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing WelcomeActivity in the
     * task.
     */
    private void logOut() {
        aCache.remove("login");
        JPushInterface.setAlias(getContext(), "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

}
