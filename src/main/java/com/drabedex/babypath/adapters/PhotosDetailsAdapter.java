/*
 * Feeds a RecyclerView from a list of PhotosDetailsItem entries that mixes image cells and title
 * cells. getItemViewType passes each entry's own type through. onCreateViewHolder turns type 11
 * into an image holder and any other value into a title holder. onBindViewHolder then fills
 * whichever holder it is given from the entry at the same position. The list is kept by reference,
 * so the caller must notify the adapter after changing it.
 */
package com.drabedex.babypath.adapters;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.PhotosDetailsItem;

import java.util.ArrayList;

public class PhotosDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Indexed directly by adapter position, so its order is the display order.
   */
  private ArrayList<PhotosDetailsItem> photosDetailsItems;
  private LayoutInflater layoutInflater;


  public PhotosDetailsAdapter(ArrayList<PhotosDetailsItem> photosDetailsItems) {
    this.photosDetailsItems = photosDetailsItems;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Created once from the first parent's context and reused for every later row.
    if (layoutInflater == null) {
      layoutInflater = LayoutInflater.from(parent.getContext());
    }
    RecyclerView.ViewHolder viewHolder;
    // Only 11 selects the image layout; 0, negative or unknown types all fall through to the title
    // layout.
    if (viewType == 11) {
      View root = layoutInflater.inflate(R.layout.view_item_photos_details_item, parent, false);
      viewHolder = new ViewHolder(root);
    } else {
      View root = layoutInflater.inflate(R.layout.view_item_photos_details_title, parent, false);
      viewHolder = new TitleViewHolder(root);
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    // The holder kind was chosen from this same entry's type, so an image holder always pairs with
    // an image entry. Title entries reuse getPic() as their text.
    PhotosDetailsItem photosDetailsItem = photosDetailsItems.get(position);

    if (holder instanceof ViewHolder) {
      SimpleDraweeView simpleDraweeView = ((ViewHolder) holder).getImg();

      // Fresco is asked to downscale the decoded bitmap to about 200x200 px whatever the source
      // size, which keeps memory use per cell bounded.
      int width = 200;
      int height = 200;

      ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photosDetailsItem.getPic())).setResizeOptions(new ResizeOptions(width, height))
          .build();

      // Handing over the previous controller lets Fresco reuse it when a recycled holder is
      // rebound instead of building a fresh one.
      PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController()).setImageRequest(imageRequest).build();

      simpleDraweeView.setController(controller);
    } else if (holder instanceof TitleViewHolder) {
      ((TitleViewHolder) holder).getTitle().setText(photosDetailsItem.getPic());
    }

  }

  @Override
  public int getItemCount() {
    return photosDetailsItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The raw type decides the layout, so a type of 11 is required for an image row.
    return photosDetailsItems.get(position).getType();
  }


  class ViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView img;

    @SuppressLint("WrongViewCast")
    public ViewHolder(View itemView) {
      super(itemView);
      img = (SimpleDraweeView) itemView.findViewById(R.id.image);
    }

    public SimpleDraweeView getImg() {
      return img;
    }

  }

  class TitleViewHolder extends RecyclerView.ViewHolder {
    private TextView title;

    public TitleViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.textV1);
    }

    public TextView getTitle() {
      return title;
    }

  }
}
