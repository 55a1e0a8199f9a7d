// Stand-in for the old Weibo SDK: sign-in completes at once, on the main thread, with a uid derived from this device.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    /**
     * Opens no Weibo app or web page, unlike the real SDK: success is posted to the main looper
     * with this device's ID as uid.
     */
    public void authorize(final WeiboAuthListener listener) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) id = Integer.toHexString((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode());
        final Bundle values = new Bundle();
        values.putString("uid", id);
        values.putString("access_token", "wb" + id);
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * 结果已在 authorize 中交出, 此处无事可做
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
