/*
 * Drives a grid of files chosen for upload, plus one trailing add cell while fewer than 9 are
 * chosen. Cells are square and sized once to a third of the screen width minus padding. Each file
 * cell loads a downscaled thumbnail and shows a close button. Tapping it removes that file from
 * the shared list and refreshes the grid.
 */
package com.drabedex.babypath.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.entity.PutFile;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

public class PutImageAdapter extends BaseAdapter {

  /**
   * Shared with the caller; removals by the close button act on this same list.
   */
  private ArrayList<PutFile> datas;
  private LayoutInflater inflate;
  private int width;

  public PutImageAdapter(ArrayList<PutFile> datas) {
    this.datas = datas;
  }

  @Override
  public int getCount() {
    int size = datas.size();
    // one extra cell for the "add" button while fewer than 9 images are picked
    if (size < 9) {
      // For example 3 files give a count of 4, the extra cell being the add button; 9 files give 9
      // and no add cell.
      ++size;
    }
    return size;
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
      int padding = Util.dip2px(parent.getContext(), 10f);
      if (inflate == null) {
        inflate = LayoutInflater.from(parent.getContext());
        int widthCont = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        // The width is computed only alongside the first inflater. If the 10dp padding comes to
        // 30px on a 1080px-wide screen, each cell is (1080 - 30) / 3 = 350px.
        width = (widthCont - padding) / 3;
      }

      convertView = inflate.inflate(R.layout.view_item_put_image, parent, false);
      // Forcing height to equal width makes every cell square.
      convertView.getLayoutParams().height = convertView.getLayoutParams().width = width;
    }

    SimpleDraweeView image = ViewHolder.get(convertView, R.id.view1);


    ImageButton close = ViewHolder.get(convertView, R.id.button1);
    // Reassigned on every bind because a recycled view now stands for a new position.
    close.setOnClickListener(new CloseClick(position));


    // True only for the extra cell. With 3 files, position 3 equals getCount() - 1 but not
    // datas.size() - 1 = 2, so it shows the add icon.
    if (position == getCount() - 1 && position != datas.size() - 1) {
      Uri uri = Uri.parse("res://com.drabedex.babypath/" + R.mipmap.add);
      image.setImageURI(uri);
      close.setVisibility(View.GONE);
    } else {
      PutFile putFile = datas.get(position);
      int w = 200;
      int h = 200;

      ImageRequest imageRequest;

      // Local files are decoded at about 200x200 px, so large photos do not fill memory.
      imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(putFile.file))
          .setResizeOptions(new ResizeOptions(w, h))
          .build();
      PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
          .setOldController(image.getController())
          .setImageRequest(imageRequest)
          .build();
      image.setController(controller);
      close.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  private class CloseClick implements View.OnClickListener {
    private int position;

    public CloseClick(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      // The position captured at bind time is removed; notifyDataSetChanged then rebinds all cells
      // with their new positions.
      datas.remove(position);
      PutImageAdapter.this.notifyDataSetChanged();
    }
  }
}
