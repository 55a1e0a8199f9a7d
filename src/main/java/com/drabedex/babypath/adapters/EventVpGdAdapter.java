/*
 * Grid adapter that shows each Event's icon and name in a reused or inflated cell. getItemId
 * returns the event's own id, not its position, so the id argument of an item-click listener
 * identifies the event directly.
 */
package com.drabedex.babypath.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.Event;
import com.wangwenhao.tool.ViewHolder;

import java.util.List;

/**
 * 大事件选择对话框中一页的表格, item id 为事件在全部事件中的序号
 */
public class EventVpGdAdapter extends BaseAdapter {

    private List<Event> events;

    public EventVpGdAdapter(List<Event> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An event with id 7 at position 0 reports 7, not 0.
        return events.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the grid adds the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_event_grid, parent, false);
        }
        Event event = events.get(position);
        ImageView image = ViewHolder.get(convertView, R.id.image);
        // getImg holds a drawable resource id, which is loaded synchronously here.
        image.setImageResource(event.getImg());
        TextView name = ViewHolder.get(convertView, R.id.textV1);
        name.setText(event.getName());
        return convertView;
    }
}
