/*
 * Lists the babies held by MainActivity and lets the user pick one as current or open its editor.
 * The adapter reads the activity's own babies list object rather than a separate list. A reload
 * goes through MainActivity.initData, passing this fragment as the DataResult, and result either
 * hands control back to the activity when no usable baby remains or refreshes the list.
 * ItemViewClick opens EditBabyActivity for one baby, and a successful return from it triggers
 * another reload.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.babypath.EditBabyActivity;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.adapters.SelectBabyAdapter;
import com.drabedex.babypath.entity.Baby;
import com.drabedex.babypath.entity.DataResult;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;

import java.util.ArrayList;

public class SelectBabyFragment extends BaseSupportUMengFragment implements AdapterView.OnItemClickListener, DataResult, View.OnClickListener {
	/**
	 * Request code used when starting EditBabyActivity and matched in onActivityResult.
	 */
	private static final int ITEM_EDIT_BABY = 5;
	private ArrayList<Baby> babies;
	private SelectBabyAdapter adapter;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		isVisible = true;
		View view = inflater.inflate(R.layout.fragment_select_baby, container, false);
		TextView systemTitle = (TextView) view.findViewById(R.id.system_title);
		systemTitle.setText(R.string.select_baby_title);
		view.findViewById(R.id.system_back).setOnClickListener(this);
		ListView list = (ListView) view.findViewById(R.id.view1);
		list.setOnItemClickListener(this);
		// Holds the activity's list reference rather than a copy, so the adapter shows whatever
		// that list contains when notified.
		babies = ((MainActivity) getActivity()).babies;
		adapter = new SelectBabyAdapter(babies, this);
		list.setAdapter(adapter);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads every time the fragment is shown again after being hidden.
		if (!hidden) {
			initData();
		}
	}

	/**
	 * 刷新宝宝列表
	 */
	@Override
	public void initData() {
		((MainActivity) getActivity()).initData(this);
	}

	/**
	 * 返回
	 */
	@Override
	public void onClick(View v) {
		getActivity().onBackPressed();
	}

	/**
	 * 选择当前宝宝
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Baby baby = (Baby) parent.getItemAtPosition(position);
		// Only babies whose sex value is 1 or 2 can be chosen; a tap on any other entry does
		// nothing.
		if ((baby.baby_sex == 2) || (baby.baby_sex == 1)) {
			MainActivity activity = ((MainActivity) getActivity());
			activity.baby = baby;
			activity.result();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ITEM_EDIT_BABY && resultCode == Activity.RESULT_OK) {
			// 编辑完成后重新加载宝宝数据
			((MainActivity) getActivity()).initData(this);
		}
	}

	@Override
	public void result() {
		// With an empty list or a current baby whose id is -1, the activity's result is invoked
		// instead of refreshing the list.
		if (babies.size() == 0 || ((MainActivity) getActivity()).baby.id == -1) {
			((MainActivity) getActivity()).result();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public class ItemViewClick implements View.OnClickListener {
		private Baby baby;

		public ItemViewClick(Baby baby) {
			this.baby = baby;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), EditBabyActivity.class);
			// The baby id is passed under "bid" so the editor knows which record to open.
			intent.putExtra("bid", baby.id);
			startActivityForResult(intent, ITEM_EDIT_BABY);
		}
	}
}
