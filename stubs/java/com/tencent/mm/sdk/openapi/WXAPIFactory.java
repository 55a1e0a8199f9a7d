/* Stand-in for the old WeChat SDK: WeChat counts as installed; a message to share is handed to WeChat (an intent for
 * com.tencent.mm with its fields); every request succeeds at once and its answer
 * (for sign-in a code derived from this device) reaches the app's <package>.wxapi.WXEntryActivity. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    private static final String TYPE = "_wxapi_resp_type", CODE = "_wxapi_auth_code", STATE = "_wxapi_auth_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here, whereas the real SDK checks whether WeChat is installed.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Rather than sending to WeChat like the real SDK, this starts the app's own
                // WXEntryActivity at once; sign-in gets a code of "wx" plus this device's ID.
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                if (req instanceof SendAuth.Req) {
                    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (id == null) id = Integer.toHexString((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode());
                    intent.putExtra(TYPE, "auth").putExtra(CODE, "wx" + id).putExtra(STATE, ((SendAuth.Req) req).state);
                } else {
                    intent.putExtra(TYPE, "message");
                    if (req instanceof SendMessageToWX.Req) hand(context, (SendMessageToWX.Req) req);
                }
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            /**
             * 如同微信打开分享界面: 把消息交给微信 (本应用之外)
             */
            private void hand(Context context, SendMessageToWX.Req req) {
                Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").putExtra("scene", req.scene)
                        .putExtra("title", req.message.title).putExtra("description", req.message.description);
                if (req.message.mediaObject instanceof WXWebpageObject) {
                    send.putExtra("webpageUrl", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                }
                if (!(context instanceof Activity)) send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(send);
                } catch (ActivityNotFoundException e) {
                    // 没有装微信
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent == null ? null : intent.getStringExtra(TYPE);
                if (type == null) return false;
                BaseResp resp;
                if (type.equals("auth")) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                // Every answer is a success here, whereas the real SDK reports WeChat's actual
                // error code.
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
