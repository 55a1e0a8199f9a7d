// Stand-in for the old Weibo SDK: the app's key, redirect address and scope (nothing checks them here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
