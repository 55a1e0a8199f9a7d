// Stand-in for the QQ open SDK: the user's profile; the nickname is this device's model name.
package com.tencent.connect;

import android.content.Context;
import android.os.Build;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("ret", 0);
        map.put("nickname", Build.MODEL);
        Tencent.complete(listener, new JSONObject(map));
    }
}
