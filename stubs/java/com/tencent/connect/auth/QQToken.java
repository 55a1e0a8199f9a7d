// Stand-in for the QQ open SDK: the login token handed to UserInfo (nothing checks it here).
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }
}
