/*
 * Grid adapter for a list of image URL strings. Each cell is reused or inflated, made square from
 * the grid's column width, and given a Fresco controller that decodes its image downscaled. The
 * list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.drabedex.babypath.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drabedex.babypath.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

/**
 * 动态里的多图网格, 每格一张正方形的网络图片
 */
public class DynamicPhotoAdapter extends BaseAdapter {
    // 缩略图解码尺寸
    private static final int DEFAULT_SIZE = 200;

    /**
     * Item ids are simply positions.
     */
    private ArrayList<String> datas;

    public DynamicPhotoAdapter(ArrayList<String> datas) {
        this.datas = datas;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells skip inflation; their size and image are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_dynamic_grid_item_photo, parent, false);
        }
        // 正方形, 边长为列宽 (GridView 测量时已算好列宽)
        int width = ((GridView) parent).getColumnWidth();
        // parent must be a GridView or the cast throws. The column width can be 0 before the first
        // measure, and then the layout's own size is kept. A width of 320 px gives a 320 × 320
        // cell.
        if (width > 0) convertView.getLayoutParams().height = convertView.getLayoutParams().width = width;
        SimpleDraweeView image = ViewHolder.get(convertView, R.id.view1);
        // ResizeOptions asks Fresco to decode at about 200 × 200 instead of the full size of the
        // source image.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(datas.get(position)))
                .setResizeOptions(new ResizeOptions(DEFAULT_SIZE, DEFAULT_SIZE))
                .build();
        // Passing the recycled view's old controller lets Fresco reuse it and drop the earlier
        // request for this cell.
        image.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setImageRequest(request)
                .build());
        return convertView;
    }
}
