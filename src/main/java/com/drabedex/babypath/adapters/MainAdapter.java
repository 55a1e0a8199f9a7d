/*
 * Shows a feed of Dynamic entries in a ListView that belongs to a MainFragment. Each position gets
 * a layout chosen by the entry's DTYPE. The shared tag, age and text fields are filled first. An
 * ADD entry then gets its two pictures and a dismiss button, and every other entry is bound as an
 * ItemDynamic card with title, issuer, likes, comments, share, edit and its media. Clicks go to
 * small inner listeners built on each bind that hold the bound entry. Several bindings read
 * mainFragment.baby, so that field must be set before the list is drawn.
 */
package com.drabedex.babypath.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.EditDynamicActivity;
import com.drabedex.babypath.PhotoGalleryActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.ShareDialog;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.entity.Dynamic;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.VideoDynamic;
import com.drabedex.babypath.fragment.MainFragment;
import com.drabedex.babypath.libs.utils.MediaManager;
import com.drabedex.babypath.operation.DynamicAudio;
import com.drabedex.babypath.operation.LikePresenter;
import com.drabedex.babypath.operation.ShareManager;
import com.tencent.smtt.sdk.TbsVideo;
import com.wangwenhao.tool.ViewHolder;

import java.util.List;

public class MainAdapter extends BaseAdapter {
    /**
     * Request code for the Edit listener's startActivityForResult, so the fragment can recognise
     * the edit result when it comes back.
     */
    public static final int EDIT_DYNAMIC = 0x52;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, so Cancel removing an entry changes the caller's list as well.
     */
    private List<Dynamic> datas;
    private MainFragment mainFragment;
    /**
     * One dialog is built per adapter and shared by every ShareManager created in binding.
     */
    private ShareDialog shareDialog;

    public MainAdapter(List<Dynamic> datas, MainFragment mainFragment) {
        this.datas = datas;
        this.mainFragment = mainFragment;
        // The inflater and share dialog come from the fragment's context and activity, so the
        // fragment must already be attached when the adapter is constructed.
        this.layoutInflater = LayoutInflater.from(mainFragment.getContext());
        this.shareDialog = new ShareDialog(mainFragment.getActivity());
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated, using this position's DTYPE. A recycled view is
        // reused as it is, which relies on ListView returning views of the same getItemViewType.
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        // On every bind, whatever view in the activity holds focus loses it.
        View focusView = mainFragment.getActivity().getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }
        final Dynamic dynamic = datas.get(position);
        TextView tag = (TextView) ViewHolder.get(convertView, R.id.dynamic_tag);
        final TextView age = (TextView) ViewHolder.get(convertView, R.id.dynamic_age);
        final TextView text = (TextView) ViewHolder.get(convertView, R.id.dynamic_text);
        tag.setText(dynamic.getTag());
        age.setText(dynamic.getAge());
        text.setText(dynamic.getText());
        // The ADD card is never cast to ItemDynamic. It only gets its two pictures and the dismiss
        // listener.
        if (dynamic.getDtype() == Dynamic.DTYPE.ADD) {
            ImageView view1 = (ImageView) ViewHolder.get(convertView, R.id.view1);
            ImageView view2 = (ImageView) ViewHolder.get(convertView, R.id.view2);
            ViewHolder.get(convertView, R.id.dynamic_add_cannel).setOnClickListener(new Cancel());
            // A baby_sex of 1 selects the add1 and add2 pictures. Any other value, including 0,
            // selects add3 and add4.
            if (mainFragment.baby.baby_sex == 1) {
                view1.setImageResource(R.mipmap.dynamic_add1);
                view2.setImageResource(R.mipmap.dynamic_add2);
            } else {
                view1.setImageResource(R.mipmap.dynamic_add3);
                view2.setImageResource(R.mipmap.dynamic_add4);
            }
        } else {
            binding(convertView, dynamic);
        }
        return convertView;
    }

    private void binding(View convertView, Dynamic dynamic) {
        // Every entry that is not ADD is cast to ItemDynamic, so any other Dynamic class reaching
        // this point throws ClassCastException.
        final ItemDynamic mItemDynamic = (ItemDynamic) dynamic;
        final TextView text = (TextView) ViewHolder.get(convertView, R.id.dynamic_text);
        final TextView title = (TextView) ViewHolder.get(convertView, R.id.dynamic_item_title);
        // All item fields below are bound only when the inflated layout yields a title view.
        if (title != null) {
            final TextView issuer = (TextView) ViewHolder.get(convertView, R.id.dynamic_item_issuer);
            final View edit = ViewHolder.get(convertView, R.id.dynamic_item_edit);
            // 分享
            final View share = ViewHolder.get(convertView, R.id.dynamic_item_share);
            // Share title rule: a non-blank title gets the baby name in front with no space, so
            // name "Mia" and title "walked" give "Miawalked". A blank title falls back to the
            // text, and a blank text falls back to share_title2 formatted with the baby name.
            String shareTitle = mItemDynamic.getTitle();
            if (shareTitle.trim().isEmpty()) {
                shareTitle = mItemDynamic.getText();
                if (shareTitle.trim().isEmpty()) {
                    shareTitle = convertView.getContext().getString(R.string.share_title2, mainFragment.baby.baby_name);
                }
            } else {
                shareTitle = mainFragment.baby.baby_name + shareTitle;
            }
            share.setOnClickListener(new ShareManager(mItemDynamic.getUid(), mItemDynamic.getId(), mainFragment.baby.id, shareTitle, mainFragment.baby.baby_headpic, shareDialog));

            // 喜欢我
            final TextView like = (TextView) ViewHolder.get(convertView, R.id.dynamic_item_like);
            like.setOnClickListener(new LikePresenter(mItemDynamic, mainFragment.baby.id));
            // 评论
            final TextView commentNum = (TextView) ViewHolder.get(convertView, R.id.dynamic_item_comment_num);
            final ListView comments = (ListView) ViewHolder.get(convertView, R.id.dynamic_item_comments);
            final View comment = ViewHolder.get(convertView, R.id.dynamic_item_comment);

            // The shown title has no fallback. A blank title stays blank, and only a non-blank one
            // gets the baby name prefix.
            String titleStr = mItemDynamic.getTitle();
            if (!titleStr.trim().isEmpty()) {
                titleStr = mainFragment.baby.baby_name + titleStr;
            }
            title.setText(titleStr);
            text.setText(mItemDynamic.getText());
            // Issuer and add time are joined by eight spaces in a single TextView.
            String issuerStr = mItemDynamic.getIssuer() + "        " + mItemDynamic.getAddTime();
            issuer.setText(issuerStr);
            String likeStr = mItemDynamic.getLike() + "";
            like.setText(likeStr);
            // The like icon follows the entry's own isLike flag, so a recycled view always gets
            // its icon reset on each bind.
            if (mItemDynamic.isLike()) {
                like.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dynamic_like_true, 0, 0, 0);
            } else {
                like.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.dynamic_like_false, 0, 0, 0);
            }
            // The comment count is the size of the comment list held in memory, not a separate
            // counter.
            String str = mItemDynamic.getComments().size() + "";
            commentNum.setText(str);
            // A new CommentAdapter is built on every bind. The count label and the comment button
            // share one presenter, which holds this adapter, so both clicks act on the same list
            // that the inner ListView shows.
            CommentAdapter commentAdapter = new CommentAdapter(mItemDynamic.getComments(), mainFragment.getActivity());
            // CommentPresenter is an inner class of MainFragment, so it is created through the
            // fragment instance.
            MainFragment.CommentPresenter commentPresenter = mainFragment.new CommentPresenter(commentAdapter, mItemDynamic);
            commentNum.setOnClickListener(commentPresenter);
            comment.setOnClickListener(commentPresenter);
            comments.setAdapter(commentAdapter);
            edit.setOnClickListener(new Edit(mItemDynamic));


            // The type-specific part reuses the ids view1 and dynamic_img1 for different widget
            // kinds, each matching the layout that createView inflated for that DTYPE.
            switch (dynamic.getDtype()) {
                case PHOTO1: {
                    final PhotoDynamic photoDynamic1 = (PhotoDynamic) mItemDynamic;
                    Photo mPhoto = new Photo(photoDynamic1);
                    SimpleDraweeView img = (SimpleDraweeView) ViewHolder.get(convertView, R.id.dynamic_img1);
                    // PHOTO1 needs at least one photo URI and PHOTO2 at least two. get(0) and
                    // get(1) throw IndexOutOfBoundsException otherwise.
                    img.setImageURI(Uri.parse(photoDynamic1.getPhotos().get(0)));
                    img.setOnClickListener(mPhoto);
                    break;
                }
                case PHOTO2: {
                    final PhotoDynamic photoDynamic2 = (PhotoDynamic) mItemDynamic;
                    Photo mPhoto = new Photo(photoDynamic2);
                    SimpleDraweeView img1 = (SimpleDraweeView) ViewHolder.get(convertView, R.id.dynamic_img1);
                    SimpleDraweeView img2 = (SimpleDraweeView) ViewHolder.get(convertView, R.id.dynamic_img2);
                    img1.setImageURI(Uri.parse(photoDynamic2.getPhotos().get(0)));
                    img2.setImageURI(Uri.parse(photoDynamic2.getPhotos().get(1)));
                    // Both images share one Photo listener, which tells them apart by view id to
                    // pick the start page.
                    img1.setOnClickListener(mPhoto);
                    img2.setOnClickListener(mPhoto);
                    break;
                }
                case ADD:
                    break;
                case PHOTO_MODE: {
                    final PhotoDynamic photoDynamicMode = (PhotoDynamic) mItemDynamic;
                    Photo mPhoto = new Photo(photoDynamicMode);
                    // In the photo grid layout, view1 is a GridView, and a grid tap passes its
                    // position to Photo.onItemClick.
                    GridView gridView = (GridView) ViewHolder.get(convertView, R.id.view1);
                    gridView.setAdapter(new DynamicPhotoAdapter(photoDynamicMode.getPhotos()));
                    gridView.setOnItemClickListener(mPhoto);
                    break;
                }
                case TEXT:
                    break;
                case VIDEO: {
                    // In the video layout, view1 acts as the play button, and the preview picture
                    // goes into dynamic_img1.
                    final View play = ViewHolder.get(convertView, R.id.view1);
                    VideoDynamic videoDynamic = (VideoDynamic) mItemDynamic;
                    play.setOnClickListener(new Video(videoDynamic));
                    SimpleDraweeView videoPic = (SimpleDraweeView) ViewHolder.get(convertView, R.id.dynamic_img1);
                    videoPic.setImageURI(Uri.parse(videoDynamic.getVideoPic()));
                    break;
                }
                case RECORD: {
                    RecordDynamic recordDynamic = (RecordDynamic) mItemDynamic;
                    TextView height = (TextView) ViewHolder.get(convertView, R.id.dynamic_height);
                    TextView weight = (TextView) ViewHolder.get(convertView, R.id.dynamic_weight);
                    // The int cast truncates, so a height of 75.8 shows as "75".
                    String heightStr = (int) recordDynamic.getBaby_height() + "";
                    String weightStr = (int) recordDynamic.getBaby_weight() + "";
                    height.setText(heightStr);
                    weight.setText(weightStr);
                    break;
                }
                case AUDIO: {

                    AudioDynamic audioDynamic = (AudioDynamic) mItemDynamic;
                    final DynamicAudio dynamicAudio = DynamicAudio.getInstance();
                    TextView audio = (TextView) ViewHolder.get(convertView, R.id.dynamic_audio);
                    // DynamicAudio is a shared instance. Only the item it is tagged with, and
                    // marked playing, gets the playing background; a recycled view showing another
                    // item gets the play background back. This recycled TextView is handed over so
                    // the player tracks the view now showing that item.
                    if (audioDynamic.isPlaying() && audioDynamic == dynamicAudio.getTag()) {
                        audio.setBackgroundResource(R.mipmap.dynamic_audio_playing);
                        dynamicAudio.setAudio(audio);
                    } else {
                        audio.setBackgroundResource(R.mipmap.dynamic_audio_play);
                    }
                    audio.setOnClickListener(new AudioPlay(audioDynamic));
                    break;
                }
            }
        }
    }

    /**
     * Only this position's DTYPE is used. Any type not listed falls back to the ADD layout.
     */
    private View createView(int position, ViewGroup parent) {
        View view;
        switch (datas.get(position).getDtype()) {
            case PHOTO1:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_photo1, parent, false);
                break;
            case PHOTO2:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_photo2, parent, false);
                break;
            case PHOTO_MODE:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_photo_grid, parent, false);
                break;
            case VIDEO:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_video, parent, false);
                break;
            case RECORD:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_record, parent, false);
                break;
            case AUDIO:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_audio, parent, false);
                break;
            case ADD:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_add, parent, false);
                break;
            case TEXT:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_text, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.view_item_dynamic_add, parent, false);
                break;
        }
        return view;

    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the DTYPE ordinal, so reordering the enum changes which recycled views
        // ListView hands back.
        return datas.get(position).getDtype().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return Dynamic.DTYPE.values().length - 1;
    }



    /**
     * Opens PhotoGalleryActivity with all of the entry's photo URIs. Plain image clicks use
     * onClick and grid taps use onItemClick.
     */
    private class Photo implements View.OnClickListener, AdapterView.OnItemClickListener {
        private PhotoDynamic mPhotoDynamic;

        public Photo(PhotoDynamic mPhotoDynamic) {
            this.mPhotoDynamic = mPhotoDynamic;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), PhotoGalleryActivity.class);
            // Only the second image sets "page" to 1. The first image leaves the extra unset, so
            // the gallery uses its own default.
            if (v.getId() == R.id.dynamic_img2) {
                intent.putExtra("page", 1);
            }
            intent.putExtra("uris", mPhotoDynamic.getPhotos());
            v.getContext().startActivity(intent);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(view.getContext(), PhotoGalleryActivity.class);
            // The grid position is used directly as the start page, so tapping the third cell
            // opens page 2.
            intent.putExtra("page", position);
            intent.putExtra("uris", mPhotoDynamic.getPhotos());
            view.getContext().startActivity(intent);
        }
    }

    private class Video implements View.OnClickListener {
        private VideoDynamic videoDynamic;

        public Video(VideoDynamic videoDynamic) {
            this.videoDynamic = videoDynamic;
        }

        @Override
        public void onClick(View v) {
            // Title fallback chain: title, then text, then the baby name.
            String title = videoDynamic.getTitle();
            if (title.trim().isEmpty()) {
                title = videoDynamic.getText();
            }
            if (title.trim().isEmpty()) {
                title = mainFragment.baby.baby_name;
            }
            Bundle bundle = new Bundle();
            // The same title is passed under both "title" and "videoTitle".
            bundle.putString("title", title);
            bundle.putString("videoTitle", title);
            TbsVideo.openVideo(v.getContext(), videoDynamic.getVideo(), bundle);

        }
    }

    private class Edit implements View.OnClickListener {
        private ItemDynamic itemDynamic;

        public Edit(ItemDynamic itemDynamic) {
            this.itemDynamic = itemDynamic;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), EditDynamicActivity.class);
            intent.putExtra("bid", mainFragment.baby.id);
            intent.putExtra("Dynamic", itemDynamic);
            // Started through the fragment rather than the context, so the result is delivered to
            // the fragment's onActivityResult with EDIT_DYNAMIC.
            mainFragment.startActivityForResult(intent, EDIT_DYNAMIC);
        }
    }

    private class Cancel implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stores isShow as false in the "baby_time" preferences. apply writes in the
            // background and does not report failure.
            v.getContext().getSharedPreferences("baby_time", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("isShow", false)
                    .apply();
            // Always removes index 0, so the ADD card must be the first entry when its dismiss
            // button is clicked.
            datas.remove(0);
            MainAdapter.this.notifyDataSetChanged();
        }
    }

    private class AudioPlay implements View.OnClickListener {
        private AudioDynamic mAudioDynamic;

        public AudioPlay(AudioDynamic mAudioDynamic) {
            this.mAudioDynamic = mAudioDynamic;
        }

        @Override
        public void onClick(View v) {
            // Toggles on the entry's own playing flag, not on the view's current background.
            if (!mAudioDynamic.isPlaying()) {
                final DynamicAudio dynamicAudio = DynamicAudio.getInstance();
                // The shared DynamicAudio gets this entry and view before playback starts. getView
                // compares this tag to decide which recycled view shows the playing background.
                dynamicAudio.setTag(mAudioDynamic);
                dynamicAudio.setAudio((TextView) v);
                mAudioDynamic.setPlaying(true);
                v.setBackgroundResource(R.mipmap.dynamic_audio_playing);
                MediaManager.playSound(mAudioDynamic.getAudio(), dynamicAudio);
            } else {
                // The stop branch clears the flag and pauses. The background is not changed here.
                mAudioDynamic.setPlaying(false);
                MediaManager.pause();

            }
        }
    }

}
