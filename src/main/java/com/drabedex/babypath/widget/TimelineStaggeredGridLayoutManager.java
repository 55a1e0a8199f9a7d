/*
 * Lays RecyclerView items out in two vertical staggered columns. A child that has no layout params
 * of its own gets a default width of half the display width plus the dp10 dimension, and a
 * MATCH_PARENT height.
 */
package com.drabedex.babypath.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.WindowManager;

import com.drabedex.babypath.R;

public class TimelineStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private Context context;
    public TimelineStaggeredGridLayoutManager(Context context) {
        // The span count of 2 and the vertical orientation are fixed. The context is kept so the
        // display and resources can be read later.
        super(2, VERTICAL);
        this.context=context;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Example: on a display 1080 px wide where R.dimen.dp10 resolves to 30 px, the width is
        // 1080 / 2 + 30 = 570. Integer division drops the odd pixel on an odd width.
        return new RecyclerView.LayoutParams(width / 2+context.getResources().getDimensionPixelOffset(R.dimen.dp10), RecyclerView.LayoutParams.MATCH_PARENT);
    }
}
