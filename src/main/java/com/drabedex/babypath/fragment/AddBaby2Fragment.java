/*
 * Handles the not-yet-born case of adding a baby: only a date and a relation are collected, and
 * the name is fixed to a preset text. It wires the same AddBabyRelation listener as the born form,
 * with false as the last argument. The picked relation comes back in onActivityResult. The form
 * writes into the arguments bundle before calling AddBabyActivity.add.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.AddBabyActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.operation.AddBabyRelation;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;

/**
 * 添加宝宝未出生。
 */
public class AddBaby2Fragment extends BaseSupportUMengFragment implements View.OnClickListener{
    private TextView relation,date;
    private RadioGroup radioGroup;
    private Bundle bundle;
    /**
     * Kept as a field, unlike in the born form, so that onDestroy can detach its listener.
     */
    private View view;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View convertView=inflater.inflate(R.layout.fragment_addbaby2,container,false);
        relation= (TextView) convertView.findViewById(R.id.button3);
        view=convertView.findViewById(R.id.view1);
        date= (TextView) convertView.findViewById(R.id.view2);
        radioGroup= (RadioGroup) convertView.findViewById(R.id.other_1);
        bundle=getArguments();
        convertView.findViewById(R.id.view3).setOnClickListener(this);
        AddBabyRelation addbabyRelation=new AddBabyRelation(bundle,date,this,relation,false);
        view.setOnClickListener(addbabyRelation);
        relation.setOnClickListener(addbabyRelation);
        radioGroup.setOnCheckedChangeListener(addbabyRelation);
        return convertView;
    }


    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        String date_s=date.getText().toString();//出生日期
        if(date_s.trim().isEmpty()){
            Toast.makeText(context,R.string.addbaby_date_null,Toast.LENGTH_SHORT).show();
            return;
        }
        // Submission needs a relationId in the bundle, which onActivityResult stores after a
        // relation is picked.
        if(bundle.getString("relationId")==null){
            Toast.makeText(context,R.string.addbaby_relation_null,Toast.LENGTH_SHORT).show();
            return;
        }
        // There is no name field here, so a fixed text fills nameStr; stature and weight are not
        // written.
        bundle.putString("nameStr","宝宝还未出生");
        bundle.putString("dateStr",date_s);
        ((AddBabyActivity)getActivity()).add(v);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==AddBabyActivity.REQUEST_RELATION&&resultCode==Activity.RESULT_OK&&data!=null){
            String relationName=data.getStringExtra("relationName");
            // A missing extra yields 0, saved as "0", which is enough to pass the check in
            // onClick.
            int relationId=data.getIntExtra("relationId",0);
            bundle.putString("relationId",relationId+"");
            bundle.putString("relationName",relationName);
            radioGroup.clearCheck();
            relation.setText(relationName);
            relation.setTextColor(Color.WHITE);
            relation.setBackgroundResource(R.drawable.addbaby_radio_selected);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the views' references to the shared AddBabyRelation listener, which was given this
        // fragment when it was built.
        relation.setOnClickListener(null);
        radioGroup.setOnCheckedChangeListener(null);
        view.setOnClickListener(null);
    }
}
