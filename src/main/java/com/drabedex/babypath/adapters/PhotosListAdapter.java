/*
 * Backs a PinnedSectionListView with year headers and month cells built from PhotosItem entries.
 * Type 1 marks a header, which the list pins at the top while scrolling. Any other type is a month
 * cell showing the cover, photo count and the baby's age. getView inflates a row only when none is
 * recycled, clears the activity's current focus, then binds text and images for the position.
 */
package com.drabedex.babypath.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.PhotosItem;
import com.drabedex.babypath.widget.PinnedSectionListView;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

public class PhotosListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
  private Activity activity;

  private ArrayList<PhotosItem> photosItems;
  private LayoutInflater mLayoutInflater;

  public PhotosListAdapter(ArrayList<PhotosItem> photosItems, Activity activity) {
    this.photosItems = photosItems;
    this.activity = activity;
  }

  /**
   * Only year headers stick; month cells scroll normally.
   */
  @Override public boolean isItemViewTypePinned(int viewType) {
    return viewType == 1;
  }

  @Override public int getCount() {
    return photosItems.size();
  }

  @Override public Object getItem(int position) {
    return photosItems.get(position);
  }

  @Override public long getItemId(int position) {
    // The id is just the position, so ids are not stable when the list changes.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    // ListView only recycles views of the same type, so a header view is never rebound as a month
    // cell.
    if (convertView == null) {
      convertView = createView(position, parent);
    }

    // On every call, any view holding focus in the activity loses it before this row is bound.
    View focusView = activity.getCurrentFocus();

    if (focusView != null) {
      focusView.clearFocus();
    }

    binderView(position, convertView);

    return convertView;
  }

  private View createView(int position, ViewGroup parent) {
    if (mLayoutInflater == null) {
      mLayoutInflater = LayoutInflater.from(parent.getContext());
    }

    return (getItemViewType(position) == 1 ? mLayoutInflater.inflate(R.layout.view_item_photos_title, parent, false)
        : mLayoutInflater.inflate(R.layout.view_item_photos_item, parent, false));
  }

  private void binderView(int position, View convertView) {
    PhotosItem photosItem = photosItems.get(position);

    if (getItemViewType(position) == 1) {
      TextView title = ViewHolder.get(convertView, R.id.textV1);
      title.setText(title.getContext().getString(R.string.photos_list_year, photosItem.getYear()));
    } else {

      TextView month = ViewHolder.get(convertView, R.id.textV1);
      month.setText(month.getContext().getString(R.string.photos_list_month, photosItem.getMonth()));

      SimpleDraweeView icon = ViewHolder.get(convertView, R.id.image);
      icon.setImageURI(Uri.parse(photosItem.getCover()));

      TextView nums = ViewHolder.get(convertView, R.id.textV2);
      nums.setText(nums.getContext().getString(R.string.photos_list_nums, photosItem.getNums()));

      TextView age = ViewHolder.get(convertView, R.id.textV3);
      // The age is appended to the label text rather than formatted into a string resource.
      String text = age.getContext().getString(R.string.photos_list_baby_text) + photosItem.getAge();
      age.setText(text);
    }
  }

  /**
   * Entry types must be 0 or 1, because ListView requires each view type to be below this count.
   */
  @Override public int getViewTypeCount() {
    return 2;
  }

  @Override public int getItemViewType(int position) {
    return photosItems.get(position).getType();
  }


}
