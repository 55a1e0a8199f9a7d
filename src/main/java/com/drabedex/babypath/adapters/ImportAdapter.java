/*
 * Shows groups of imported photos as list rows, each ImportPhoto carrying a time, a description
 * and a list of files. The row layout depends on the file count. getItemViewType maps one file to
 * type 0, two files to type 1, and any other count to type 2. createView inflates the layout for
 * that type, so a recycled convertView always matches the row it is reused for. bindView loads one
 * or two thumbnails through Fresco, or hands the files to an ImportGridAdapter. The Look listener
 * opens PhotoGalleryActivity with every file of the group and the page that was tapped.
 */
package com.drabedex.babypath.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.PhotoGalleryActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.ImportPhoto;
import com.wangwenhao.tool.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImportAdapter extends BaseAdapter {
    // Decode size for the thumbnails
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 200;

    private ArrayList<ImportPhoto> importPhotos;
    private LayoutInflater layoutInflater;

    /**
     * Its pattern comes from the import_photo_time resource. It stays null until the first
     * createView call.
     */
    private SimpleDateFormat titleDF;

    public ImportAdapter(ArrayList<ImportPhoto> importPhotos) {
        this.importPhotos = importPhotos;
    }

    @Override
    public int getCount() {
        return importPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return importPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = createView(position, parent);

        TextView title = ViewHolder.get(convertView, R.id.textV1);
        TextView desc = ViewHolder.get(convertView, R.id.textV2);

        ImportPhoto importPhoto = importPhotos.get(position);
        // getTimeLong is read as epoch milliseconds, as the Date constructor expects.
        String titleStr = titleDF.format(new Date(importPhoto.getTimeLong()));
        title.setText(titleStr);
        desc.setText(importPhoto.getDesc());

        bindView(importPhoto, convertView);
        return convertView;
    }

    private View createView(int position, ViewGroup parent) {

        // Set up lazily because the constructor receives no Context. getView formats with titleDF
        // only after a row view exists, and every row view comes from this method, so titleDF is
        // set by then.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
            String time = parent.getContext().getString(R.string.import_photo_time);
            titleDF = new SimpleDateFormat(time, Locale.getDefault());
        }
        View view;
        switch (getItemViewType(position)) {
            case 0:
                view = layoutInflater.inflate(R.layout.view_item_import_one, parent, false);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.view_item_import_two, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.view_item_import_mode, parent, false);
                break;
        }

        return view;
    }

    private void bindView(ImportPhoto importPhoto, View convertView) {
        // A group with zero files also falls to the default case and gets a grid with an empty
        // adapter.
        int viewCount = importPhoto.getFiles().size();

        // One Look is shared by every image in the row, so each image opens the same uri list.
        Look look = new Look(importPhoto);

        switch (viewCount) {
            case 1:
                SimpleDraweeView view11 = ViewHolder.get(convertView, R.id.view1);
                ImageRequest request11 = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(importPhoto.getFiles().get(0)))
                        .setResizeOptions(new ResizeOptions(DEFAULT_WIDTH, DEFAULT_HEIGHT))
                        .build();
                // setOldController lets Fresco reuse the recycled view's existing controller where
                // possible instead of building a fresh one each bind.
                PipelineDraweeController controller11 = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(view11.getController())
                        .setImageRequest(request11)
                        .build();
                view11.setController(controller11);
                view11.setOnClickListener(look);
                break;
            case 2:
                SimpleDraweeView view21 = ViewHolder.get(convertView, R.id.view1);
                ImageRequest request21 = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(importPhoto.getFiles().get(0)))
                        .setResizeOptions(new ResizeOptions(DEFAULT_WIDTH, DEFAULT_HEIGHT))
                        .build();
                PipelineDraweeController controller21 = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(view21.getController())
                        .setImageRequest(request21)
                        .build();
                view21.setController(controller21);
                view21.setOnClickListener(look);

                // The second image uses files index 1. Look maps a tap on view2 to page 1.
                SimpleDraweeView view22 = ViewHolder.get(convertView, R.id.view2);
                ImageRequest request22 = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(importPhoto.getFiles().get(1)))
                        .setResizeOptions(new ResizeOptions(DEFAULT_WIDTH, DEFAULT_HEIGHT))
                        .build();
                PipelineDraweeController controller22 = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(view22.getController())
                        .setImageRequest(request22)
                        .build();
                view22.setController(controller22);
                view22.setOnClickListener(look);
                break;
            default:
                // In the grid layout, the view1 id refers to a GridView, not a SimpleDraweeView. A
                // new ImportGridAdapter is made on each bind.
                GridView gridView = ViewHolder.get(convertView, R.id.view1);
                gridView.setOnItemClickListener(look);
                ImportGridAdapter gridAdapter = new ImportGridAdapter(importPhoto.getFiles());
                gridView.setAdapter(gridAdapter);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 1 file gives type 0, 2 files give type 1, and 0 or 5 files give type 2.
        int viewCount = importPhotos.get(position).getFiles().size();
        int type = 2;
        switch (viewCount) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type getItemViewType returns, which are 0, 1 and 2.
        return 3;
    }

    private class Look implements View.OnClickListener, AdapterView.OnItemClickListener {
        private ArrayList<String> uris;

        public Look(ImportPhoto importPhoto) {
            uris = new ArrayList<>();
            for (File file : importPhoto.getFiles()) {
                uris.add("file://" + file.getPath());
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
            // view2 is the second image, so the gallery opens at index 1. A tap on view1 sends no
            // page extra.
            if (v.getId() == R.id.view2)
                intent.putExtra("page", 1);
            intent.putStringArrayListExtra("uris", uris);
            v.getContext().startActivity(intent);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(view.getContext(), PhotoGalleryActivity.class);
            // The grid adapter shows the same file list in the same order, so the grid position is
            // the matching index into uris.
            intent.putExtra("page", position);
            intent.putStringArrayListExtra("uris", uris);
            view.getContext().startActivity(intent);
        }
    }
}
