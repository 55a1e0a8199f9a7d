/*
 * Phone and password sign-in form: the first button hands off to the activity's forgot-password
 * flow, and any other click validates the phone number and a password of at least six characters
 * before calling LoginActivity.login.
 */
package com.drabedex.babypath.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drabedex.babypath.LoginActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.BaseUMengFragment;
import com.drabedex.babypath.utils.Util;

public class Login2Fragment extends BaseUMengFragment implements View.OnClickListener {

	private EditText phone;
	private EditText password;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_login2, container, false);
		phone = (EditText) view.findViewById(R.id.textV1);
		password = (EditText) view.findViewById(R.id.textV2);
		View button = view.findViewById(R.id.button1);
		button.setOnClickListener(this);
		button = view.findViewById(R.id.button2);
		button.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		LoginActivity activity = (LoginActivity) getActivity();
		// Only button1 and button2 are wired, so every click other than button1 is treated as a
		// submit.
		if (v.getId() == R.id.button1) {
			activity.forget();
		} else {
			String phoneStr = phone.getText().toString();
			if (!Util.isPhoneNumber(phoneStr)) {
				Util.errorPhoneNumber(phone);
				return;
			}
			String passwordStr = password.getText().toString();
			// Passwords shorter than six characters, such as "12345", are refused: the field gets
			// focus and an error message, and no login happens.
			if (passwordStr.length() < 6) {
				password.setFocusable(true);
				password.setFocusableInTouchMode(true);
				password.requestFocus();
				password.setError(getString(R.string.login_password_error));
				return;
			}
			activity.login(phoneStr, passwordStr);
		}
	}
}
