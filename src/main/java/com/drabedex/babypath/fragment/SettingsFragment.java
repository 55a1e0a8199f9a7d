/*
 * Shows the settings screen, with entries for going back, font size, selecting a baby and a
 * relation page for the current baby. initData runs each time the fragment is shown again after
 * being hidden. It hides the relation entry when MainActivity has no babies and labels the font
 * size from the fontScale stored in the config preferences. All clicks are routed through one
 * switch on the view id.
 */
package com.drabedex.babypath.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.babypath.FontSizeActivity;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.Relation2Activity;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;

public class SettingsFragment extends BaseSupportUMengFragment implements View.OnClickListener {
	private TextView size;
	private View sidekicker;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		size = (TextView) view.findViewById(R.id.settings_size);
		TextView systemTitle = (TextView) view.findViewById(R.id.system_title);
		systemTitle.setText(R.string.user_settings);
		view.findViewById(R.id.system_back).setOnClickListener(this);
		view.findViewById(R.id.settings_btn_size).setOnClickListener(this);
		view.findViewById(R.id.settings_btn__my_baby).setOnClickListener(this);
		sidekicker=view.findViewById(R.id.settings_btn_sidekicker);
		sidekicker.setOnClickListener(this);
		isVisible = true;
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initData();
		}
	}

	@Override
	public void initData() {
		if(((MainActivity)getActivity()).babies.isEmpty()){
			// The relation entry needs a current baby, so it is hidden while the activity's list
			// is empty.
			sidekicker.setVisibility(View.GONE);
		}else{
			sidekicker.setVisibility(View.VISIBLE);
		}
		SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing value defaults to 1.0 and shows as medium; exactly 1.5 shows as large, and any
		// other value, e.g. 0.8, falls through to little.
		float scaledDensity = share.getFloat("fontScale", 1.0f);
		if (scaledDensity == 1.0f) {
			size.setText(R.string.settings_medium);
		} else if (scaledDensity == 1.5f) {
			size.setText(R.string.settings_large);
		} else {
			size.setText(R.string.settings_little);
		}
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.system_back:
			activity.onBackPressed();
			break;
		case R.id.settings_btn_size:
			// This local intent shadows the size field inside this case.
			Intent size = new Intent(context, FontSizeActivity.class);
			startActivity(size);
			break;
		case R.id.settings_btn__my_baby:
			// 打开选择宝宝页面
			activity.selectBaby();
			break;
		// Only the sidekicker entry reaches default, since every other wired id has its own case;
		// the current baby's id, name and head picture are packed into a bundle under "data".
		default:
			Bundle bundle=new Bundle();
			// activity.baby must be set here, or reading its id throws.
			bundle.putInt("bid",activity.baby.id);
			bundle.putString("title", activity.baby.baby_name);
			bundle.putString("icon", activity.baby.baby_headpic);
			Intent intent = new Intent(v.getContext(), Relation2Activity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		}
	}

}
