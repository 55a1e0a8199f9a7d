/*
 * Shares a link to QQ chat or to Qzone through the Tencent SDK. setInfo has to supply url, icon
 * and title before share, which adds the description and picks the target. Each path sends one
 * Bundle and reports to the listener given at construction.
 */
package com.drabedex.babypath.operation;

import android.app.Activity;
import android.os.Bundle;

import com.drabedex.babypath.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享到QQ或QQ空间
 */

public class QQShareManager {
    private Tencent mTencent;
    private Activity activity;
    private IUiListener baseUiListener;

    private String title;
    private String icon;
    private String desc;
    private String url;

    public QQShareManager(Tencent mTencent, Activity activity, IUiListener baseUiListener) {
        this.mTencent = mTencent;
        this.activity = activity;
        this.baseUiListener = baseUiListener;
    }

    public void setInfo(String url, String icon, String title) {
        this.url = url;
        this.icon = icon;
        this.title = title;
    }

    public void share(boolean isToQQ, String desc) {
        // desc is set per call, so one setInfo can serve several shares with different text.
        this.desc = desc;

        if (isToQQ) {
            shareToQQ();
        } else {
            shareToQzone();
        }
    }

    private void shareToQzone() {
        ArrayList<String> list = new ArrayList<>();
        list.add(icon);

        Bundle params = new Bundle();
        // Qzone takes the icon as a one-element list under "imageUrl", while the QQ path sends it
        // as a single string.
        params.putInt("req_type", 1);
        params.putString("title", title);//必填
        params.putString("summary", desc);//选填
        params.putString("targetUrl", url);//必填
        params.putStringArrayList("imageUrl", list);

        mTencent.shareToQzone(activity, params, baseUiListener);
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putString("title", title);//必填
        params.putString("summary", desc);//选填
        params.putString("targetUrl", url);//必填
        params.putString("imageUrl", icon);
        // The app name is read from resources at share time.
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("cflag", 2);

        mTencent.shareToQQ(activity, params, baseUiListener);
    }
}
