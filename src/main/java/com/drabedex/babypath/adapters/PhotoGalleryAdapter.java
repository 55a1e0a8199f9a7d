/*
 * Pages through images given as URI strings. Each page view is cached by position and reused the
 * next time that page is instantiated. The constructor decides the role. With an Activity, pages
 * use the gallery layout and a tap on the page finishes that activity. With a custom layout and no
 * activity, a tap on the image opens PhotoGalleryActivity at that page with the full URI list.
 */
package com.drabedex.babypath.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.PhotoGalleryActivity;
import com.drabedex.babypath.R;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends PagerAdapter {
    private ArrayList<String> uris;
    /**
     * Page views keyed by position. destroyItem detaches a view but leaves it in this map for
     * reuse.
     */
    private SimpleArrayMap<Integer, View> simpleDraweeViews = new SimpleArrayMap<>();
    private LayoutInflater layoutInflater;
    private int layoutRes;
    private Activity activity;

    /**
     * With this constructor, activity stays null, so the page's own click does nothing.
     */
    public PhotoGalleryAdapter(ArrayList<String> uris, int layoutRes) {
        this.uris = uris;
        this.layoutRes = layoutRes;
    }

    public PhotoGalleryAdapter(ArrayList<String> uris, Activity activity) {
        this(uris, R.layout.view_item_photo_gallery);
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // A cached view is reused only when the map holds more entries than position and has an
        // entry for it. Otherwise a new view is inflated and stored.
        if (simpleDraweeViews.size() > position && simpleDraweeViews.get(position) != null) {
            view = simpleDraweeViews.get(position);
        } else {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(container.getContext());
            }
            view = layoutInflater.inflate(layoutRes, container, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) activity.finish();
                }
            });
            simpleDraweeViews.put(position, view);
        }
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.view1);
        // Fixed decode size passed to ResizeOptions for every page, whatever the screen size.
        int width = 360;
        int height = 640;
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(uris.get(position)))
                        .setResizeOptions(
                                new ResizeOptions(
                                        width,
                                        height))
                        .build();
        // setOldController lets Fresco reuse the drawee's previous controller when a cached page
        // is filled again.
        PipelineDraweeController pipelineDraweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(sdv.getController())
                .setImageRequest(imageRequest)
                .build();

        sdv.setController(pipelineDraweeController);
        // Only non-gallery layouts get the open-gallery click. Inside the gallery itself, a tap
        // reaches the page's finish listener instead.
        if (layoutRes != R.layout.view_item_photo_gallery) {
            sdv.setOnClickListener(new OnClick(position));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The view is looked up by position in the cache rather than taken from object.
        view.removeView(simpleDraweeViews.get(position));
    }

    private class OnClick implements View.OnClickListener {

        private int page;

        public OnClick(int page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
            // Opens the gallery at the tapped page, with the same URI list this adapter shows.
            intent.putExtra("page", this.page);
            intent.putExtra("uris", PhotoGalleryAdapter.this.uris);
            v.getContext().startActivity(intent);
        }
    }
}
