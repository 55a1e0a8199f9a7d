/*
 * Bottom sheet for sharing a caller-supplied url with title and icon over QQ or WeChat, each with
 * two variants. The setters chain and must be called before a share view is tapped, because
 * onResponse reads the fields at that point. Any tap except view1 stores the view id and requests
 * a description for bid. onResponse reads the "jianjie" field, dispatches on the stored id and
 * dismisses. On a network error only a toast appears and the dialog stays open.
 */
package com.drabedex.babypath.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.QQShareManager;
import com.drabedex.babypath.operation.WeChatShare;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 *  分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener,NetWorkBack,IUiListener {

    private int bid;
    private String title;
    private String icon;
    private String url;
    private QQShareManager qqShareManager;
    private IWXAPI api;
    /**
     * Id of the last tapped share view, read by onResponse; it is 0 until a share view is tapped.
     */
    private int clickId=0;

    public ShareDialog(Activity context) {
        super(context, R.style.Translucent_NoTitle);
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        qqShareManager = new QQShareManager(mTencent, context,this);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingWindow();
        setContentView(R.layout.dialog_share);
        // There are five views: view1 closes the dialog, and each of the other four selects a
        // share target.
        int[] ids = {R.id.button1,R.id.button2,R.id.button3,R.id.view1,R.id.view2};
        for (int i : ids) findViewById(i).setOnClickListener(this);
    }

    public ShareDialog setBid(int bid) {
        this.bid = bid;
        return this;
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public ShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    private void settingWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.view1){
            dismiss();
        }else {
            clickId=v.getId();
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("bid",bid+"");
            // The request carries share=1 alongside the token and bid.
            param.put("share", 1+"");
            OkHttpClientManager.getInstance().request("http://203.0.113.10/Share/shareDesc",this,param);
        }
    }

    /**
     * QQ share outcomes arrive in these callbacks and are not acted on.
     */
    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String error) {
        Toast.makeText(getContext(),R.string.system_network_error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String t) {
        String desc = JSON.parseObject(t).getString("jianjie");
        // Computed on every response, even for QQ targets, so WeChat availability is checked on
        // each share attempt.
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        switch (clickId) {
            // button1 and button2 both share through QQ with the same info and differ only in the
            // flag passed to share, true or false.
            case R.id.button1:
                qqShareManager.setInfo(url,icon,title);
                qqShareManager.share(true, desc);
                break;
            case R.id.button2:
                qqShareManager.setInfo(url,icon,title);
                qqShareManager.share(false, desc);
                break;
            case R.id.button3:
                // button3 and view2 both use WeChat and differ only in the first WeChatShare
                // argument. If WeChat is missing or lacks API support, a toast is shown instead of
                // sharing.
                if (!sIsWXAppInstalledAndSupported) {
                    Toast.makeText(getContext(), R.string.system_wechat_error, Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new WeChatShare(false, api, url, title, desc, icon,getContext())).start();
                }
                break;
            case R.id.view2:
                if (!sIsWXAppInstalledAndSupported) {
                    Toast.makeText(getContext(), R.string.system_wechat_error, Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new WeChatShare(true, api, url, title, desc, icon,getContext())).start();
                }
                break;
        }
        // Dismissal happens for every response, including the unsupported-WeChat toast and a
        // clickId that matches no case.
        dismiss();
    }
}
