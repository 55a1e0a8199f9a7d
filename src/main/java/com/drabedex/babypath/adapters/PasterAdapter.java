/*
 * Shows a list of drawable resource ids as image buttons in a RecyclerView. setIds replaces the
 * list. Each bind stores the resource id as the button's tag, so the one click listener made per
 * holder reports whichever id that holder currently shows.
 */
package com.drabedex.babypath.adapters;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.drabedex.babypath.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PasterAdapter extends RecyclerView.Adapter<PasterAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater layoutInflater;
    private List<Integer> imgRes = new ArrayList<>();

    public PasterAdapter(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        return new ViewHolder(layoutInflater.inflate(R.layout.view_item_paster, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag must be set on every bind because the holder's click listener reads it back as
        // an Integer.
        holder.img.setTag(imgRes.get(position));
        holder.img.setImageResource(imgRes.get(position));
    }

    @Override
    public int getItemCount() {
        return imgRes.size();
    }

    /**
     * Replaces all ids, keeping the order of the array.
     */
    public void setIds(Integer[] ids) {
        imgRes.clear();
        imgRes.addAll(Arrays.asList(ids));
    }

    @Override
    public int getItemViewType(int position) {
        // guli_14 gets view type 1 and all others 0. Both types inflate the same layout, so this
        // only keeps that item's holders in a separate recycle pool.
        return imgRes.get(position) == R.mipmap.guli_14 ? 1 : 0;
    }


    public interface OnItemClickListener {
        void onItemClick(Integer resId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageButton img;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageButton) itemView.findViewById(R.id.image);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tag set in onBindViewHolder, which is the resource id of the
                    // bound item.
                    mOnItemClickListener.onItemClick((Integer) v.getTag());
                }
            });
        }
    }

}
