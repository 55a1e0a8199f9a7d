/*
 * Builds a swipeable guide at runtime. It takes the layout already inflated into the content frame
 * and puts one centred text page for each entry of texts in front of it. All of these pages are
 * shown in a ViewPager that replaces that layout. Tapping a text page moves forward one page, and
 * button1 on the final page finishes the activity. The pages are created once and kept in a list,
 * so the adapter only attaches and detaches the same views.
 */
package com.drabedex.babypath;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.babypath.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: 几页功能介绍, 最后一页 (activity_guide) 点 "开始使用" 回到启动页的流程
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One intro page per entry, shown in this order before the layout page.
     */
    private int[] texts = {R.string.main_record, R.string.main_event, R.string.main_photo};

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void getViews() {
        // activity_guide 作为最后一页, 前面加几页介绍
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The single root view that the activity layout produced under android.R.id.content.
        View last = content.getChildAt(0);
        // A View may have only one parent, so it must leave the content frame before the ViewPager
        // can hold it.
        content.removeView(last);
        last.findViewById(R.id.button1).setOnClickListener(this);
        final List<View> pages = new ArrayList<>();
        final ViewPager viewPager = new ViewPager(this);
        for (int text : texts) {
            TextView page = new TextView(this);
            page.setText(text);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setTextColor(Color.WHITE);
            page.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // 点一下翻到下一页
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the last text page this moves to the layout page, because that page is
                    // appended after the loop.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
            pages.add(page);
        }
        // Added after the text pages, so it is always the final page: with three strings the count
        // is 4 and it sits at position 3.
        pages.add(last);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the key, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in pages, so instantiateItem can add it again
                // later.
                container.removeView((View) object);
            }
        });
        // The pager is now the only child of the content frame.
        content.addView(viewPager);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
    }

    @Override
    public void onClick(View v) {
        // 开始使用: 回到下面的启动页或首页
        finish();
    }
}
