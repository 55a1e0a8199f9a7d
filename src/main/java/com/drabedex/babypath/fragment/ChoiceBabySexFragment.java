/*
 * First step of adding a baby. Each of the three buttons maps to a sex code, which is stored in
 * the fragment's arguments. AddBabyActivity is then asked to move on to the next step.
 */
package com.drabedex.babypath.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedex.babypath.AddBabyActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;

/**
 * 添加宝宝第一步: 男宝宝 1, 女宝宝 2, 怀孕中 3
 */
public class ChoiceBabySexFragment extends BaseSupportUMengFragment implements View.OnClickListener {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // All three options share one listener, which tells them apart by view id.
        View convertView = inflater.inflate(R.layout.fragment_choice_baby_sex, container, false);
        convertView.findViewById(R.id.sex_boy).setOnClickListener(this);
        convertView.findViewById(R.id.sex_girl).setOnClickListener(this);
        convertView.findViewById(R.id.sex_unborn).setOnClickListener(this);
        return convertView;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int sex;
        // getArguments must be non-null, and the host must be an AddBabyActivity, or the calls
        // after this switch throw.
        switch (v.getId()) {
            case R.id.sex_boy:
                sex = 1;
                break;
            case R.id.sex_girl:
                sex = 2;
                break;
            // Covers sex_unborn, and would also give 3 for any other view sharing this listener.
            default:
                sex = 3;
                break;
        }
        // 与 AddBaby1/2Fragment 共用的 bundle
        getArguments().putInt("sex", sex);
        ((AddBabyActivity) getActivity()).next();
    }
}
