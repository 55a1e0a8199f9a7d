/*
 * Lists a baby's growth records page by page, with pull-to-refresh and load-more. The page field
 * is shared state: a refresh calls initData, which resets page to 0, while load-more increments
 * page; both then call loading, which requests that page. The response handler clears the list
 * only for page 0, appends parsed RecordDynamic items, and notifies the adapter, which shares the
 * datas list. A failed later page rolls page back. Taps open item details through MainActivity,
 * and an OK result for request 81 reloads from the first page.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.GrowthListAdapter;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainFrameLayout;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 宝宝详情——[成长]——列表
 */

public class GrowthListFragment extends BaseSupportUMengFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 数据适配器
     */
    private BaseAdapter adapter;
    /**
     * 数据源
     */
    private ArrayList<RecordDynamic> datas = new ArrayList<>();
    /**
     * 下拉刷新与加载更多
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * 当前页面
     */
    private int page = 0;

    /**
     * Set in initData from MainActivity and read by loading and onItemClick, so initData must run
     * before either.
     */
    public int bid;
    /**
     * 锁
     */
    private final Object object = new Object();
    /**
     * 格式化Date
     */
    private SimpleDateFormat addTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * 创建年
     */
    private SimpleDateFormat createYear = new SimpleDateFormat("yy", Locale.getDefault());
    /**
     * 创建月
     */
    private SimpleDateFormat createMonth;
    /**
     * Bound to the thread that constructs the fragment; it posts the delayed refresh.
     */
    private Handler handler = new Handler();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_growth_list, container, false);
        TouchMainFrameLayout frameLayout = (TouchMainFrameLayout) v.findViewById(R.id.view1);

        ((TextView) frameLayout.findViewById(R.id.system_title)).setText(R.string.chart_title1);
        frameLayout.findViewById(R.id.system_back).setOnClickListener(this);
        addMenu(frameLayout);

        TouchMainSwipeRefreshLayout mPtrClassicFrameLayout = (TouchMainSwipeRefreshLayout) v.findViewById(R.id.view2);
        mPtrClassicFrameLayout.setColorSchemeColors(Color.BLUE);

        mSwipeRefreshHelper = new SwipeRefreshHelper(mPtrClassicFrameLayout);
        mSwipeRefreshHelper.setLoadMoreEnable(true);
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Moves to the next page before requesting it; onError moves it back if the
                // request fails.
                page++;
                loading();
            }
        });
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                // Waits 1.2 s before reloading. The isAdded check skips the reload if the fragment
                // has been detached in the meantime, since getActivity would then be null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) initData();
                    }
                }, 1200);
            }
        });
        // Built here rather than at the field because getString needs the fragment to be attached.
        createMonth = new SimpleDateFormat("M" + getString(R.string.system_month), Locale.getDefault());

        ListView listView = (ListView) v.findViewById(R.id.view3);
        listView.setOnItemClickListener(this);
        // The adapter holds the same datas list, so adding to or clearing datas plus
        // notifyDataSetChanged updates the ListView.
        adapter = new GrowthListAdapter(datas, this);
        listView.setAdapter(adapter);

        mSwipeRefreshHelper.autoRefresh();
        return v;
    }

    private void addMenu(TouchMainFrameLayout frameLayout) {
        ImageButton button = new ImageButton(context);
        button.setId(R.id.system_button);
        frameLayout.addView(button, 2);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Mirrors the chart screen's button, so the same control toggles back to the chart.
        params.gravity = Gravity.RIGHT;
        int padding = Util.dip2px(context, 10);
        params.setMargins(0, 0, padding, Util.dip2px(context, 1));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundResource(R.drawable.titlebar_back);
        button.setImageResource(R.mipmap.replace);
        button.setOnClickListener(this);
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
        // Restarting at page 0 makes the response handler replace the list instead of appending to
        // it.
        page = 0;
        bid = ((MainActivity) getActivity()).baby.id;
        loading();
    }

    private void loading() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", User.getInstance().getToken());
        map.put("bid", bid + "");
        map.put("bigs", "2");
        map.put("page", page + "");
        String url = "http://203.0.113.10/Baby/babyGrowData";
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                // For page 0 only the refresh spinner is stopped. For a later page, page is
                // decremented: if page 3 fails it becomes 2, so the next load-more asks for page 3
                // again.
                if (page == 0) {
                    mSwipeRefreshHelper.refreshComplete();
                } else {
                    page--;
                    mSwipeRefreshHelper.loadMoreComplete(true);
                }
            }

            @Override
            public void onResponse(String t) {
                synchronized (object) {
                    // Ends whichever indicator started this request: refresh for page 0, load-more
                    // for any later page.
                    if (page == 0) {
                        mSwipeRefreshHelper.refreshComplete();
                    } else {
                        mSwipeRefreshHelper.loadMoreComplete(true);
                    }
                    JSONObject jsonObject = JSON.parseObject(t);
                    int state = jsonObject.getIntValue("state");
                    switch (state) {
                        case 1:
                            if (page == 0) {
                                // Only a first-page reply clears the list; later pages append
                                // after the existing items.
                                datas.clear();
                            }
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                ItemDynamic itemDynamic = Util.getItemDynamicFromJSON(object, createYear, createMonth, addTimeFormat);
                                // Null results are skipped. Every non-null item must be a
                                // RecordDynamic, or the cast throws.
                                if (itemDynamic != null) {
                                    datas.add((RecordDynamic) itemDynamic);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        default:
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }, map);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_back) {
            getActivity().onBackPressed();
        } else {
            ((MainActivity) getActivity()).chartORList();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 81 is the request code this fragment checks; only RESULT_OK triggers a full reload from
        // page 0.
        if (requestCode == 81) {
            if (resultCode == Activity.RESULT_OK) {
                initData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped item from the adapter and passes its id and the current bid on to
        // MainActivity.
        Dynamic dynamic = (Dynamic) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putLong("id", dynamic.getId());
        bundle.putInt("bid", bid);
        ((MainActivity) getActivity()).dynamicDetails(bundle);
    }
}
