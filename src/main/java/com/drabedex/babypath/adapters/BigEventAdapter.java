/*
 * Binds a timeline of Dynamic entries to cards in a RecyclerView. getItemViewType encodes each
 * entry's DTYPE ordinal plus 10, and newViewHolder subtracts 10 to pick the layout and holder
 * class. The holders form a chain: CardViewHolder finds the two arrows, and its subclasses add a
 * time label, a title, record values or an image. onBindViewHolder sends ItemDynamic entries to
 * bindItemDynamic and fills ADD and other entries directly. isLeftOfRight runs at both bind and
 * attach to pick the arrow and child alignment from where the card was laid out.
 */
package com.drabedex.babypath.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.entity.Dynamic.DTYPE;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.VideoDynamic;
import com.drabedex.babypath.utils.Util;

import java.util.ArrayList;

public class BigEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private final ArrayList<Dynamic> mEventList;
    public BigEventAdapter(Context mCtx, ArrayList<Dynamic> dataList) { 
    		mInflater = LayoutInflater.from(mCtx); 
    		mEventList = dataList;
    }

    public int getItemCount() { 
    	return mEventList.size(); 
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Arrow placement depends on the card's final position, so it is posted to run after
        // layout rather than decided from the data.
        isLeftOfRight((CardViewHolder) holder);
        Dynamic dynamic = mEventList.get(position);
        if (dynamic instanceof ItemDynamic) {
            // This cast only holds because newViewHolder gives every ItemDynamic type a
            // TitleViewHolder or one of its subclasses.
            bindItemDynamic((ItemDynamic) dynamic, (TitleViewHolder) holder);
        } else if (dynamic.getDtype() == DTYPE.ADD) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            // For ADD entries the text field holds the icon's image URI, not display text.
            addViewHolder.icon.setImageURI(Uri.parse(dynamic.getText()));
            // Only an ADD entry at position 1 gets 40dp of extra top padding.
            if (position == 1)
                addViewHolder.itemView.setPadding(0, Util.dip2px(addViewHolder.itemView.getContext(), 40), 0, 0);
        } else {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.time.setText(dynamic.getAge());
        }
    }

    private void bindItemDynamic(ItemDynamic dynamic, TitleViewHolder holder) {
        holder.time.setText(dynamic.getAge());
        holder.title.setText(dynamic.getTitle());
        Uri uri;
        int height, width;
        // TEXT and AUDIO need only the time and title set above. RECORD truncates height and
        // weight to whole numbers, so 52.8 shows as "52". Every other type is an image card.
        switch (dynamic.getDtype()) {
            case TEXT:
            case AUDIO:
                break;
            case RECORD:
                RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
                RecordDynamic recordDynamic = (RecordDynamic) dynamic;
                String heightStr = (int) recordDynamic.getBaby_height() + "";
                String weightStr = (int) recordDynamic.getBaby_weight() + "";
                recordViewHolder.height.setText(heightStr);
                recordViewHolder.weight.setText(weightStr);
                break;
            default:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                if (dynamic instanceof VideoDynamic) {
                    // A video card shows its cover picture, while a photo card shows the first
                    // photo of its list.
                    uri = Uri.parse(((VideoDynamic) dynamic).getVideoPic());
                } else {
                    uri = Uri.parse(((PhotoDynamic) dynamic).getPhotos().get(0));
                }
                // Fresco decodes the image at about 360x640 instead of full size. Passing the old
                // controller lets a recycled view reuse its controller.
                width = 360;
                height = 640;
                ImageRequest imageRequest =
                        ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(width, height))
                                .build();

                PipelineDraweeController controller =
                        (PipelineDraweeController)
                                Fresco.newDraweeControllerBuilder()
                                        .setOldController(imageViewHolder.icon.getController())
                                        .setImageRequest(imageRequest)
                                        .build();
                imageViewHolder.icon.setController(controller);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof CardViewHolder) isLeftOfRight((CardViewHolder) holder);
    }

    private void isLeftOfRight(final CardViewHolder viewHolder) {
        viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int left = viewHolder.itemView.getLeft();
                // A card whose left edge is 0 shows the left arrow and aligns its second child to
                // the right; any other position gets the mirror image. Both branches set every
                // value, so a recycled card never keeps the wrong side.
                if (left == 0) {
                    viewHolder.itemArrow_Left.setVisibility(View.VISIBLE);
                    viewHolder.itemArrow_Right.setVisibility(View.INVISIBLE);
                    if (viewHolder.itemView instanceof FrameLayout) {
                        // Child index 1 of the FrameLayout card is the one that is moved, so card
                        // layouts rely on that child order.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (((FrameLayout) viewHolder.itemView).getChildAt(1)).getLayoutParams();
                        params.gravity = Gravity.RIGHT;
                        ((FrameLayout) viewHolder.itemView).getChildAt(1).setLayoutParams(params);
                    }
                } else {
                    if (viewHolder.itemView instanceof FrameLayout) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (((FrameLayout) viewHolder.itemView).getChildAt(1)).getLayoutParams();
                        params.gravity = Gravity.LEFT;
                        ((FrameLayout) viewHolder.itemView).getChildAt(1).setLayoutParams(params);
                    }
                    viewHolder.itemArrow_Left.setVisibility(View.INVISIBLE);
                    viewHolder.itemArrow_Right.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = newViewHolder(viewgroup, viewType);
        ((ViewGroup) viewHolder.itemView).setClipChildren(false);
        return viewHolder;
    }

    private RecyclerView.ViewHolder newViewHolder(ViewGroup viewgroup, int viewType) {
        CardViewHolder result;
        View layout = null;
        // Undoes the +10 from getItemViewType. Example: an ordinal of 3 is reported as 13 and
        // becomes 3 again here.
        viewType = viewType - 10;
        if (viewType == DTYPE.ADD.ordinal()) {
            layout = mInflater.inflate(R.layout.view_item_event_add, viewgroup, false);
            result = new AddViewHolder(layout);
        } else if (viewType == DTYPE.YEAR.ordinal()) {
            layout = mInflater.inflate(R.layout.view_item_event_year, viewgroup, false);
            result = new TextViewHolder(layout);
        } else if (viewType == DTYPE.TEXT.ordinal() || viewType == DTYPE.AUDIO.ordinal()) {
            if (viewType == DTYPE.TEXT.ordinal()) layout = mInflater.inflate(R.layout.view_item_event_text, viewgroup, false);
            else layout = mInflater.inflate(R.layout.view_item_event_audio, viewgroup, false);
            result = new TitleViewHolder(layout);
        } else {
            if (viewType == DTYPE.RECORD.ordinal()) {
                layout = mInflater.inflate(R.layout.view_item_event_record, viewgroup, false);
                result = new RecordViewHolder(layout);
            } else {
                // VIDEO gets its own layout, and any other type not matched above falls back to
                // the image layout; both use ImageViewHolder.
                if (viewType == DTYPE.VIDEO.ordinal()) layout = mInflater.inflate(R.layout.view_item_event_video, viewgroup, false);
                if (layout == null) layout = mInflater.inflate(R.layout.view_item_event_image, viewgroup, false);
                result = new ImageViewHolder(layout);
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) { 
    	// The offset of 10 is added here and removed again in newViewHolder, so the two must
    	// change together.
    	return mEventList.get(position).getDtype().ordinal() + 10;
    }

    /**
     * Base holder for every card type, found by the arrow views with ids view2 (left) and view1
     * (right), which isLeftOfRight toggles.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemArrow_Left, itemArrow_Right;

        CardViewHolder(View layout) {
            super(layout);
            itemArrow_Left = (ImageView) layout.findViewById(R.id.view2);
            itemArrow_Right = (ImageView) layout.findViewById(R.id.view1);
        }
    }

    public class AddViewHolder extends CardViewHolder {
        public ImageView icon;

        AddViewHolder(View layout) {
            super(layout);
            icon = (ImageView) layout.findViewById(R.id.view3);
        }
    }

    public class TextViewHolder extends CardViewHolder {
        public TextView time;

        TextViewHolder(View layout) {
            super(layout);
            time = (TextView) layout.findViewById(R.id.textV1);
        }
    }

    public class TitleViewHolder extends TextViewHolder {
        public TextView title;

        TitleViewHolder(View layout) {
            super(layout);
            title = (TextView) layout.findViewById(R.id.textV2);
        }
    }

    /**
     * Height and weight are read from the button1 and button2 views of the record layout.
     */
    public class RecordViewHolder extends TitleViewHolder {
        public TextView height, weight;

        RecordViewHolder(View layout) {
            super(layout);
            height = (TextView) layout.findViewById(R.id.button1);
            weight = (TextView) layout.findViewById(R.id.button2);
        }
    }

    public class ImageViewHolder extends TitleViewHolder {
        public SimpleDraweeView icon;

        ImageViewHolder(View layout) {
            super(layout);
            icon = (SimpleDraweeView) layout.findViewById(R.id.image);
        }
    }

}
