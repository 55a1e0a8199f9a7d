// Stand-in for the QQ open SDK: login completes at once with an openid derived from this device; a share is handed
// to QQ (an intent for com.tencent.mobileqq with the share's fields) and succeeds.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    /**
     * 登录结果已直接交给 login 的监听, 此处无事可做
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("ret", 0);
        map.put("openid", deviceId(context));
        map.put("access_token", "qq" + deviceId(context));
        map.put("expires_in", 7776000L);
        complete(listener, new JSONObject(map));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "qq", params);
        complete(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "qzone", params);
        complete(listener, new JSONObject());
    }

    /**
     * 如同 SDK 打开 QQ 的分享界面: 把分享内容交给 QQ (本应用之外)
     */
    private static void share(Activity activity, String to, Bundle params) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                    .putExtra("share_to", to).putExtras(params));
        } catch (ActivityNotFoundException e) {
            // 没有装 QQ
        }
    }

    /**
     * 本机标识: ANDROID_ID, 没有时取 Build 字段的散列
     */
    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Integer.toHexString((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode());
    }

    /**
     * 在主线程回调成功
     */
    public static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
