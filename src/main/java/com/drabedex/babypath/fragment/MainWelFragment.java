/*
 * Welcome screen that hides the toolbar's back and right-hand buttons, sends its only button to
 * MainActivity.startAdd, and locks the activity to portrait each time the fragment is shown again.
 */
package com.drabedex.babypath.fragment;

import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;

public class MainWelFragment extends BaseSupportUMengFragment implements View.OnClickListener {

	public MainWelFragment() {
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_main_wel, container, false);
		v.findViewById(R.id.button1).setOnClickListener(this);
		v.findViewById(R.id.system_back).setVisibility(View.GONE);
		v.findViewById(R.id.system_button).setVisibility(View.GONE);
		isVisible=true;
		return v;
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			initData();
	}
	@Override
	public void initData() {
		// Runs through onHiddenChanged, so portrait is set again every time the fragment is
		// unhidden.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).startAdd();
	}
}
