/*
 * Collects the details of a baby who is already born (name, height, weight, birth date and
 * relation) and submits them through the hosting AddBabyActivity. The date label, relation button
 * and radio group share one AddBabyRelation listener built over the arguments bundle. A relation
 * picked on another screen comes back through onActivityResult. onClick validates the fields in
 * order, copies them into the same bundle and then calls the activity's add.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.AddBabyActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.operation.AddBabyRelation;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.Util;

/**
 * 添加宝宝已出生。
 */
public class AddBaby1Fragment extends BaseSupportUMengFragment implements View.OnClickListener{
    private TextView relation,date;
    private RadioGroup radioGroup;
    private EditText name,stature,weight;
    /**
     * Arguments bundle, also handed to AddBabyRelation. Its relationId entry gates submission, and
     * it receives the validated form values.
     */
    private Bundle bundle;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View convertView=inflater.inflate(R.layout.fragment_addbaby1,container,false);
        relation= (TextView) convertView.findViewById(R.id.button3);
        View view=convertView.findViewById(R.id.view1);
        date= (TextView) convertView.findViewById(R.id.view2);
        radioGroup= (RadioGroup) convertView.findViewById(R.id.other_1);
        name= (EditText) convertView.findViewById(R.id.textV1);
        stature= (EditText) convertView.findViewById(R.id.textV2);
        weight= (EditText) convertView.findViewById(R.id.textV3);
        bundle=getArguments();
        convertView.findViewById(R.id.view3).setOnClickListener(this);
        // The final true is the only difference from the unborn-baby form, which passes false
        // here.
        AddBabyRelation addbabyRelation=new AddBabyRelation(bundle,date,this,relation,true);
        view.setOnClickListener(addbabyRelation);
        relation.setOnClickListener(addbabyRelation);
        radioGroup.setOnCheckedChangeListener(addbabyRelation);
        return convertView;
    }

    @Override
    public void initData(){
    }
    @Override
    public void onClick(View v) {
        String name_s= name.getText().toString();
        // A name of only whitespace counts as empty. The field gets focus and an inline error
        // instead of a toast.
        if(name_s.trim().isEmpty()){
            setError(name,getString(R.string.system_str_null));
            return;
        }
        // Each check returns early when Util.isIntInfo returns false for that field, so stature is
        // checked against 250 before weight is checked against 100.
        if(!Util.isIntInfo(stature,250)){return;}
        if(!Util.isIntInfo(weight,100)){return;}
        String stature_s=stature.getText().toString();//身高
        String weight_s=weight.getText().toString();//体重
        String date_s=date.getText().toString();//出生日期
        if(date_s.trim().isEmpty()){
            Toast.makeText(context,R.string.addbaby_date_null,Toast.LENGTH_SHORT).show();
            return;
        }
        // relationId stays null until a relation id is stored in the bundle, as onActivityResult
        // does.
        if(bundle.getString("relationId")==null){
            Toast.makeText(context,R.string.addbaby_relation_null,Toast.LENGTH_SHORT).show();
            return;
        }
        // Taps on this view are ignored from here on, so add cannot be reached twice from it.
        v.setClickable(false);
        bundle.putString("nameStr",name_s);
        bundle.putString("statureStr",stature_s);
        bundle.putString("weightStr",weight_s);
        bundle.putString("dateStr",date_s);
        ((AddBabyActivity)getActivity()).add(v);
    }

    /**
     * 设置错误信息，并获取焦点
     */
    private void setError(EditText editText, String errorStr){
        // Focusability is forced on first because requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setError(errorStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==AddBabyActivity.REQUEST_RELATION&&resultCode==Activity.RESULT_OK&&data!=null){
            String relationName=data.getStringExtra("relationName");
            // A missing extra becomes 0 and is stored as the string "0", which still passes the
            // null check in onClick.
            int relationId=data.getIntExtra("relationId",0);
            bundle.putString("relationId",relationId+"");
            bundle.putString("relationName",relationName);
            // Unchecks the radio buttons so that the chosen relation button is the only one styled
            // as selected.
            radioGroup.clearCheck();
            relation.setText(relationName);
            relation.setTextColor(Color.WHITE);
            relation.setBackgroundResource(R.drawable.addbaby_radio_selected);
        }
    }
}
