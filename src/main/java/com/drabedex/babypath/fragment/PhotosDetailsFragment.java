/*
 * Shows one month of a baby's photos as a four-column grid grouped under day headers, and opens a
 * gallery at the tapped photo. Each initData reads the baby id, year and month from the fragment
 * arguments and resets page to 0; load-more increments page. Both paths call loadingData, and the
 * fragment itself receives the network callbacks. onResponse adds a header item (type 10) whenever
 * a photo's date differs from the last item's date, followed by a photo item (type 11).
 * photosItems keeps only the photo URLs, in the same order, for the gallery.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.drabedex.babypath.PhotoGalleryActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.PhotosDetailsAdapter;
import com.drabedex.babypath.entity.PhotosDetailsItem;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotosDetailsFragment extends BaseSupportUMengFragment implements NetWorkBack{
    /**
     * Baby id, year and month are copied from the arguments in initData and sent with every page
     * request.
     */
    private int bid;
    /**
     * Mixed list of header items (type 10) and photo items (type 11) in display order; the adapter
     * reads it directly.
     */
    private ArrayList<PhotosDetailsItem> photosDetailsItems = new ArrayList<>();
    /**
     * Photo URLs only; its indices skip headers, so they differ from positions in
     * photosDetailsItems.
     */
    private ArrayList<String> photosItems = new ArrayList<>();

    private SwipeRefreshHelper swipeRefreshHelper;
    private RecyclerAdapterWithHF mAdapter;
    private int year;
    private int month;
    private TextView title;
    private int page = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_photos_details, container, false);
        view.findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        title = ((TextView)view.findViewById(R.id.system_title));

        TouchMainSwipeRefreshLayout mPtrClassicFrameLayout = (TouchMainSwipeRefreshLayout) view.findViewById(R.id.view1);
        mPtrClassicFrameLayout.setColorSchemeColors(Color.BLUE); //设置进度动画的颜色
        swipeRefreshHelper = new SwipeRefreshHelper(mPtrClassicFrameLayout);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.view2);
        PhotosDetailsAdapter adapter = new PhotosDetailsAdapter(photosDetailsItems);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        mAdapter.setOnItemClickListener(new RecyclerAdapterWithHF.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
                int type = adapter.getItemViewType(position);
                // Only photo cells open the gallery; taps on date headers are ignored.
                if (type == 11){
                    PhotosDetailsItem item = photosDetailsItems.get(position);
                    // The gallery page is the photo's index in photosItems, not the adapter
                    // position, because headers take positions too. Example: with [header, A, B,
                    // header, C], tapping C at position 4 matches index 2. Stays -1 if no URL
                    // matches.
                    int page = -1;
                    for (int i=0;i<photosItems.size();i++){
                        if (item.getPic().equals(photosItems.get(i))){
                            page = i;
                            break;
                        }
                    }
                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    intent.putStringArrayListExtra("uris",photosItems);
                    intent.putExtra("page",page);
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        final GridLayoutManager manager = new GridLayoutManager(context, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);

                // Date headers and the load-more footer take all 4 columns so they sit on their
                // own row; photo cells take 1, giving four per row.
                if (type == 10 || type == RecyclerAdapterWithHF.TYPE_FOOTER)
                    return 4;
                else return 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);

        swipeRefreshHelper.setLoadMoreEnable(true);

        swipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                initData();
            }
        });
        swipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before loading; onError steps it back if the request fails.
                page++;
                loadingData();
            }
        });
        swipeRefreshHelper.autoRefresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            initData();
        }
    }

    @Override
    public void initData() {
        page = 0;
        Bundle bundle = getArguments();
        // The arguments are read on every refresh and must contain id, year and month; a missing
        // key reads as 0.
        bid = bundle.getInt("id");
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        // The title is filled from the year and month through a formatted string resource.
        title.setText(getString(R.string.photos_grid_title,year,month));
        loadingData();
    }

    private void loadingData(){
        String url = "http://203.0.113.10/Baby/babyPhono";
        HashMap<String,String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("bid", "" + bid);
        param.put("year",""+year);
        param.put("month",""+month);
        // The page sent here is the same counter that onResponse and onError test to tell a
        // refresh from a load-more.
        param.put("page",""+page);
        OkHttpClientManager.getInstance().request(url,this,param);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context,R.string.system_network_error, Toast.LENGTH_SHORT).show();
        // A failure on page 0 just stops the refresh spinner; a failed later page is stepped back
        // so the same page is requested again.
        if (page==0){
            swipeRefreshHelper.refreshComplete();
        }else{
            page--;
            swipeRefreshHelper.loadMoreComplete(true);
        }
    }

    @Override
    public void onResponse(String t) {


        // The matching spinner stops before parsing, whatever state the server returns.
        if (page==0){
            swipeRefreshHelper.refreshComplete();
        }else{
            swipeRefreshHelper.loadMoreComplete(true);
        }
        JSONObject jsonObject = JSON.parseObject(t);
        int state = jsonObject.getIntValue("state");
        if (state == 1){
            JSONArray datas = jsonObject.getJSONArray("data");
            // Both lists are cleared together on page 0 so their order stays aligned.
            if (page==0){
                photosDetailsItems.clear();
                photosItems.clear();
            }
            for (int i=0;i<datas.size();i++){
                JSONObject data = datas.getJSONObject(i);
                int year = data.getIntValue("year");
                int month = data.getIntValue("month");
                int day = data.getIntValue("day");
                // The formatted date is both the header text and the key compared against the
                // previous item.
                String date = getString(R.string.photos_grid_time,year,month,day);

                // 日期变化时插入一个日期标题项
                if (photosDetailsItems.isEmpty() || !(photosDetailsItems.get(photosDetailsItems.size()-1).getDate().equals(date))){
                    PhotosDetailsItem photosDetailsItem = new PhotosDetailsItem(10,date, date);
                    photosDetailsItems.add(photosDetailsItem);
                }

                // The full image URL is built from the server's file name and stored both in the
                // grid item and in the gallery list.
                String url = "http://203.0.113.10/upload/images/babyphoto/" + data.getString("pname");
                PhotosDetailsItem photosDetailsItem = new PhotosDetailsItem(11, url, date);
                photosDetailsItems.add(photosDetailsItem);
                photosItems.add(url);
            }

            // The header/footer wrapper is notified, not the inner adapter.
            mAdapter.notifyDataSetChangedHF();
        }else if (state == 3){
            Intent intent = new Intent(context,WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
        }

    }


}
