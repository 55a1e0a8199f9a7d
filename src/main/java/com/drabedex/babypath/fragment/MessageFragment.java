/*
 * Shows a paged list of the user's notices from the server and opens a notice's detail when a row
 * is tapped. Pull-to-refresh and re-showing the fragment reset the page counter to 0, while
 * load-more increments it first; both paths call upDateMessage. Its callbacks stop the matching
 * spinner and either replace (page 0) or extend the shared messageItems list that backs the
 * adapter. A tap marks the notice id as read for the current phone number in the message table of
 * the host activity's database, hides the row's view1 child, then fetches the notice detail.
 * Depending on the returned state, it opens a text screen, a web page or a dynamic inside the host
 * activity.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.MessageActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WebActivity;
import com.drabedex.babypath.adapters.MessageAdapter;
import com.drabedex.babypath.entity.MessageItem;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;
import com.wangwenhao.tool.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MessageFragment extends BaseSupportUMengFragment implements AdapterView.OnItemClickListener{
    /**
     * Database handle taken from the host MainActivity in initView; both the adapter and
     * onItemClick use it, so the host activity must be a MainActivity.
     */
    private SQLiteDatabase db;
    /**
     * Zero-based page index sent as the p parameter; 0 means a fresh load that clears the list,
     * and higher values append to it.
     */
    private int page = 0;
    private BaseAdapter adapter;
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Backing list handed to MessageAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so the field must keep pointing at the same list.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        view.findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView)view.findViewById(R.id.system_title)).setText(R.string.message_title);

        TouchMainSwipeRefreshLayout mPtrClassicFrameLayout = (TouchMainSwipeRefreshLayout) view.findViewById(R.id.view1);
        mPtrClassicFrameLayout.setColorSchemeColors(Color.BLUE); //设置进度动画的颜色
        mSwipeRefreshHelper = new SwipeRefreshHelper(mPtrClassicFrameLayout);
        mSwipeRefreshHelper.setLoadMoreEnable(true);
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request; onError steps it back, so a failed
                // load-more retries the same page next time.
                page++;
                upDateMessage();
            }
        });
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                initData();
            }
        });



        // Fetched before the adapter is built because MessageAdapter takes the database in its
        // constructor.
        db = ((MainActivity)getActivity()).db;

        ListView mListView = (ListView) view.findViewById(R.id.view2);
        adapter = new MessageAdapter(messageItems,db);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
        mSwipeRefreshHelper.autoRefresh();
        return  view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, page 0 is reloaded so new notices appear.
        if (!hidden){
            initData();
        }
    }

    @Override
    public void initData() {
        page = 0;
        upDateMessage();
    }

    // 更新消息列表
    public void upDateMessage(){
        String url = "http://203.0.113.10/Jpush/userNotices";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("p", page+"");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context,R.string.system_network_error, Toast.LENGTH_SHORT).show();
                // The page value tells which gesture started the request: 0 is a refresh, anything
                // higher is load-more. Example: a failed load of page 2 drops page back to 1, so
                // the next load-more asks for 2 again.
                if (page==0){
                    mSwipeRefreshHelper.refreshComplete();
                }else{
                    page--;
                    mSwipeRefreshHelper.loadMoreComplete(true);
                }
            }

            @Override
            public void onResponse(String t) {
                // The spinner is stopped before parsing, so it also stops when the server answers
                // with a state other than 1.
                if (page==0){
                    mSwipeRefreshHelper.refreshComplete();
                }else{
                    mSwipeRefreshHelper.loadMoreComplete(true);
                }
                JSONObject jsonObject = JSON.parseObject(t);
                if (jsonObject.getIntValue("state") == 1){
                    // Only a page-0 response replaces the list; later pages are appended after the
                    // existing items.
                    if (page==0){
                        messageItems.clear();
                    }
                    // When state is not 1, nothing is parsed and the list and adapter stay as they
                    // were.
                    List<MessageItem> items = JSON.parseArray(jsonObject.getString("data"), MessageItem.class);
                    messageItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }
        },param);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The phone number is the per-user key for read records in the local message table.
        String phone = String.valueOf(User.getInstance().getPhone());
        // The adapter's item id is used as the notice id, both for this lookup and for the detail
        // request in startItem.
        String sql = "select * from message where message_user = ? and message_id = " + id;
        Cursor cursor = db.rawQuery(sql, new String[]{phone});
        // A row is inserted only when none exists, so tapping the same notice again adds no
        // duplicate record.
        if (cursor.getCount() < 1 ){
            String str = "INSERT INTO message (message_id , message_user ) VALUES ( " + id + " , ? )";
            db.execSQL(str, new Object[]{phone});
        }
        cursor.close();
        // Hides the tapped row's view1 child at once, without waiting for a list reload.
        ViewHolder.get(view,R.id.view1).setVisibility(View.GONE);
        startItem(id);

    }
    private void startItem(long id){
        String url = "http://203.0.113.10/Jpush/getMsgDetail";
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+id);
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            // A date formatter is created for each detail request, in the device's default locale.
            private SimpleDateFormat createTime = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                if (jsonObject.getIntValue("state")==1){
                    JSONObject json = jsonObject.getJSONObject("data");
                    int state = json.getIntValue("state");
                    // Case 2 opens a web page, case 3 shows a dynamic in MainActivity, and every
                    // other state falls to the text detail; default is written first, but Java
                    // still matches 2 and 3 before it.
                    switch (state){
                        default:
                            String t1 = json.getString("msgtitle");
                            // cretetime is in seconds and Date wants milliseconds. Example: 86400
                            // becomes 86,400,000 ms, which formats as one day after the epoch.
                            String t2 = createTime.format(new Date(json.getLong("cretetime") * 1000));
                            String t3 = json.getString("msgauthor");
                            String v1 = json.getString("msgdesc");
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("t1",t1);
                            intent.putExtra("t2",t2);
                            intent.putExtra("t3",t3);
                            intent.putExtra("v1",v1);
                            startActivity(intent);
                            break;
                        case 2:
                            String url = json.getString("url");
                            Intent intent2 = new Intent(context, WebActivity.class);
                            intent2.putExtra("url",url);
                            startActivity(intent2);
                            break;
                        case 3:
                            // The dynamic id and baby id are passed in a Bundle under the keys id
                            // and bid for MainActivity.dynamicDetails.
                            long id = json.getLongValue("dtid");
                            int bid = json.getIntValue("bid");
                            Bundle bundle = new Bundle();
                            bundle.putLong("id",id);
                            bundle.putInt("bid",bid);
                            ((MainActivity)getActivity()).dynamicDetails(bundle);
                            break;
                    }
                }else{
                    // Any top-level state other than 1 shows the server's own message text.
                    Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }
        },params);
    }

}
