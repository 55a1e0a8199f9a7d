/*
 * Receives the result of a WeChat authorization request, exchanges the returned code for an access
 * token and openid, fetches the user's nickname, and passes openID and nickname on to the next
 * screen. Control runs from onCreate to handleIntent, then onResp, then the token request, then
 * UserInfo.onResponse. The fields access_token, openID and state carry values across the two
 * asynchronous calls. The state sent with the original request decides whether the result goes to
 * WelcomeActivity or EditUserActivity. An auth response that is not ERR_OK, any other response
 * type, and a network error on either request all close the activity.
 */
package com.drabedex.babypath.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.EditUserActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler  {
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
    private String access_token;
    private String openID;
    private String state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent WeChat launched this activity with and calls back onReq
        // or onResp on this handler.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests that WeChat starts are ignored, and the activity does not finish on this path.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful response goes on. Cancelled or denied results, and responses that are
        // not SendAuth, close the activity straight away.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK ) {
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                // UserInfo reads this after the second request returns. It holds whatever state
                // the caller put into the auth request, for example "login".
                state = resp.state;
                // The one-time code is exchanged, together with the app ID and secret, for a JSON
                // reply that carries access_token and openid.
                String url = ACCESS_TOKEN_URL +
                        "?" +
                        "appid=" + "YOUR_WX_APP_ID" +
                        "&secret=" + "YOUR_WX_APP_SECRET" +
                        "&code=" + resp.code +
                        "&grant_type=authorization_code";
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                            @Override
                            public void onResponse(String t) {
                                JSONObject jsonObject = JSON.parseObject(t);
                                access_token = jsonObject.getString("access_token");
                                openID = jsonObject.getString("openid");
                                String url = USER_INFO_URL + "?" +
                                        "access_token=" + access_token +
                                        "&openid=" + openID;
                                // The second request fetches the profile, and its reply goes to
                                // UserInfo, which reads the openID stored just above.
                                OkHttpClientManager.getInstance().request(url, new UserInfo(),null);
                            }
                            @Override
                            public void onError(String msg) {
                                // A failure on the token step shows a toast and closes the
                                // activity, so no profile is requested.
                                Toast.makeText(WXEntryActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        },null);
            }else{
                finish();
            }
        }else {
            finish();
        }

    }
    /**
     * Handles the profile reply. It picks the target screen from state and sends it the nickname
     * and openID.
     */
    private class UserInfo implements NetWorkBack {
        @Override
        public void onResponse(String t) {
            String nickname = JSON.parseObject(t).getString("nickname");
            Intent intent;
            // The "login" state returns to WelcomeActivity and clears any activities above it. Any
            // other state returns to EditUserActivity.
            if(state.equals("login")){
                intent = new Intent(WXEntryActivity.this,WelcomeActivity.class);
                // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21. Older versions use
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, the earlier name for the same flag value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }else{
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }else{
                intent = new Intent(WXEntryActivity.this,EditUserActivity.class);
                // An existing EditUserActivity is brought to the front and handed this intent,
                // rather than a second instance being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            // Both targets receive the same three extras, with "type" set to "wx".
            intent.putExtra("type","wx");
            intent.putExtra("openID",openID);
            intent.putExtra("nickname",nickname);
            startActivity(intent);
            // Finishing removes this callback screen, so back navigation from the target skips it.
            finish();
        }

        @Override
        public void onError(String msg) {
            Toast.makeText(WXEntryActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
