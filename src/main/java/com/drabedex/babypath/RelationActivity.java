/*
 * Lets the user pick a relation to the baby. The local "other" entry is shown at once, then the
 * server's list is fetched and inserted ahead of it. Picking a fetched relation returns its name
 * and id. Picking "other" opens EditName2Activity and returns the typed name with id 0. The
 * title-bar back button closes the screen without setting a result.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drabedex.babypath.entity.Relation;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.util.List;

/**
 * 添加宝宝时选择与宝宝的关系, 最后一项 "其他" 自己填写 (relationId 为 0)
 */
public class RelationActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for EditName2Activity, matched again in onActivityResult.
     */
    private static final int EDIT_NAME = 0x110;
    private ArrayAdapter<Relation> adapter;
    /**
     * Sentinel compared by reference, so a fetched relation with the same name is never taken for
     * it.
     */
    private Relation other;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_relation;
    }

    @Override
    protected void getViews() {
        findViewById(R.id.system_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.system_title)).setText(R.string.relatves_title1);
        ListView listView = (ListView) findViewById(R.id.view1);
        listView.setOnItemClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
        other = new Relation();
        other.re_name = getString(R.string.addbaby_ohter);
        // Added before the request, so the list holds at least this entry even if the request
        // fails.
        adapter.add(other);
        String url = "http://203.0.113.10/Index/relaTive";
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                // On failure the list keeps only "other", which still works through the name
                // editor.
                Toast.makeText(RelationActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // fastjson maps each element of the JSON array onto a Relation by field name.
                List<Relation> relations = JSON.parseArray(response, Relation.class);
                // "其他" 保持在最后
                adapter.remove(other);
                // For example [other] becomes [] after the remove, then [A, B], then [A, B, other]
                // after the add below.
                adapter.addAll(relations);
                adapter.add(other);
            }
        }, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Relation relation = adapter.getItem(position);
        // Reference equality against the sentinel created in initOther.
        if (relation == other) {
            startActivityForResult(new Intent(this, EditName2Activity.class), EDIT_NAME);
        } else {
            back(relation.re_name, relation.id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or missing data leaves this screen open so the user can choose again.
        if (requestCode == EDIT_NAME && resultCode == RESULT_OK && data != null) {
            back(data.getStringExtra("name"), 0);
        }
    }

    /**
     * Both extras are always set; a relationId of 0 marks a name the user typed.
     */
    private void back(String relationName, int relationId) {
        Intent intent = new Intent();
        intent.putExtra("relationName", relationName);
        intent.putExtra("relationId", relationId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only system_back is registered with this listener, so any click here closes the screen
        // without a result.
        finish();
    }
}
