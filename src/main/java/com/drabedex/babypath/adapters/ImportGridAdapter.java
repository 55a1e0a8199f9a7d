/*
 * Supplies square thumbnail cells for a grid of photo files, which ImportAdapter uses for groups
 * that are not one or two photos. The cell side is computed once, on the first inflation, from the
 * screen width. Each cell is then sized to it. Every bind loads the file through Fresco with a
 * fixed decode size.
 */
package com.drabedex.babypath.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.Util;
import com.wangwenhao.tool.ViewHolder;

import java.io.File;
import java.util.ArrayList;

public class ImportGridAdapter extends BaseAdapter {
    // Decode size for the thumbnails
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 200;

    private ArrayList<File> datas;
    private LayoutInflater inflate;
    /**
     * Cell side in pixels, computed on the first inflation and reused for every later cell.
     */
    private int width;

    public ImportGridAdapter(ArrayList<File> datas) {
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
        if (convertView == null) {
            int pxto10dp = Util.dip2px(parent.getContext(), 10);
            if (inflate == null) {
                inflate = LayoutInflater.from(parent.getContext());
                int  widthCont = parent.getContext().getResources().getDisplayMetrics().widthPixels;
                // Splits the screen width minus 10 dp into three columns. For example, if
                // Util.dip2px gives 30 for 10 dp on a 1080-pixel-wide screen, the width is (1080 -
                // 30) / 3 = 350.
                width = (widthCont - pxto10dp) / 3;
            }
            convertView = inflate.inflate(R.layout.view_item_dynamic_grid_item_photo, parent, false);
            // Height and width both get the same value, so cells are square. The layout params
            // exist because inflate was given the parent.
            convertView.getLayoutParams().height = convertView.getLayoutParams().width = width;
        }

        SimpleDraweeView image = ViewHolder.get(convertView, R.id.view1);

        // Decodes at 200x200 whatever the cell's pixel size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(datas.get(position)))
                .setResizeOptions(new ResizeOptions(DEFAULT_WIDTH, DEFAULT_HEIGHT))
                .build();
        // Reusing the old controller lets a recycled cell switch images without Fresco building a
        // new controller where it can avoid it.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setImageRequest(request)
                .build();
        image.setController(controller);

        return convertView;
    }
}
