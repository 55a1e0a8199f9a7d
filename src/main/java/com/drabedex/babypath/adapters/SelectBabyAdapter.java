package com.drabedex.babypath.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.R;
import com.drabedex.babypath.entity.Baby;
import com.drabedex.babypath.fragment.SelectBabyFragment;
import com.wangwenhao.tool.ViewHolder;

import java.util.ArrayList;

/**
 * Lists babies for selection, each row showing head picture, name, a sex icon and an age and
 * record-count line. Row ids are the babies' own ids. The edit button appears only for babies
 * flagged as the user's own. Its clicks go to an ItemViewClick created on the owning
 * SelectBabyFragment for that baby.
 */
public class SelectBabyAdapter extends BaseAdapter {

  private ArrayList<Baby> babies;
  private LayoutInflater inflate;
  private SelectBabyFragment fragment;

  public SelectBabyAdapter(ArrayList<Baby> babies, SelectBabyFragment fragment) {
    this.babies = babies;
    this.fragment = fragment;
  }

  @Override
  public int getCount() {
    return babies.size();
  }

  @Override
  public Object getItem(int position) {
    return babies.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Uses the baby's id rather than the position, so ids follow the entity.
    return babies.get(position).id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      if (inflate == null) {
        inflate = LayoutInflater.from(parent.getContext());
      }
      convertView = inflate.inflate(R.layout.view_item_select_baby, parent, false);
    }
    Baby baby = babies.get(position);
    SimpleDraweeView icon = ViewHolder.get(convertView, R.id.view1);
    icon.setImageURI(Uri.parse(baby.baby_headpic));

    TextView name = ViewHolder.get(convertView, R.id.textV1);
    name.setText(baby.baby_name);
    ImageView sex = ViewHolder.get(convertView, R.id.view2);
    // 1 shows the boy icon, 2 the girl icon; any other value, including 0, shows the pregnancy
    // icon.
    switch (baby.baby_sex) {
      case 1:
        sex.setImageResource(R.mipmap.boy);
        break;
      case 2:
        sex.setImageResource(R.mipmap.girl);
        break;
      default:
        sex.setImageResource(R.mipmap.pregnancy);
        break;
    }

    TextView desc = ViewHolder.get(convertView, R.id.textV2);

    // The age and re_nums values fill the format placeholders of the description string in that
    // order.
    String descStr = String.format(convertView.getContext().getString(R.string.select_baby_list_desc),
        baby.age,
        baby.re_nums);
    desc.setText(descStr);

    // A new listener is built on each bind so the recycled button always acts on the baby now
    // shown.
    View.OnClickListener clickListener = fragment.new ItemViewClick(baby);
    View edit = ViewHolder.get(convertView, R.id.button2);
    if (baby.isMy) {
      // Visibility is set only when it differs from the wanted state.
      if (edit.getVisibility() != View.VISIBLE) {
        edit.setVisibility(View.VISIBLE);
      }
    } else {
      if (edit.getVisibility() != View.GONE) {
        edit.setVisibility(View.GONE);
      }
    }
    edit.setOnClickListener(clickListener);

    return convertView;
  }
}
