/*
 * Collects a phone number, a texted verification code and a password, then either registers a new
 * account or binds the phone to an existing account, depending on the REGISTER argument. initView
 * reads the arguments and wires both buttons. button1 requests a code and drives the countdown
 * shown on it, while the other button validates the fields in start and posts them. On a success
 * state the hosting LoginActivity is asked to log in with the same phone and password, so the
 * fragment must be hosted by that activity.
 */
package com.drabedex.babypath.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.LoginActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.operation.TimeCount;
import com.drabedex.babypath.utils.BaseUMengFragment;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.HashMap;

public class RegisterFragment extends BaseUMengFragment implements View.OnClickListener {
	private EditText phone, code, password;
	private TimeCount timeCount;
	/**
	 * True for registration, which is the default when the argument is absent; false switches both
	 * requests to the binding endpoints and adds the third-party account fields.
	 */
	private boolean isRegister;
	private String phoneStr,passwordStr,type, account, nickName;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		Bundle bundle=getArguments();
		// Arguments must have been set; a fragment created without a Bundle fails here on the null
		// bundle.
		isRegister=bundle.getBoolean("REGISTER", true);
		type=bundle.getString("type", "");
		account=bundle.getString("account", "");
		nickName=bundle.getString("nickName", "");
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		phone = (EditText) view.findViewById(R.id.textV1);
		code = (EditText) view.findViewById(R.id.textV2);
		password = (EditText) view.findViewById(R.id.textV3);
		Button b1 = (Button) view.findViewById(R.id.button1);
		Button b2 = (Button) view.findViewById(R.id.button2);
		b1.setOnClickListener(this);
		// A 60 second countdown ticking once per second, tied to the code button b1; it is
		// cancelled in onDestroy so it cannot outlive the view.
		timeCount = new TimeCount(60000, 1000, b1);
		b2.setOnClickListener(this);
		// Read once at inflation; getCode and start read the field again so later edits are used.
		phoneStr=phone.getText().toString();
		if (!isRegister) {
			b2.setText(android.R.string.yes);
		}
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Any view other than button1 submits the form; only b2 is wired besides it.
		if (v.getId() == R.id.button1) {
			getCode();
		} else {
			start();
		}
	}

	private void getCode() {
		phoneStr=phone.getText().toString();
		String url = "http://203.0.113.10/";
		// The same base address is used for both modes; only the path differs between requesting a
		// registration code and a binding code.
		if (isRegister) {
			url = url + "Login/code";
		} else {
			url = url + "Login/sendCode";
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phoneStr);
		Util.getCode(phone, timeCount, context, url, param);
	}

	private void start() {
		phoneStr=phone.getText().toString();
		// Validation runs in the order phone, code, password; the first failing field gets focus
		// and an error, and nothing is sent.
		if (Util.isPhoneNumber(phoneStr)) {
			String codeStr = code.getText().toString();
			// The code must be exactly 4 characters, so "123" or "12345" is rejected.
			if (codeStr.length() == 4) {
				passwordStr = password.getText().toString();
				if (passwordStr.length() >= 6) {
					String url = "http://203.0.113.10/";
					if (isRegister) {
						url = url + "Login/index";
					} else {
						url = url + "Login/binDing";
					}
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("phone", phoneStr);
					param.put("code", codeStr);
					param.put("pass", passwordStr);
					// Binding also sends the type, account and nickname taken from the arguments,
					// which are empty strings when not supplied.
					if (!isRegister) {
						param.put("typeid", type);
						param.put("account", account);
						param.put("nickname", nickName);
					}
					OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
								@Override
								public void onError(String error) {
									Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResponse(String t) {
									JSONObject jsonObject = JSON.parseObject(t);
									Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
									// The server message is toasted for every response, but only
									// state 1 triggers login, using the phoneStr and passwordStr
									// fields captured just before sending.
									if (jsonObject.getIntValue("state")==1) {
										((LoginActivity)getActivity()).login(phoneStr, passwordStr);
									}
								}
							}, param);
				} else {
					// The field is made focusable before requestFocus so the focus request can
					// take effect.
					password.setFocusable(true);
					password.setFocusableInTouchMode(true);
					password.requestFocus();
					password.setError(getString(R.string.login_password_short));
				}
			} else {
				code.setFocusable(true);
				code.setFocusableInTouchMode(true);
				code.requestFocus();
				code.setError(getString(R.string.login_code_error));
			}
		} else {
			Util.errorPhoneNumber(phone);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timeCount.cancel();
	}
}
