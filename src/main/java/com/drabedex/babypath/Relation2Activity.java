/*
 * Shows a list of relations fetched from the server and opens an invitation dialog when a row is
 * tapped. initOther passes the bid, title and icon from the "data" bundle to the dialog, then
 * requests the list. The reply is parsed as a JSON array of Relation objects and appended to the
 * adapter. Every row opens the same prepared dialog; the tapped position is not passed to it.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drabedex.babypath.dialog.InvitationDialog;
import com.drabedex.babypath.entity.Relation;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.List;

public class Relation2Activity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ArrayAdapter<Relation> adapter;
    private InvitationDialog dialog;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_relation;
    }

    @Override
    protected void getViews() {
        TextView cancel = (TextView) findViewById(R.id.system_back);
        assert cancel != null;
        // Clearing the drawables removes the back icon, so the view reads as plain Cancel text.
        cancel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.system_title);
        assert titleText != null;
        titleText.setText(R.string.relatves_title1);
        ListView listView = (ListView) findViewById(R.id.view1);
        assert listView != null;
        listView.setOnItemClickListener(this);
        // ArrayAdapter shows each Relation in a single-line row using its toString.
        adapter = new ArrayAdapter<Relation>(this, android.R.layout.simple_dropdown_item_1line);
        listView.setAdapter(adapter);
        dialog = new InvitationDialog(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // Missing entries fall back to -1 and empty strings, but the bundle itself must be
        // present.
        int bid = bundle.getInt("bid", -1);
        String title = bundle.getString("title", "");
        String icon = bundle.getString("icon", "");
        dialog.setBid(bid).setTitle(title).setIcon(icon);
        String url = "http://203.0.113.1/Index/relaTive";
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String request) {
                Toast.makeText(Relation2Activity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                List<Relation> relations = JSON.parseArray(response, Relation.class);
                // addAll appends to whatever the adapter already holds.
                adapter.addAll(relations);
                adapter.notifyDataSetChanged();
            }
        }, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The cancel view is the only one registered here, so any click closes the screen.
        finish();
    }
}
