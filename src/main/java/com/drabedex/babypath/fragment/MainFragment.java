/*
 * Drives the home screen: a list of a baby's growth entries below a header with the baby's
 * pictures, name and shortcut buttons, plus a comment bar that slides in over the list. initData
 * reads the current baby from MainActivity, fills the header and requests page 0. Pull-to-refresh
 * calls initData after a delay, and load-more asks for the next page. NetBack parses each reply
 * into the dynamics list that MainAdapter shows, clearing it on page 0 and putting an "add" entry
 * in front. CommentPresenter opens the bar for one entry and posts its text, and onTouch closes
 * the bar; initView must run before initData, which uses the views and sharePowerManager it
 * builds.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.EditBabyActivity;
import com.drabedex.babypath.ImportPhotoActivity;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.CommentAdapter;
import com.drabedex.babypath.adapters.MainAdapter;
import com.drabedex.babypath.dialog.InvitationDialog;
import com.drabedex.babypath.entity.AddDynamic;
import com.drabedex.babypath.entity.Baby;
import com.drabedex.babypath.entity.Comment;
import com.drabedex.babypath.entity.DataResult;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.MainTouch;
import com.drabedex.babypath.entity.MessageBar;
import com.drabedex.babypath.entity.NavigationBar;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.libs.utils.MediaManager;
import com.drabedex.babypath.operation.MainToolBar;
import com.drabedex.babypath.operation.SharePowerManager;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainFrameLayout;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 首页
 */
public class MainFragment extends BaseSupportUMengFragment implements View.OnClickListener, DataResult,
		AdapterView.OnItemClickListener, MainTouch, MessageBar {
	/**
	 * Request code for EditBabyActivity; onActivityResult treats it and code 80 alike, asking
	 * MainActivity to reload its babies when the result is OK.
	 */
	private static final int EDIT_BABY = 0x300;
	/**
	 * Request code for ImportPhotoActivity; an OK result reloads the list from page 0.
	 */
	private static int IMPORT_PHOTO = 0x61;
	/**
	 * The "baby_time" preferences, opened in initData; NetBack reads "time" and "isShow" from them
	 * to decide whether to insert the add entry, so a reply must not arrive before initData has
	 * run.
	 */
	private SharedPreferences sharedPreferences;
	private SwipeRefreshHelper mSwipeRefreshHelper;
	private NetWorkBack netWorkBack;
	/**
	 * Set in initHeader, which runs inside initListView, so it is already assigned when initView
	 * hands it to SharePowerManager.
	 */
	private View share;
	private SharePowerManager sharePowerManager;
	/**
	 * header
	 */
	private SimpleDraweeView bg, pic;
	private TextView name;

	private ViewGroup commentView;
	private EditText commentEdit;
	private View commentOK;
	/**
	 * The one list that MainAdapter displays; NetBack and comment replies change it, then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<Dynamic> dynamics = new ArrayList<>();
	private BaseAdapter adapter;
	/**
	 * Lock held while parsed entries are appended and while a new comment is inserted.
	 */
	private final Object object = new Object();
	private InputMethodManager imm;
	private NavigationBar navigationBar;
	private Handler handler = new Handler();
	/**
	 * 是否重新加载数据
	 */
	public boolean isReload = false;
	/**
	 * Zero-based page of the latest list request; 0 means a full refresh, and NetBack reads this
	 * field, not the argument of loading.
	 */
	private int page = 0;
	/**
	 * Copied from MainActivity in initData; loading sends nothing while it is null.
	 */
	public Baby baby;
	private ImageButton message;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		Drawable drawable = context.getResources().getDrawable(R.drawable.main_bottom);
		TextView title = (TextView) view.findViewById(R.id.system_title);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		message = (ImageButton) view.findViewById(R.id.system_back);
		// One MainToolBar serves the message button, the right-hand system button and the title.
		MainToolBar mainToolBar = new MainToolBar(getActivity());
		message.setOnClickListener(mainToolBar);
		view.findViewById(R.id.system_button).setOnClickListener(mainToolBar);
		commentView = (ViewGroup) view.findViewById(R.id.main_comment_view);
		commentEdit = (EditText) view.findViewById(R.id.main_comment_edit);
		commentOK = view.findViewById(R.id.main_comment_ok);
		TouchMainFrameLayout touchMainFrameLayout = (TouchMainFrameLayout) view.findViewById(R.id.title_view);
		touchMainFrameLayout.setMainTouch(this);
		title.setOnClickListener(mainToolBar);
		// Must come before the SharePowerManager line, because initHeader is what assigns share.
		initListView(inflater, view);

		navigationBar = ((MainActivity) getActivity()).navigationBar;
		// Keeps the comment box from taking focus, and with it the keyboard, until a
		// CommentPresenter opens the bar.
		commentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		sharePowerManager = new SharePowerManager(share, new InvitationDialog(getActivity()));
		// Fires the refresh listener, so the first load happens through initData after the 1200 ms
		// delay.
		mSwipeRefreshHelper.autoRefresh();
		return view;
	}


	private void initListView(final LayoutInflater inflater, final View view) {
		// 初始化SwipeRefreshLayout
		TouchMainSwipeRefreshLayout mPtrClassicFrameLayout = (TouchMainSwipeRefreshLayout) view
				.findViewById(R.id.refresh_view);
		mPtrClassicFrameLayout.setColorSchemeColors(Color.BLUE);
		mPtrClassicFrameLayout.setMainTouch(this);
		// 初始化SwipeRefreshLayout帮助类
		mSwipeRefreshHelper = new SwipeRefreshHelper(mPtrClassicFrameLayout);
		// 设置加载更多是否可用
		mSwipeRefreshHelper.setLoadMoreEnable(true);

		// 设置加载更多监听器
		mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Pre-increment stores the new page in the field before the request; if the
				// request fails, NetBack.onError steps it back, so page 0 -> ask for 1 -> error ->
				// 0 again, and the next load-more repeats page 1.
				loading(++page, false);
			}
		});

		// 设置下拉刷新监听器
		mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
			@Override
			public void onfresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may be detached during the delay, and initData needs
						// getActivity().
						if (isAdded()) initData();
					}
				}, 1200);
			}
		});

		ListView mListView = (ListView) view.findViewById(R.id.main_list);
		View mainListHeader = inflater.inflate(R.layout.view_main_headerview, mListView, false);
		initHeader(mainListHeader);
		// The header has no data item, so getItemAtPosition returns null for it; onItemClick then
		// does nothing.
		mListView.addHeaderView(mainListHeader);
		mListView.setOnItemClickListener(this);
		// MainAdapter is given the same dynamics list NetBack fills, plus this fragment.
		adapter = new MainAdapter(dynamics, this);
		mListView.setAdapter(adapter);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initHeader(View headerView) {
		bg = (SimpleDraweeView) headerView.findViewById(R.id.main_bg);
		pic = (SimpleDraweeView) headerView.findViewById(R.id.main_baby_icon);
		pic.setOnClickListener(this);
		name = (TextView) headerView.findViewById(R.id.main_baby_name);
		share = headerView.findViewById(R.id.main_share);
		View photo = headerView.findViewById(R.id.main_photo);
		View record = headerView.findViewById(R.id.main_record);
		View event = headerView.findViewById(R.id.main_event);
		View remind = headerView.findViewById(R.id.main_remind);
		photo.setOnClickListener(this);
		record.setOnClickListener(this);
		event.setOnClickListener(this);
		remind.setOnClickListener(this);
	}

	private void initHeaderData() {
		bg.setImageURI(Uri.parse(baby.baby_bgpic));
		pic.setImageURI(Uri.parse(baby.baby_headpic));
		String nameStr = getString(R.string.main_name_text, baby.baby_name, baby.age);
		name.setText(nameStr);
		// 1 shows the boy icon and 2 the girl icon; any other value leaves whatever icon was set
		// before.
		if (baby.baby_sex == 1)
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.boy, 0);
		else if (baby.baby_sex == 2)
			name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.girl, 0);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again, baby and list are reloaded.
		if (!hidden)
			initData();
	}

	@Override
	public void initData() {
		isReload = true;
		// Opened here, before loading, because NetBack needs it when the reply arrives.
		sharedPreferences = getActivity().getSharedPreferences("baby_time", Context.MODE_PRIVATE);
		// Re-read every time so a baby switched in MainActivity shows here; unlike loading, the
		// header and share steps below use baby without a null check.
		baby = ((MainActivity) getActivity()).baby;
		((MainActivity) getActivity()).upDateMessage();
		initHeaderData();
		// Resetting to 0 makes NetBack clear the list and re-add the add entry.
		page = 0;
		loading(page, true);
		sharePowerManager.start(baby.id);
		sharePowerManager.setInfo(baby.baby_name, baby.baby_headpic);
	}

	/**
	 * The page argument only goes into the request; both isMain branches send the same request.
	 */
	private void loading(int page, boolean isMain) {
		if (baby != null) {
			String url = "http://203.0.113.1/Baby/babyGrowData";
			HashMap<String, String> param = new HashMap<>();
			param.put("token", User.getInstance().getToken());
			param.put("bid", "" + baby.id);
			param.put("page", "" + page);
			OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
			// One NetBack is built on first use and reused for every list request.
			if (netWorkBack == null)
				netWorkBack = new NetBack();
			if (isMain)
				okHttpClientManager.request(url, netWorkBack, param);
			else
				okHttpClientManager.request(url, netWorkBack, param);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dynamic dynamic = (Dynamic) parent.getItemAtPosition(position);
		if (dynamic != null) {
			// The add entry opens ImportPhotoActivity for the baby; any other entry opens its
			// details with the entry id and baby id.
			if (dynamic.getDtype() != Dynamic.DTYPE.ADD) {
				Bundle bundle = new Bundle();
				bundle.putLong("id", dynamic.getId());
				bundle.putInt("bid", baby.id);
				((MainActivity) getActivity()).dynamicDetails(bundle);
			} else {
				// 补上以往记录
				Intent intent = new Intent(context, ImportPhotoActivity.class);
				intent.putExtra("id", baby.id);
				startActivityForResult(intent, IMPORT_PHOTO);
			}
		}
	}

	@Override
	public void onTouch() {
		// Closes the comment bar: blocks focus again, hides the bar, brings back the navigation
		// bar, and hides the keyboard only when the window's soft-input state is unspecified.
		commentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (commentView.getVisibility() != View.GONE)
			commentView.setVisibility(View.GONE);
		commentEdit.clearFocus();
		navigationBar.show();
		if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void showMessageBar(boolean isShow) {
		if (isShow)
			message.setImageResource(R.mipmap.message_unread);
		else
			message.setImageResource(R.mipmap.message_read);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity mainActivity= (MainActivity) getActivity();
		// MainActivity's isRefresh flag is used once: it triggers a reload and is then cleared.
		if (mainActivity.isRefresh) {
			initData();
			mainActivity.isRefresh= false;
		}
		// MediaManager is resumed, paused and released with this fragment's lifecycle.
		MediaManager.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MediaManager.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
			case R.id.main_baby_icon:
				Intent intent = new Intent(v.getContext(), EditBabyActivity.class);
				intent.putExtra("bid", baby.id);
				startActivityForResult(intent, EDIT_BABY);
				break;
			case R.id.main_photo:
				activity.lookPhotos();
				break;
			case R.id.main_record:
				activity.growthChart();
				break;
			case R.id.main_event:
				activity.jumpToEvent();
				break;
			case R.id.main_remind:
				activity.chine();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		if ((req == EDIT_BABY || req == 80) && res == Activity.RESULT_OK) {
			((MainActivity) getActivity()).initData(this);
		}
		if ((req == IMPORT_PHOTO || req == MainAdapter.EDIT_DYNAMIC) && res == Activity.RESULT_OK) {
			initData();
		}
	}

	@Override
	public void result() {
		MainActivity activity = (MainActivity) getActivity();
		// With no babies, or a current baby whose id is -1, MainActivity handles the result;
		// otherwise this list reloads.
		if (activity.babies.size() == 0 || activity.baby.id == -1) {
			activity.result();
		} else {
			initData();
		}
	}

	private class NetBack implements NetWorkBack {
		private SimpleDateFormat addTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		/**
		 * These formats go to Util.getItemDynamicFromJSON; babyTime gives today's yyyy-MM-dd key,
		 * and createMonth prints the month number followed by the localized month word.
		 */
		private SimpleDateFormat createYear = new SimpleDateFormat("dd", Locale.getDefault());
		private SimpleDateFormat babyTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat createMonth = new SimpleDateFormat(
				"M" + MainFragment.this.getString(R.string.system_month), Locale.getDefault());

		@Override
		public void onError(String error) {
			Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
			// A failed refresh just stops the spinner; a failed load-more also rolls page back by
			// one.
			if (page == 0)
				mSwipeRefreshHelper.refreshComplete();
			else {
				page--;
				mSwipeRefreshHelper.loadMoreComplete(true);
			}
		}

		@Override
		public void onResponse(String t) {
			// Cleared before parsing, so on page 0 the reply replaces the list, while later pages
			// append.
			if (page == 0)
				dynamics.clear();
			JSONObject jsonObject = JSON.parseObject(t);
			int state = jsonObject.getIntValue("state");
			// State 3 opens WelcomeActivity with CLEAR_TOP and leaves the list and the refresh
			// indicator as they are.
			if (state == 3) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (state == 1) {
					synchronized (object) {
						JSONArray datas = jsonObject.getJSONArray("data");
						for (int i = 0; i < datas.size(); i++) {
							JSONObject data = datas.getJSONObject(i);
							ItemDynamic itemDynamic = Util.getItemDynamicFromJSON(data, createYear, createMonth, addTimeFormat);
							// Entries that Util cannot convert come back null and are skipped.
							if (itemDynamic != null)
								dynamics.add(itemDynamic);
						}
					}
				} else {
					// Any state other than 1 or 3 shows the server message and turns off further
					// load-more.
					Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					mSwipeRefreshHelper.setNoMoreData();
				}
				String time = sharedPreferences.getString("time", "");
				boolean isShow = sharedPreferences.getBoolean("isShow", true);
				String onTime = babyTime.format(new Date());
				AddDynamic addDynamic = new AddDynamic(getString(R.string.dynamic_today), baby.age, getString(R.string.dynamic_add_text));
				if (page == 0) {
					// The add entry goes in when the saved day differs from today's string or
					// isShow is true, and today's string is then saved with isShow true.
					if (!onTime.equals(time) || isShow) {
						// Both branches leave the add entry at index 0; add(0, ...) and add(...)
						// match on an empty list.
						if (dynamics.size() > 0)
							dynamics.add(0, addDynamic);
						else
							dynamics.add(addDynamic);
						sharedPreferences.edit().putBoolean("isShow", true).putString("time", onTime).apply();
					}
					mSwipeRefreshHelper.refreshComplete();
				} else
					mSwipeRefreshHelper.loadMoreComplete(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles clicks for one entry's comments: a click on any view other than the OK button opens
	 * the bar, and OK posts the text for itemDynamic.
	 */
	public class CommentPresenter implements View.OnClickListener {
		private CommentAdapter commentAdapter;
		private ItemDynamic itemDynamic;

		public CommentPresenter(CommentAdapter commentAdapter, ItemDynamic itemDynamic) {
			this.commentAdapter = commentAdapter;
			this.itemDynamic = itemDynamic;
		}

		@Override
		public void onClick(View v) {
			// Rebinds the shared OK button to this presenter, so OK always posts to the entry
			// whose presenter handled the latest click.
			commentOK.setOnClickListener(this);
			if (v.getId() == R.id.main_comment_ok) {
				String text = commentEdit.getText().toString();
				// Blank or whitespace-only text is rejected with an error on the box and nothing
				// is sent.
				if (text.trim().isEmpty())
					commentEdit.setError(commentEdit.getContext().getString(R.string.system_str_null));
				else {
					HashMap<String, String> param = new HashMap<>();
					param.put("token", User.getInstance().getToken());
					param.put("com_title", text);
					param.put("bid", "" + baby.id);
					// cid carries the entry's id, which the server returns with the new comment.
					param.put("cid", "" + itemDynamic.getId());
					OkHttpClientManager.getInstance().request("http://203.0.113.1/Baby/comMent", new NetWorkBack() {
						@Override
						public void onError(String error) {
							Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String t) {
							JSONObject json = JSON.parseObject(t);
							if (json.getIntValue("state") == 1) {
								synchronized (object) {
									JSONObject data = json.getJSONObject("data");
									long id = data.getLongValue("cid");
									String text = data.getString("com_title");
									String userName = data.getString("relate");
									Comment comment = new Comment(id, userName, text);
									// The new comment goes first, and the bar is closed before the
									// list is redrawn.
									commentAdapter.add(comment, 0);
									onTouch();
									commentAdapter.notifyDataSetChanged();
								}
							} else
								Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}, param);
				}
			} else {
				// Opening the bar: hides the navigation bar, clears old text, lets the box take
				// focus, shows it and toggles the keyboard.
				navigationBar.dismiss();
				commentEdit.setText("");
				commentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				commentView.setVisibility(View.VISIBLE);
				commentEdit.requestFocus();
				commentEdit.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
