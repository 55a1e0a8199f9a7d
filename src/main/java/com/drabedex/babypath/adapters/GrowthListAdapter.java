/*
 * Binds a list of RecordDynamic growth records to list rows for GrowthListFragment, filling each
 * row's age, issuer-and-time title, height, weight and text, and wiring a share button and an edit
 * button. A row is inflated only when no convertView is passed in. Every getView call rebinds all
 * fields and replaces both click listeners, so a recycled row always acts on the record now at its
 * position. The fragment's activity must be a MainActivity, because the share title and head
 * picture are read from its baby field. Edits go through EditDynamicActivity, and its result
 * returns to the fragment.
 */
package com.drabedex.babypath.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.babypath.EditDynamicActivity;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.ShareDialog;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.fragment.GrowthListFragment;
import com.drabedex.babypath.operation.ShareManager;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

public class GrowthListAdapter extends BaseAdapter {
    private ArrayList<RecordDynamic> datas;
    private GrowthListFragment fragment;

    private LayoutInflater layoutInflater;

    private ShareDialog shareDialog;

    /**
     * Uses fragment.getActivity() for the inflater and the shared ShareDialog, so the fragment
     * must already be attached when the adapter is built.
     */
    public GrowthListAdapter(ArrayList<RecordDynamic> datas, GrowthListFragment fragment) {
        this.datas = datas;
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(fragment.getActivity());
        shareDialog = new ShareDialog(fragment.getActivity());
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's own id rather than its position.
        return datas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = createView(parent);
        View focusView = fragment.getActivity().getCurrentFocus();
        if (focusView != null)
            focusView.clearFocus();

        RecordDynamic recordDynamic = datas.get(position);

        TextView title = ViewHolder.get(convertView, R.id.growth_item_title);
        TextView age = ViewHolder.get(convertView, R.id.growth_item_age);
        age.setText(recordDynamic.getAge());
        // Four spaces separate the issuer from the add time, giving "issuer    time".
        String titleStr = recordDynamic.getIssuer() + "    " + recordDynamic.getAddTime();
        title.setText(titleStr);
        TextView height = ViewHolder.get(convertView, R.id.growth_item_height);
        TextView weight = ViewHolder.get(convertView, R.id.growth_item_weight);
        TextView desc = ViewHolder.get(convertView, R.id.growth_item_text);
        desc.setText(recordDynamic.getText());

        // The int cast truncates toward zero, so a height of 52.9 shows as "52"; the "" prefix
        // turns the int into a String.
        String heightStr = "" + (int) recordDynamic.getBaby_height();
        String weightStr = "" + (int) recordDynamic.getBaby_weight();

        height.setText(heightStr);
        weight.setText(weightStr);

        View share = ViewHolder.get(convertView, R.id.growth_item_share);
        String shareTitle = recordDynamic.getTitle();
        // Picks the share title in order. A non-blank title gets the baby's name prepended with no
        // separator. Otherwise the text is used. If both are blank, the share_title2 string
        // resource is formatted with the baby's name.
        if (shareTitle.trim().isEmpty()) {
            shareTitle = recordDynamic.getText();
            if (shareTitle.trim().isEmpty())
                shareTitle = convertView.getContext().getString(R.string.share_title2,
                    ((MainActivity) fragment.getActivity()).baby.baby_name);
        } else
            shareTitle = ((MainActivity) fragment.getActivity()).baby.baby_name + shareTitle;
        // A new ShareManager is built on each bind, but every row shares the single ShareDialog
        // created in the constructor.
        share.setOnClickListener(new ShareManager(recordDynamic.getUid(), recordDynamic.getId(), fragment.bid,
            shareTitle, ((MainActivity) fragment.getActivity()).baby.baby_headpic, shareDialog));
        View edit = ViewHolder.get(convertView, R.id.growth_item_edit);
        edit.setOnClickListener(new Edit(recordDynamic));
        return convertView;
    }

    /**
     * Keeps the record captured at bind time, so a click edits that record even after the row's
     * fields change.
     */
    private class Edit implements View.OnClickListener {
        private RecordDynamic itemDynamic;

        public Edit(RecordDynamic itemDynamic) {
            this.itemDynamic = itemDynamic;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), EditDynamicActivity.class);
            intent.putExtra("bid", fragment.bid);
            intent.putExtra("Dynamic", itemDynamic);
            // Started from the fragment rather than the activity, so the fragment's
            // onActivityResult receives request code 81.
            fragment.startActivityForResult(intent, 81);
        }
    }

    private View createView(ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the parent's layout params apply while
        // the list does the attaching.
        return layoutInflater.inflate(R.layout.view_item_record_list, parent, false);
    }

}
