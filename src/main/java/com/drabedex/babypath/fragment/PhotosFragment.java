/*
 * Lists the current baby's album as month entries grouped under year headers in a pinned-section
 * list, and lets the user import photos or open one month. The baby id comes from the host
 * MainActivity, so the fragment works only inside it. Loads start from the auto-refresh, from
 * pull-to-refresh after a 1.2-second delay, from becoming visible, and from a successful return
 * from the import screen. Each load sends one request, and its response replaces the whole list. A
 * tapped month is handed to the host activity to show its photos.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.ImportPhotoActivity;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.PhotosListAdapter;
import com.drabedex.babypath.entity.PhotosItem;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.PinnedSectionListView;
import com.drabedex.babypath.widget.TouchMainFrameLayout;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotosFragment extends BaseSupportUMengFragment implements View.OnClickListener, NetWorkBack, AdapterView.OnItemClickListener {
    /**
     * Request code for the import screen, matched again in onActivityResult.
     */
    private static int IMPORT_PHOTO = 0x60;//导入照片请求码
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private ArrayList<PhotosItem> photosItems = new ArrayList<>();
    private PhotosListAdapter adapter;
    /**
     * Lock held while onResponse rebuilds the list from the response.
     */
    private final Object object = new Object();
    /**
     * Parameter map reused across requests; initData overwrites both keys each time, so the token
     * and baby id are always current.
     */
    private HashMap<String, String> param = new HashMap<>();
    private Handler handler = new Handler();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        TouchMainFrameLayout appbar = (TouchMainFrameLayout) view.findViewById(R.id.view1);
        ((TextView) appbar.findViewById(R.id.system_title)).setText(R.string.main_photo);
        appbar.findViewById(R.id.system_back).setOnClickListener(this);
        // The import button made by Util.addEnt shares this click listener; in onClick, any view
        // other than system_back is treated as import.
        Util.addEnt(appbar, R.string.photos_list_include).setOnClickListener(this);


        TouchMainSwipeRefreshLayout touchMainSwipeRefreshLayout = (TouchMainSwipeRefreshLayout) view.findViewById(R.id.view2);
        touchMainSwipeRefreshLayout.setColorSchemeColors(Color.BLUE); //设置进度动画的颜色
        mSwipeRefreshHelper = new SwipeRefreshHelper(touchMainSwipeRefreshLayout);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                // The reload waits 1200 ms; isAdded is checked because the fragment may be
                // detached before the delay runs out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) initData();
                    }
                }, 1200);
            }
        });

        PinnedSectionListView pinnedSectionListView = (PinnedSectionListView) view.findViewById(R.id.view3);
        pinnedSectionListView.setOnItemClickListener(this);
        adapter = new PhotosListAdapter(photosItems, getActivity());
        pinnedSectionListView.setAdapter(adapter);
        mSwipeRefreshHelper.autoRefresh();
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
        param.put("token", User.getInstance().getToken());
        // The baby id is read from MainActivity on each load, so switching babies there takes
        // effect on the next refresh.
        param.put("bid", "" + ((MainActivity) getActivity()).baby.id);
        String url = "http://203.0.113.10/Baby/babyAlbum";
        OkHttpClientManager.getInstance().request(url, this, param);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_back) {//关闭页面
            getActivity().onBackPressed();
        } else {//导入照片
            Intent intent = new Intent(context, ImportPhotoActivity.class);
            intent.putExtra("id", ((MainActivity) getActivity()).baby.id);
            // Started for a result so that a successful import reloads the album.
            startActivityForResult(intent, IMPORT_PHOTO);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the import request reloads; a cancelled import leaves the list
        // untouched.
        if (requestCode == IMPORT_PHOTO && resultCode == Activity.RESULT_OK) {
            //刷新相册数据
            initData();
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
        // On a network error the old list is kept and only the spinner stops.
        mSwipeRefreshHelper.refreshComplete();
    }

    @Override
    public void onResponse(String t) {
        // The list is cleared before the state is checked, so any state other than 1 leaves it
        // empty.
        photosItems.clear();
        JSONObject jsonObject = JSON.parseObject(t);
        int state = jsonObject.getIntValue("state");
        switch (state) {
            case 1:
                synchronized (object) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element of data is one year whose arr holds that year's months.
                        JSONArray months = jsonArray.getJSONObject(i).getJSONArray("arr");
                        List<PhotosItem> photosItems = JSON.parseArray(months.toJSONString(), PhotosItem.class);
                        // The year comes from the first month and a year header is put in front.
                        // Example: arr with months 3 and 5 of one year gives [header, month 3,
                        // month 5].
                        int year = photosItems.get(0).getYear();
                        photosItems.add(0, new PhotosItem(year));
                        // The local list shadows the field; this.photosItems is the adapter's
                        // backing list.
                        this.photosItems.addAll(photosItems);
                    }
                }
                break;
            case 3:
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        // The adapter is refreshed and the spinner stopped for every state, including the logout
        // redirect.
        adapter.notifyDataSetChanged();
        mSwipeRefreshHelper.refreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked entry's year and month are passed to MainActivity, which opens that month's
        // photos.
        PhotosItem photosItem = (PhotosItem) parent.getItemAtPosition(position);
        ((MainActivity) getActivity()).lookPhotosDetails(photosItem.getYear(), photosItem.getMonth());
    }
}
