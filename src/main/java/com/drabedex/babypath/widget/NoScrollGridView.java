/*
 * A GridView that measures itself tall enough to show every row, so an outer scrolling container
 * does the scrolling.
 */
package com.drabedex.babypath.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView, 高度为全部内容的高度 (放在 ListView 或 ViewPager 里使用)
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits and the size in the rest, so the largest
        // size that fits is Integer.MAX_VALUE >> 2. AT_MOST with that size lets GridView report
        // the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
