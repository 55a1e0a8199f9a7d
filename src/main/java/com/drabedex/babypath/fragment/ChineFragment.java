/*
 * Shows a list of Chine records for the baby currently held by MainActivity, loaded from a server.
 * initView builds the title bar and binds the list view to an adapter over the shared chines list,
 * and initData later fills that list from the response and refreshes the adapter. A state of 3
 * sends the user back to WelcomeActivity, and any other non-success state shows the server's
 * message. Data is fetched again each time the fragment is unhidden, and tapping a row hands that
 * item to MainActivity.chineDetail.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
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
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.ChineAdapter;
import com.drabedex.babypath.entity.Chine;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ChineFragment extends BaseSupportUMengFragment implements AdapterView.OnItemClickListener{


    /**
     * The adapter holds this same list instance, so updates must change it in place; assigning a
     * new list here would leave the adapter showing stale rows.
     */
    private ArrayList<Chine> chines = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        isVisible=true;
        View view = inflater.inflate(R.layout.fragment_chine, container, false);
        view.findViewById(R.id.system_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView)view.findViewById(R.id.system_title)).setText(R.string.main_remind);
        ListView listView = (ListView) view.findViewById(R.id.view1);
        listView.setOnItemClickListener(this);
        adapter = new ChineAdapter(chines);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible again, so hiding it sends no request.
        if(!hidden){
            initData();
        }
    }

    @Override
    public void initData() {
        String url = "http://203.0.113.10/Baby/vacCine";
        HashMap<String,String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        // The host must be MainActivity with a baby set, otherwise the cast or field access fails;
        // the id goes out as a string, e.g. 7 becomes "7".
        param.put("bid",""+((MainActivity) getActivity()).baby.id);
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(context,R.string.system_network_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                JSONObject jo = JSON.parseObject(response);
                // A missing "state" key reads as 0 and falls into the default branch.
                int state = jo.getIntValue("state");
                switch (state) {
                    case 1:
                        // Clearing first makes a repeat load replace the rows instead of appending
                        // duplicates.
                        chines.clear();
                        chines.addAll(JSON.parseArray(jo.getString("data"),Chine.class));
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // session no longer valid: return to the welcome screen
                        Intent intent = new Intent(context, WelcomeActivity.class);
                        // If WelcomeActivity is already in the task, the activities above it are
                        // finished rather than stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(context,jo.getString("message"),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, param);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on ChineAdapter returning Chine objects from getItem.
        Chine item = (Chine) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        ((MainActivity) getActivity()).chineDetail(bundle);
    }
}
