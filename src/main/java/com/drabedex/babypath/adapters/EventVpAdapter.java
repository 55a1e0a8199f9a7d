/*
 * Splits a list of events into pages of up to nine, with one three-column GridView per page inside
 * a ViewPager. The constructor builds every page's grid in advance. instantiateItem and
 * destroyItem only add and remove those prebuilt views by position. A tap on a grid cell passes
 * that cell's item id to the owning EventDialog's clickId.
 */
package com.drabedex.babypath.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabedex.babypath.dialog.EventDialog;
import com.drabedex.babypath.entity.Event;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class EventVpAdapter extends PagerAdapter {
    private List<Event> events;
    private int dp15;
    private List<GridView> gridViews = new ArrayList<>();

    public EventVpAdapter(EventDialog eventDialog, List<Event> events) {
        // events must be set before getCount runs below, because the page count comes from it.
        this.events = events;
        this.eventDialog = eventDialog;
        int count = getCount();
        Context context = eventDialog.getContext();
        dp15 = Util.dip2px(context, 15);
        for (int i = 0; i < count; i++) {
            newItem(context, i);
        }
    }

    @Override
    public int getCount() {
        int size = events.size();
        if (size == 0) return 0;
        // Rounds up to whole pages of 9. Example: 20 events give 20 / 9 = 2 with a remainder, so 3
        // pages; 18 events give exactly 2.
        size = size % 9 == 0 ? size / 9 : size / 9 + 1;
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = gridViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView(gridViews.get(position));
    }

    private EventDialog eventDialog;

    /**
     * Copies this page's slice into its own list. Example: page 2 of 20 events takes indices 18
     * and 19, because the bound i < size stops the loop early.
     */
    private void newItem(Context context, int position) {
        GridView gridView = new NoScrollGridView(context);
        gridView.setNumColumns(3);
        List<Event> list = new ArrayList<>();
        int size = events.size();
        for (int i = position * 9; i < (position + 1) * 9 && i < size; i++) {
            list.add(events.get(i));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the one the page's EventVpGdAdapter reports for the tapped cell, not
                // the cell's position.
                eventDialog.clickId((int) id);
            }
        });
        gridView.setVerticalSpacing(dp15);
        gridView.setAdapter(new EventVpGdAdapter(list));
        // Views are appended in page order, so gridViews index i is page i.
        gridViews.add(gridView);
    }
}
