/*
 * Builds a month calendar of the user's sign-ins and lets earlier unsigned days be signed.
 * initData records today's date, fetches the signed days, and then calls fillCalendar on success
 * or error alike, so the grid is drawn even without data. fillCalendar fills seven column layouts,
 * one per weekday starting with Sunday. It marks signed days, makes earlier unsigned days
 * clickable, and computes the remaining count and the streak. A click calls addSign, which posts
 * that date and, on success, runs initData again so the whole grid is rebuilt.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SignFragment extends BaseSupportUMengFragment implements View.OnClickListener {
	private LinearLayout L1, L2, L3, L4, L5, L6, L7;
	private TextView cur_year_month, mAllTime, mUptodate;
	/**
	 * mMonth is 1-based; mDay is today's day of month, and fillCalendar lowers it while counting
	 * the streak.
	 */
	private int mYear, mMonth, mDay;
	private ArrayList<LinearLayout> colList;
	/**
	 * Day-of-month strings from the server; null until the first successful response.
	 */
	private ArrayList<String> signedList;
	/**
	 * For each weekday column, the day number shown in its first row; values of 0 or below are
	 * blank cells before the 1st.
	 */
	private int[] col_start = new int[7];
	private int allTimeSign = 0;
	private User user = User.getInstance();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		isVisible = true;
		View view = inflater.inflate(R.layout.fragment_sign, container, false);
		cur_year_month = (TextView) view.findViewById(R.id.cur_year_month);
		TextView mSystemTitle = (TextView) view.findViewById(R.id.system_title);
		mAllTime = (TextView) view.findViewById(R.id.sign_alltime);
		mUptodate = (TextView) view.findViewById(R.id.sign_upto_date);
		TextView mBack = (TextView) view.findViewById(R.id.system_back);
		mBack.setOnClickListener(this);
		mSystemTitle.setText(getString(R.string.sign_title));
		L1 = (LinearLayout) view.findViewById(R.id.date_l1);
		L2 = (LinearLayout) view.findViewById(R.id.date_l2);
		L3 = (LinearLayout) view.findViewById(R.id.date_l3);
		L4 = (LinearLayout) view.findViewById(R.id.date_l4);
		L5 = (LinearLayout) view.findViewById(R.id.date_l5);
		L6 = (LinearLayout) view.findViewById(R.id.date_l6);
		L7 = (LinearLayout) view.findViewById(R.id.date_l7);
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
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added for display and for the sign_time date.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		String url = "http://203.0.113.10/Sign/mySign";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", user.getToken());
		OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
			@Override
			public void onError(String error) {
				Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
				fillCalendar();
			}

			@Override
			public void onResponse(String t) {
				JSONObject jsonObject = JSONObject.parseObject(t);
				if (jsonObject.getIntValue("state") == 1) {
					JSONArray ja = JSONObject.parseArray(jsonObject.getString("data"));
					// A fresh list replaces the previous one so reloads do not accumulate days;
					// other states keep the old list.
					signedList = new ArrayList<String>();
					for (int i = 0; i < ja.size(); i++) {
						JSONObject jb = (JSONObject) ja.get(i);
						signedList.add(jb.getString("day"));
					}
				} else if (jsonObject.getIntValue("state") == 3) {
					// State 3 sends the user to WelcomeActivity, with CLEAR_TOP removing the
					// activities above it if it is already in the back stack.
					Intent intent = new Intent(context, WelcomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				fillCalendar();
			}
		}, param);
	}

	/**
	 * 动态生成日历
	 */
	public void fillCalendar() {
		// The column list is built once and reused on later redraws.
		if (colList == null) {
			colList = new ArrayList<LinearLayout>();
			colList.add(L1);
			colList.add(L2);
			colList.add(L3);
			colList.add(L4);
			colList.add(L5);
			colList.add(L6);
			colList.add(L7);
		}
		// Every column always receives at least its first-row cell, so children in L1 mean a
		// previous draw exists; all columns and the streak count are reset before redrawing.
		if (L1.getChildCount() > 0) {
			L1.removeAllViews();
			L2.removeAllViews();
			L3.removeAllViews();
			L4.removeAllViews();
			L5.removeAllViews();
			L6.removeAllViews();
			L7.removeAllViews();
			allTimeSign=0;
		}
		cur_year_month.setText(getResources().getString(R.string.sign_time, mYear, mMonth));

		// The date is moved to the 1st, where DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday; adding a month and then subtracting a day lands on this month's last day, e.g.
		// 30 for April.
		Calendar a = Calendar.getInstance();
		a.set(Calendar.DATE, 1); // 把日期设置为当月第一天
		String mWay = String.valueOf(a.get(Calendar.DAY_OF_WEEK));
		a.add(Calendar.MONTH, 1);
		a.add(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);

		// A month starting on Tuesday ("3") gives -1, 0, 1 … 5, so the Sunday and Monday columns
		// start blank and the Tuesday column holds the 1st.
		if ("1".equals(mWay)) {// 日
			for (int i = 0; i < 7; i++) {
				col_start[i] = i + 1;
			}
		} else if ("2".equals(mWay)) {// 一
			col_start[0] = 0;
			for (int i = 1; i < 7; i++) {
				col_start[i] = i;
			}
		} else if ("3".equals(mWay)) {// 二
			col_start[0] = -1;
			col_start[1] = 0;
			col_start[2] = 1;
			col_start[3] = 2;
			col_start[4] = 3;
			col_start[5] = 4;
			col_start[6] = 5;
		} else if ("4".equals(mWay)) {// 三
			col_start[0] = -2;
			col_start[1] = -1;
			col_start[2] = 0;
			col_start[3] = 1;
			col_start[4] = 2;
			col_start[5] = 3;
			col_start[6] = 4;
		} else if ("5".equals(mWay)) {// 四
			col_start[0] = -3;
			col_start[1] = -2;
			col_start[2] = -1;
			col_start[3] = 0;
			col_start[4] = 1;
			col_start[5] = 2;
			col_start[6] = 3;
		} else if ("6".equals(mWay)) {// 五
			col_start[0] = -4;
			col_start[1] = -3;
			col_start[2] = -2;
			col_start[3] = -1;
			col_start[4] = 0;
			col_start[5] = 1;
			col_start[6] = 2;
		} else if ("7".equals(mWay)) {// 六
			col_start[0] = -5;
			col_start[1] = -4;
			col_start[2] = -3;
			col_start[3] = -2;
			col_start[4] = -1;
			col_start[5] = 0;
			col_start[6] = 1;
		}

		// Cell j of column i shows day col_start[i] + 7*j, and a column stops once that exceeds
		// maxDate, so columns can end at different rows.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) { // 根据日的值放在相对应的文本框内
				if (col_start[i] + j * 7 > maxDate) {// 超出当月日期不执行
					break;
				}
				TextView text1 = new TextView(getActivity());
				text1.setTextSize(14);
				text1.setGravity(Gravity.CENTER);
				text1.setWidth(dipTopx(25));
				text1.setHeight(dipTopx(25));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 15 px top margin is in raw pixels, unlike the 25 dp cell size.
				lp.setMargins(0, 15, 0, 0);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				text1.setLayoutParams(lp);
				// Signed days get a filled circle; unsigned days from the 1st to the day before
				// today get a ring and a click handler. Today, later days, and every day while
				// signedList is null stay plain.
				if (signedList != null) {
					if (signedList.contains("" + (col_start[i] + j * 7))) {
						text1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_circle_text_pink_bg));
						text1.setTextColor(Color.WHITE);
					} else if ((col_start[i] + j * 7) < mDay && (col_start[i] + j * 7) > 0) {
						text1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_ring_text_pink_bg));
						text1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TextView vv = (TextView) v;
								addSign(vv);
							}
						});
					}
				}
				// Cells for days of 0 or below stay blank but are still added, so rows line up
				// across columns.
				if (col_start[i] + j * 7 > 0) {
					String textStr = Integer.toString(col_start[i] + j * 7);
					text1.setText(textStr);
				}
				colList.get(i).addView(text1);
			}
		}
		// The number of days this month not yet signed, e.g. on day 10 with 7 entries it shows 3.
		int dis;
		if (signedList == null) {
			dis = mDay;
		} else {
			dis = mDay - signedList.size();
		}
		mUptodate.setText(getString(R.string.sign_click_to_update, dis));
		if (signedList != null && signedList.size() > 0) {
			// This counts the streak ending today by walking down from today: each signed day
			// equal to mDay adds one and lowers mDay, so the first gap stops any further match.
			// For example, with today the 10th and the 10th, 9th and 7th signed, the count is 2.
			// mDay itself is changed here, and initData resets it before the next draw.
			for (int i = mDay; i > 0; i--) {
				if (signedList.contains("" + i)) {
					if (mDay == i) {
						allTimeSign++;
						mDay--;
					}
				}
			}
		}
		mAllTime.setText(getString(R.string.sign_alltime, allTimeSign));
	}

	/**
	 * 添加签到
	 */
	public void addSign(TextView v) {
		String url = "http://203.0.113.10/Sign/addSign";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", user.getToken());
		// The date is formatted without zero padding, so a click on 7 in March sends year-3-7.
		param.put("sign_time", mYear + "-" + mMonth + "-" + v.getText().toString());
		OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
			@Override
			public void onError(String error) {
				Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String t) {
				JSONObject jsonObject = JSONObject.parseObject(t);
				if (jsonObject.getIntValue("state") == 1) {
					// On success the data is fetched again and the whole grid is redrawn.
					initData();
				} else if (jsonObject.getIntValue("state") == 3) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		}, param);
	}

	public int dipTopx(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 25 dp at density 1.5 gives 37.5 + 0.5,
		// which truncates to 38.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is wired to this listener, so every other id is ignored.
		switch (v.getId()) {
		case R.id.system_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
