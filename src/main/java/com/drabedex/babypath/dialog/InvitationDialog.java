/*
 * Bottom sheet for inviting others to follow an item identified by bid, over QQ, WeChat or SMS.
 * The constructor prepares the Tencent and WeChat API objects, and the caller sets bid, title and
 * icon through the chained setters before showing the dialog. Tapping a share button records it in
 * clickId and requests a description from the server. onResponse reads the "jianjie" field,
 * dispatches on clickId to the chosen channel and dismisses. A network error only shows a toast
 * and leaves the dialog open.
 */
package com.drabedex.babypath.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
 *  邀请关注分享
 */
public class InvitationDialog extends Dialog implements View.OnClickListener,NetWorkBack,IUiListener {

    private int bid;
    private String title;
    private String icon;
    private Activity activity;
    private QQShareManager qqShareManager;
    private IWXAPI api;
    /**
     * Id of the last share button tapped. onResponse depends on it, so it is set before the
     * request is sent.
     */
    private int clickId=0;
    public InvitationDialog(Activity context) {
        super(context, R.style.Translucent_NoTitle);
        activity=context;
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        qqShareManager = new QQShareManager(mTencent, context,this);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingWindow();
        setContentView(R.layout.dialog_invitation);
        int[] ids = {R.id.button1,R.id.button2,R.id.button3,R.id.view1};
        for (int i : ids) findViewById(i).setOnClickListener(this);
    }

    private void settingWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the bottom-anchored window to the full display width.
        lp.width = display.getWidth();
        window.setAttributes(lp);
    }

    public InvitationDialog setBid(int bid) {
        this.bid = bid;
        return this;
    }

    public InvitationDialog setTitle(String title) {
        // Stores the title already formatted through share_title1, so the shared text is that
        // string with the argument inserted, not the raw argument.
        this.title = getContext().getString(R.string.share_title1, title);
        return this;
    }

    public InvitationDialog setIcon(String icon) {
        this.icon = icon;
        return this;
    }


    /**
     * The SMS body is the description followed by the follow link carrying bid. Request code 1002
     * is returned to the owning activity's onActivityResult, not to this dialog.
     */
    private void sendSMS(String desc) {
        String smsBody  = desc+ "http://app.example/Share/concerns?bid="+bid;
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        activity.startActivityForResult(sendIntent,1002);
    }

    @Override
    public void onClick(View v) {
        // view1 only closes the dialog; every other registered view starts the description
        // request.
        if (v.getId() == R.id.view1) {
            dismiss();
        } else {
            clickId = v.getId();
            String url = "http://203.0.113.10/Share/shareDesc";
            HashMap<String,String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("bid",bid+"");
            OkHttpClientManager.getInstance().request(url,this,param);
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(getContext(),R.string.system_network_error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String t) {
        boolean sIsWXAppInstalledAndSupported = true;
        String desc = JSON.parseObject(t).getString("jianjie");
        // button1 goes to QQ, and button2 goes to WeChat when the app is installed and supports
        // the API. Any other id, in practice button3, falls through to SMS.
        switch (clickId) {
            case R.id.button1:
                qqShareManager.setInfo("http://app.example/Share/concerns?bid="+bid,icon,title);
                qqShareManager.share(true, desc);
                break;
            case R.id.button2:
                if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
                    sIsWXAppInstalledAndSupported = false;
                }
                if (!sIsWXAppInstalledAndSupported) {
                    Toast.makeText(getContext(), R.string.system_wechat_error, Toast.LENGTH_SHORT).show();
                } else {
                    // WeChatShare runs on a new thread, so the dismiss below does not wait for the
                    // share to be sent.
                    new Thread(new WeChatShare(false, api, "http://app.example/Share/concerns?bid="+bid, title, desc, icon,getContext())).start();
                }
                break;
            default:
                sendSMS(desc);
                break;
        }
        dismiss();
    }

    /**
     * QQ share outcomes reach these IUiListener callbacks and do not affect the dialog.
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
}
