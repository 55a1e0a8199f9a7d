/*
 * Shows a baby's big events in a two-column staggered grid and lets the user open one or add a new
 * one. Pull-to-refresh resets the shared page counter to 0 and load-more increments it; both then
 * call initData. initData posts the page and the baby id, then rebuilds or extends eventList from
 * the reply, inserting year headers and "add" placeholders. fillGrid wraps eventList in the
 * adapter that each reply refreshes. Adding an event starts PutEventActivity for a result, and a
 * successful result reloads page 0.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.PutEventActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.BigEventAdapter;
import com.drabedex.babypath.adapters.EventLoadingAdapter;
import com.drabedex.babypath.entity.AddDynamic;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.entity.YearDynamic;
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

public class BigEventsFragment extends BaseSupportUMengFragment implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult recognise the reply from PutEventActivity.
     */
    private final int ADD_EVENT = 0X161;
    private SwipeRefreshHelper swipeRefreshHelper;
    /**
     * The single list shared by the adapter, the click handler and the network callback. Grid
     * positions index straight into it, so every change must be followed by
     * adapter.notifyDataSetChanged.
     */
    private ArrayList<Dynamic> eventList;
    private RecyclerAdapterWithHF adapter;
    private RecyclerView mRecyclerView;

    public BigEventsFragment() {
        eventList = new ArrayList<>();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View parent = inflater.inflate(R.layout.fragment_bigevents, container, false);
        TouchMainFrameLayout system = (TouchMainFrameLayout) parent.findViewById(R.id.view3);
        ((TextView) system.findViewById(R.id.system_title)).setText(R.string.put_event_title);
        system.findViewById(R.id.system_back).setOnClickListener(this);
        Util.addEnt(system, R.string.system_add).setOnClickListener(this);
        mRecyclerView = (RecyclerView) parent
                .findViewById(R.id.view2);
        // This must run before autoRefresh below, because the reply handler calls
        // adapter.notifyDataSetChanged and adapter is only assigned in fillGrid.
        fillGrid();
        TouchMainSwipeRefreshLayout mPtrFrame = (TouchMainSwipeRefreshLayout) parent
                .findViewById(R.id.view1);
        //下拉刷新
        mPtrFrame.setColorSchemeColors(Color.BLUE);
        swipeRefreshHelper = new SwipeRefreshHelper(mPtrFrame);
        swipeRefreshHelper.setLoadMoreEnable(true);
        swipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                // A refresh restarts at page 0, which makes the reply handler clear the list
                // instead of appending to it.
                page = 0;
                initData();
            }
        });
        swipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is incremented before the request. onError decrements it again so that
                // a failed page is asked for again on the next load-more.
                page++;
                initData();
            }
        });
        // Triggers the first load through the refresh listener, so the grid is filled as soon as
        // the view is created.
        swipeRefreshHelper.autoRefresh();
        return parent;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The list is reloaded from page 0 each time the fragment becomes visible again.
            page = 0;
            initData();
        }
    }

    /**
     * Shared by the refresh and load-more listeners and both network callbacks. Callbacks read it
     * when the reply arrives to tell a refresh from a load-more.
     */
    private int page = 0;

    @Override
    public void initData() {
        String url = "http://203.0.113.1/Baby/bigEvents";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", User.getInstance().getToken());
        params.put("bigs", "1");
        params.put("page", page + "");
        // Requires the host activity to be MainActivity with a baby set. Otherwise the cast or the
        // field access throws.
        params.put("bid", ((MainActivity) getActivity()).baby.id + "");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {

            private SimpleDateFormat addTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            private SimpleDateFormat createYear = new SimpleDateFormat("yyyy", Locale.getDefault());
            private SimpleDateFormat createMonth = new SimpleDateFormat("yyyy-MM-dd" + getString(R.string.system_month), Locale.getDefault());

            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                if (page == 0) {
                    swipeRefreshHelper.refreshComplete();
                } else {
                    page--;
                    swipeRefreshHelper.loadMoreComplete(true);
                }
            }

            @Override
            public void onResponse(String t) {
                // The spinner or footer is stopped before parsing, so it also stops when the reply
                // reports a failure state.
                if (page == 0) {
                    swipeRefreshHelper.refreshComplete();
                } else {
                    swipeRefreshHelper.loadMoreComplete(true);
                }
                JSONObject jsonObject = JSONObject.parseObject(t);
                if (jsonObject.getIntValue("state") == 1) {
                    if (page == 0)
                        eventList.clear();
                    JSONArray arr = jsonObject.getJSONArray("data");
                    for (int i = 0; i < arr.size(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // Year headers are added only between groups. When the list is empty the
                        // first group gets no header; later groups get one when their year differs
                        // from that of the last entry.
                        if (!eventList.isEmpty()) {
                            String year = obj.getString("year");
                            // The cast relies on the last entry in the list being an ItemDynamic.
                            ItemDynamic dynamic = (ItemDynamic) eventList.get(eventList.size() - 1);
                            if (!dynamic.getYear().equals(year)) {
                                YearDynamic dynamic1 = new YearDynamic(year);
                                eventList.add(dynamic1);
                            }
                        }
                        JSONArray arr1 = obj.getJSONArray("arr");
                        for (int j = 0; j < arr1.size(); j++) {
                            JSONObject itemObj = arr1.getJSONObject(j);
                            // Entries for which the helper returns null are skipped.
                            ItemDynamic dynamic1 = Util.getItemDynamicFromJSON(itemObj, createYear, createMonth, addTimeFormat);
                            if (null != dynamic1)
                                eventList.add(dynamic1);
                        }
                    }
                    // Pads a short first page to four tiles with "add" placeholders, counting only
                    // non-year entries. Example: one event gives ii = 3, so uris[0..2] are
                    // inserted.
                    if (page == 0 && eventList.size() <= 4) {
                        int ii = 4;
                        for (Dynamic dynamic : eventList) {
                            if (dynamic.getDtype() != Dynamic.DTYPE.YEAR) {
                                ii--;
                            }
                        }
                        String[] uris = {"android.resource://com.drabedex.babypath/2130903157",
                                "android.resource://com.drabedex.babypath/2130903156",
                                "android.resource://com.drabedex.babypath/2130903155",
                                "android.resource://com.drabedex.babypath/2130903154",
                        };
                        for (int i = 0; i < ii; i++) {
                            AddDynamic addDynamic = new AddDynamic("", "", uris[i]);
                            if (eventList.isEmpty()) {
                                eventList.add(addDynamic);
                            } else {
                                // Each placeholder goes to the front, so they end up in reverse
                                // order. With ii = 3 the list reads uris[2], uris[1], uris[0],
                                // then the event.
                                eventList.add(0, addDynamic);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (jsonObject.getIntValue("state") == 3) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (page == 0) {
                        // On a failed page 0 the existing list is padded without being cleared.
                        // The index 4 - ii + i takes the last ii URIs. Example: one event gives ii
                        // = 3 and uses uris[1..3].
                        if (eventList.size() <= 4) {
                            int ii = 4;
                            for (Dynamic dynamic : eventList) {
                                if (dynamic.getDtype() != Dynamic.DTYPE.YEAR) {
                                    ii--;
                                }
                            }
                            String[] uris = {"android.resource://com.drabedex.babypath/2130903157",
                                    "android.resource://com.drabedex.babypath/2130903156",
                                    "android.resource://com.drabedex.babypath/2130903155",
                                    "android.resource://com.drabedex.babypath/2130903154",
                            };
                            for (int i = 0; i < ii; i++) {
                                AddDynamic addDynamic = new AddDynamic("", "", uris[4 - ii + i]);
                                if (eventList.isEmpty()) {
                                    eventList.add(addDynamic);
                                } else {
                                    eventList.add(0, addDynamic);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, params);
    }

    public void fillGrid() {
        BigEventAdapter mAdapter = new BigEventAdapter(context, eventList);
        adapter = new EventLoadingAdapter(mAdapter);
        adapter.setOnItemClickListener(new RecyclerAdapterWithHF.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
                // Positions map directly onto eventList, so the wrapping adapter must not shift
                // them.
                Dynamic dynamic = eventList.get(position);
                // Only entries with a positive id open the detail screen. Of the rest, only ADD
                // placeholders react, by starting the add flow.
                if (dynamic.getId() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", dynamic.getId());
                    bundle.putInt("bid", ((MainActivity) getActivity()).baby.id);
                    ((MainActivity) getActivity()).dynamicDetails(bundle);
                } else {
                    if (dynamic.getDtype() == Dynamic.DTYPE.ADD) {
                        addEvent();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Two vertical columns. Tiles of different heights are packed into the shorter column.
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        grid.invalidateSpanAssignments();
        mRecyclerView.setLayoutManager(grid);
    }

    @Override
    public void onClick(View v) {
        // Any click other than back comes from the add button created in initView.
        if (v.getId() == R.id.system_back) {
            getActivity().onBackPressed();
        } else {
            addEvent();
        }
    }

    private void addEvent() {
        Intent intent = new Intent(context, PutEventActivity.class);
        intent.putExtra("bid", ((MainActivity) getActivity()).baby.id);
        startActivityForResult(intent, ADD_EVENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_EVENT) {
            // Only a RESULT_OK reply reloads the list, from page 0. A cancelled add leaves the
            // list as it is.
            if (resultCode == Activity.RESULT_OK) {
                page = 0;
                initData();
            }
        }
    }
}
