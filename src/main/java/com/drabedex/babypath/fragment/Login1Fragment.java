/*
 * Entry screen for signing in. Three buttons open LoginActivity in register, login or
 * forgot-password mode; the other three start QQ, Weibo or WeChat authorization. A background
 * image and its aspect ratio are requested from the server as soon as the view is built, with a
 * bundled image used on error. Weibo identities, and those passed to bindUser, go through
 * otherLogin. That call either completes the login through Util.loginOK or opens LoginActivity in
 * bind mode with the account details. Each resume clears the cached login and the push alias and
 * tags.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.LoginActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.BindFragment;
import com.drabedex.babypath.operation.QQLogin;
import com.drabedex.babypath.utils.ACache;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Login1Fragment extends BindFragment implements View.OnClickListener {

	/**
	 * Sent as the "requestCode" extra so LoginActivity knows which screen to show;
	 * REQUEST_BINDLOGIN is used when the server does not recognise a third-party account.
	 */
	public static final int REQUEST_REGISTER = 1;
	public static final int REQUEST_LOGIN = 2;
	public static final int REQUEST_FORGET = 3;
	public static final int REQUEST_BINDLOGIN = 4;
	/**
	 * Every view in this array gets this fragment as its click listener, and onClick tells them
	 * apart by id.
	 */
	private final int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.login_qq,
			R.id.login_wb, R.id.login_wx};
	private IWXAPI api;
	private QQLogin mQQLogin;
	private Tencent mTencent;
	private AuthInfo mAuthInfo;
	/**
	 * Created fresh on each Weibo click; onActivityResult forwards results to it only once it
	 * exists.
	 */
	public SsoHandler mSsoHandler;
	private SimpleDraweeView background;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_login1, container, false);
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		background = (SimpleDraweeView) view.findViewById(R.id.view3);
		// The app id is registered with the WeChat API here so that the later sendReq call can use
		// it.
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
		mQQLogin = new QQLogin(this);
		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "invitation_write");
		String url = "http://203.0.113.10/Login/loginBg";
		OkHttpClientManager.getInstance().request(url, new BgCallBack(), null);
		return view;
	}

	@Override
	public void bindUser(String userID, String nickName) {
			// Identities that arrive here are sent with type id "1"; Weibo identities use "3".
			otherLogin("1", userID, nickName);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Lets the screen follow the sensor again whenever this fragment is shown.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removes the cached "login" entry and resets the push alias to empty with no tags; the
		// callback's result is ignored.
		ACache.get(context, "user").remove("login");
		JPushInterface.setAliasAndTags(context, "", new HashSet<String>(),
				new TagAliasCallback() {
					@Override
					public void gotResult(int i, String s, Set<String> set) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		switch (v.getId()) {
			case R.id.button1:
				intent.putExtra("requestCode", REQUEST_REGISTER);
				startActivity(intent);
				break;
			case R.id.button2:
				intent.putExtra("requestCode", REQUEST_LOGIN);
				startActivity(intent);
				break;
			case R.id.button3:
				intent.putExtra("requestCode", REQUEST_FORGET);
				startActivity(intent);
				break;
			case R.id.login_qq:
				mQQLogin.login(mTencent);
				break;
			case R.id.login_wb:
				mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
				mSsoHandler.authorize(new AuthListener());
				break;
			case R.id.login_wx:
				// WeChat login needs the app to be installed and to support the API; otherwise a
				// toast is shown and no request is sent.
				boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
				if (!sIsWXAppInstalledAndSupported) {
					Toast.makeText(context, R.string.system_wechat_error, Toast.LENGTH_SHORT).show();
					return;
				}
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The WeChat SDK delivers the result outside this fragment, not through
				// onActivityResult.
				req.state = "login";
				api.sendReq(req);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ results are always forwarded; Weibo results are forwarded only after a Weibo login
		// has been started.
		Tencent.onActivityResultData(requestCode, resultCode, data, mQQLogin.listener);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class BgCallBack implements NetWorkBack {
		@Override
		public void onError(String error) {
			// On error, a fixed aspect ratio and a packaged resource are used.
			background.setAspectRatio(1.2175f);
			Uri uri = Uri.parse("res://com.drabedex.babypath/2130903193");
			background.setImageURI(uri);
		}

		@Override
		public void onResponse(String t) {
			// The reply is a JSON array: index 0 holds the image URL and index 1 its aspect ratio
			// as a float.
			JSONArray array = JSON.parseArray(t);
			float ratio = array.getFloat(1);
			background.setAspectRatio(ratio);
			String url = array.getString(0);
			background.setImageURI(Uri.parse(url));
		}
	}

	public void otherLogin(final String typeID, final String userID, final String nickName) {
		HashMap<String, String> param = new HashMap<>();
		param.put("typeid", typeID);
		param.put("account", userID);
		// The os value is always "2".
		param.put("os", "2");
		String url = "http://203.0.113.10/Login/loginOther";
		OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
			@Override
			public void onError(String error) {
				Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String t) {
				JSONObject jsonObject = JSON.parseObject(t);
				int state = jsonObject.getIntValue("state");
				// State 1 passes the user object under "data" to Util.loginOK; any other state
				// opens bind login with type, account and nickName bundled under "login".
				if (state == 1) {
					JSONObject userJSON = jsonObject.getJSONObject("data");
					Util.loginOK(userJSON, context);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("requestCode", REQUEST_BINDLOGIN);
					Bundle bundle = new Bundle();
					bundle.putString("type", typeID);
					bundle.putString("account", userID);
					bundle.putString("nickName", nickName);
					intent.putExtra("login", bundle);
					startActivity(intent);
				}
			}
		}, param);
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session goes on: the Weibo user profile is fetched, and a non-null
			// screen_name is required before the id and name are sent as type "3"; exceptions and
			// cancellation do nothing.
			if (mAccessToken.isSessionValid()) {
				String uid = mAccessToken.getUid();
				String accessToken = mAccessToken.getToken();
				String url = "https://api.weibo.com/2/users/show.json?access_token="
						+ accessToken + "&uid=" + uid;
				OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
					@Override
					public void onError(String error) {
						Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String t) {
						JSONObject jsonObject = JSON.parseObject(t);
						String name = jsonObject.getString("screen_name");
						String id = jsonObject.getString("id");
						if (name != null) {
							otherLogin("3", id, name);
						} else {
							Toast.makeText(context, R.string.system_sina_error, Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {
		}
	}
}
