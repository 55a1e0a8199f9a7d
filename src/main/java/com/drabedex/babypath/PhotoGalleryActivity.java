/*
 * Pages through photos given as the "uris" string list, with a row of dot radio buttons kept in
 * step with the pager both ways: a dot's id is its page index, so checking it moves the pager, and
 * selecting a page clicks the matching dot.
 */
package com.drabedex.babypath;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drabedex.babypath.adapters.PhotoGalleryAdapter;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;

import java.util.ArrayList;

/**
 * 照片浏览界面
 * Radiogroup 页被 Viewpager 页联动
 */
public class PhotoGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager vp;
    private RadioGroup radioGroup;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_photo;
    }

    @Override
    protected void getViews() {
        vp = (ViewPager) findViewById(R.id.photo_vp);
        radioGroup = (RadioGroup) findViewById(R.id.photo_rg);
    }

    @Override
    protected void initListener() {
        vp.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initOther() {
        ArrayList<String> uris = getIntent().getStringArrayListExtra("uris");
        vp.setAdapter(new PhotoGalleryAdapter(uris, this));

        int dp8 = Util.dip2px(this, 8), dp5 = Util.dip2px(this, 5);
        // Dots are built only for two or more photos; with one photo the group stays empty.
        for (int i = 0, cont = uris.size(); i < cont && cont > 1; i ++) {
            RadioButton radioButton = new RadioButton(this);
            // The first dot is clicked before it joins the group, so it is already checked when
            // added and dot 0 starts selected.
            if (i == 0) radioButton.performClick();
            radioButton.setButtonDrawable(radioButton.getResources().getDrawable(R.drawable.event_dialog_tab));
            radioButton.setId(i);
            radioGroup.addView(radioButton);
            // Layout params exist only after addView and are the group's LinearLayout params, so
            // sizing must follow the add; each dot is 8dp square with 5dp margins.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)radioButton.getLayoutParams();
            layoutParams.height = dp8;
            layoutParams.width = dp8;
            layoutParams.setMargins(dp5, dp5, dp5, dp5);
        }

        // -1 means no start page was asked for; the jump is posted to the pager's queue instead of
        // made at once, and passing false skips the scroll animation.
        final int startPage = getIntent().getIntExtra("page", -1);
        if ( startPage != -1) vp.post(new Runnable() {
            @Override
            public void run() {
                vp.setCurrentItem(startPage, false);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        radioGroup.getChildAt(position).performClick();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 is the group's "nothing checked" id and is ignored; dot ids start at 0.
        if (checkedId != -1)
            vp.setCurrentItem(checkedId);
    }
}
