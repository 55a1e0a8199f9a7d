/*
 * Fills ListView rows from a list of Chine entries, reusing convert views and looking children up
 * through ViewHolder.get. The row id is the entry's va_id. A state of 2 shows the chine_no label
 * on a filled white-text background and may show an overdue hint; every other state shows the grey
 * chine_yes label with no background and no hint.
 */
package com.drabedex.babypath.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.Chine;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

public class ChineAdapter extends BaseAdapter {
    private ArrayList<Chine> chines;
    private LayoutInflater layoutInflater;

    public ChineAdapter(ArrayList<Chine> chines) {
        this.chines = chines;
    }

    @Override
    public int getCount() {
        return chines.size();
    }

    @Override
    public Object getItem(int position) {
        return chines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's va_id, not the position, is the id passed to click listeners.
        return chines.get(position).getVa_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }

        Chine chine = chines.get(position);

        TextView name = ViewHolder.get(convertView, R.id.textV1);
        name.setText(chine.getVa_name());
        TextView age = ViewHolder.get(convertView, R.id.textV2);
        age.setText(chine.getVa_time());
        TextView overdue = ViewHolder.get(convertView, R.id.textV3);

        TextView state = ViewHolder.get(convertView, R.id.view1);
        if (chine.getVa_state() == 2) {
            String overdueStr =   chine.getOverdue();
            // The hint is shown unless the overdue text equals the chine_ff string resource, in
            // which case the line is cleared.
            if(!overdueStr.equals(convertView.getContext().getString(R.string.chine_ff))) overdue.setText(overdue.getContext().getString(R.string.chine_hint,overdueStr));
            else overdue.setText("");
            state.setTextColor(Color.WHITE);
            state.setText(R.string.chine_no);
            state.setBackgroundResource(R.drawable.login_register2);
        } else {
            // Opaque grey text colour given as ARGB.
            state.setTextColor(0xFF979797);

                state.setText(R.string.chine_yes);
            // Clearing the background and hint matters because a recycled row may still carry the
            // state-2 look.
            state.setBackgroundResource(0);
            overdue.setText("");
        }


        return convertView;
    }

    private View createView(ViewGroup parent) {
        // The inflater is created once, from the first parent's context, and then reused.
        if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());
        return layoutInflater.inflate(R.layout.view_item_chine, parent, false);
    }
}
