/*
 * Shows one diary entry and its comments. It loads the entry over HTTP using the "id" and "bid"
 * fragment arguments, builds a header view that depends on the entry type (text, audio, video,
 * photo gallery or growth record) and puts it above the comment ListView. The user can post a
 * comment, long-press a comment to delete it, or delete the whole entry from a popup menu. The
 * shared comments list backs the adapter, bid is replaced by the server's value and reused by
 * later requests, and headerView is rebuilt on every load. Touches on the custom layouts call
 * onTouch, which closes the comment input.
 */
package com.drabedex.babypath.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.adapters.CommentAdapter;
import com.drabedex.babypath.adapters.PhotoGalleryAdapter;
import com.drabedex.babypath.dialog.DelectDialog;
import com.drabedex.babypath.dialog.ShareDialog;
import com.drabedex.babypath.entity.AudioDynamic;
import com.drabedex.babypath.entity.Comment;
import com.drabedex.babypath.entity.ItemDynamic;
import com.drabedex.babypath.entity.MainTouch;
import com.drabedex.babypath.entity.NavigationBar;
import com.drabedex.babypath.entity.PhotoDynamic;
import com.drabedex.babypath.entity.RecordDynamic;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.entity.VideoDynamic;
import com.drabedex.babypath.libs.utils.MediaManager;
import com.drabedex.babypath.operation.DynamicAudio;
import com.drabedex.babypath.operation.ShareManager;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.SwipeRefreshHelper;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainFrameLayout;
import com.drabedex.babypath.widget.TouchMainSwipeRefreshLayout;
import com.drabedex.babypath.widget.WrapContentHeightViewPager;
import com.tencent.smtt.sdk.TbsVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dynamic (Details)
 */
public class  DynamicDetailsFragment extends BaseSupportUMengFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, MainTouch, AdapterView.OnItemLongClickListener {
    /**
     * Entry id, reread from the "id" argument on every initData. It is sent as "id" to the detail
     * and delete requests and as "cid" when posting a comment; when it is 0 the entry-delete
     * confirmation does nothing.
     */
    private long id;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private CommentAdapter adapter;
    /**
     * Monitor held while a detail response is parsed into the comment list and header.
     */
    private final Object object = new Object();
    /**
     * Same list instance the adapter was built with, so clear, addAll and remove here show up once
     * the adapter is notified or reattached.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private EditText editText;
    private LinearLayout editGroup;
    private SimpleDateFormat titleDate;
    private TextView title;
    private Handler handler = new Handler();
    private DelectDialog delectCommentDialog;
    private DelectDialog delectDialog;
    private ShareDialog shareDialog;
    private InputMethodManager imm;
    private NavigationBar navigationBar;
    /**
     * Starts as the "bid" argument, then is overwritten by the "bid" in each successful detail
     * response; comment posting, sharing and both deletes send the current value.
     */
    private int bid;
    /**
     * Header row currently attached to the ListView; null before the first successful load and
     * after each reload clears it.
     */
    private View headerView;
    private ListView listView;

    /**
     * Wires the views, dialogs and title-bar menu, then calls autoRefresh last, so the first load
     * starts only after imm, the dialogs and the adapter exist.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dynamic_details, container, false);
        view.findViewById(R.id.system_back).setOnClickListener(this);
        view.findViewById(R.id.button1).setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.textV1);
        listView = (ListView) view.findViewById(R.id.view2);
        editGroup = (LinearLayout) view.findViewById(R.id.edit_grop);
        TouchMainSwipeRefreshLayout swipeRefreshLayout = (TouchMainSwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE);
        swipeRefreshLayout.setMainTouch(this);
        mSwipeRefreshHelper = new SwipeRefreshHelper(swipeRefreshLayout);
        // Every pull or autoRefresh waits 1200 ms before loading; the isAdded check skips the load
        // if the fragment was detached during the wait, because initData needs its arguments and
        // context.
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) initData();
                    }
                }, 1200L);
            }
        });
        // The adapter shares the comments list, so later changes to that list reach the rows.
        adapter = new CommentAdapter(comments, R.layout.view_item_comment_2, getActivity());
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        TouchMainFrameLayout frameLayout = (TouchMainFrameLayout) view.findViewById(R.id.view1);
        frameLayout.setMainTouch(this);
        title = (TextView) frameLayout.findViewById(R.id.system_title);
        // Adds the overflow button to the title bar; its id is what routes clicks to menu.show()
        // in onClick.
        addMenu(frameLayout);
        titleDate = new SimpleDateFormat(getString(R.string.system_date), Locale.getDefault());
        // Both delete dialogs are DelectDialog; onItemLongClick casts the comment dialog's
        // listener back to CommentDialogClick, so that listener type must stay.
        delectDialog = new DelectDialog(getContext(), new DialogClick(), R.string.edit_dynamic_delete_title);
        delectCommentDialog = new DelectDialog(context, new CommentDialogClick(), R.string.dynamic_details_comment_delete);
        Activity activity = getActivity();
        editText.setOnClickListener(this);
        // navigationBar is set only under MainActivity; otherwise it stays null and onTouch and
        // onClick skip showing or dismissing it.
        if (activity instanceof MainActivity) {
            navigationBar = ((MainActivity) activity).navigationBar;
        }
        shareDialog = new ShareDialog(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mSwipeRefreshHelper.autoRefresh();
        return view;
    }

    /**
     * Closes the comment input: it blocks focus for the input group, clears the EditText focus and
     * shows the navigation bar when one exists, and hides the keyboard only when the window's
     * softInputMode is 0, meaning no state or adjust flags are set. It is also called after loads
     * and successful posts.
     */
    @Override
    public void onTouch() {
        editGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (navigationBar != null) {
            editText.clearFocus();
            navigationBar.show();
        }
        if (getActivity().getWindow().getAttributes().softInputMode == 0) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Row 0 is the header once one is added, so positions are not indexes into comments.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Comment comment = (Comment) parent.getItemAtPosition(position);
        // the header view carries no comment
        if (comment == null) {
            return false;
        }
        ((CommentDialogClick) delectCommentDialog.getOnClickListener()).setComment(comment);
        delectCommentDialog.show();
        return true;
    }

    private PopupMenu menu;

    /**
     * Builds the overflow ImageButton in code with 10 dp padding and margins of 10 dp on the right
     * and 1 dp at the bottom, and attaches a PopupMenu inflated from the menu resource with this
     * fragment as the item listener.
     */
    private void addMenu(FrameLayout parent) {
        ImageButton elseAction = new ImageButton(getContext());
        elseAction.setId(R.id.system_button);
        // Inserting at child index 2 requires the frame to already hold at least two children,
        // otherwise addView throws.
        parent.addView(elseAction, 2);
        // addView without params gives the child default FrameLayout params, so this cast holds
        // and the params can be edited in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) elseAction.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        int dip = Util.dip2px(getContext(), 10);
        params.setMargins(0, 0, dip, Util.dip2px(getContext(), 1));
        elseAction.setScaleType(ImageView.ScaleType.FIT_CENTER);
        elseAction.setLayoutParams(params);
        elseAction.setPadding(dip, dip, dip, dip);
        elseAction.setBackgroundResource(R.drawable.titlebar_back);
        elseAction.setImageResource(R.mipmap.menu);
        elseAction.setOnClickListener(this);
        menu = new PopupMenu(getContext(), elseAction);
        menu.inflate(R.menu.dynamic_details_delect);
        menu.setOnMenuItemClickListener(this);
    }

    /**
     * Reloads each time the fragment becomes visible again; hiding triggers nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Clears the typed comment, rereads id and bid from the arguments (which must be present) and
     * sends them with the user token. The callback then rebuilds the comments and the header.
     */
    @Override
    public void initData() {//获取详细数据
        onTouch();
        editText.setText("");
        Bundle bundle = getArguments();
        this.id = bundle.getLong("id");
        this.bid = bundle.getInt("bid");
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());//用户口令
        param.put("id", id + "");
        param.put("bid", bid + "");
        // The three formats belong to this callback and are passed to Util.getItemDynamicFromJSON
        // to format the entry's times.
        OkHttpClientManager.getInstance().request("http://203.0.113.10/Baby/dtDetail", new NetWorkBack() {
            //time
            private SimpleDateFormat addTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            private SimpleDateFormat createYear = new SimpleDateFormat("yy", Locale.getDefault());
            private SimpleDateFormat createMonth = new SimpleDateFormat("M" + getString(R.string.system_month), Locale.getDefault());

            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                mSwipeRefreshHelper.refreshComplete();
            }

            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                int state = jsonObject.getIntValue("state");

                // State 3 opens WelcomeActivity with CLEAR_TOP and leaves the current comments and
                // header in place.
                if (state==3){
                    mSwipeRefreshHelper.refreshComplete();
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else {
                    // For every state other than 3, the old comments and header are dropped first.
                    // A failed load, for example state 2, therefore shows an empty list and a
                    // toast with the server message.
                    comments.clear();//清除数据
                    if (headerView != null) {
                        listView.removeHeaderView(headerView);
                    }
                    headerView = null;
                    // Only state 1 fills data. If Util returns null, the list stays empty and no
                    // header is added.
                    if (state == 1) {
                        synchronized (object) {//获取数据
                            JSONObject object = jsonObject.getJSONObject("data");
                            bid = object.getIntValue("bid");
                            //获得各类item数据
                            ItemDynamic itemDynamic= Util.getItemDynamicFromJSON(object,createYear,createMonth,addTimeFormat);
                            if (itemDynamic != null) {
                                comments.addAll(itemDynamic.getComments());
                                initHeaderView(itemDynamic);
                            }

                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    mSwipeRefreshHelper.refreshComplete();
                }
            }
        }, param);
    }





    /**
     * Title bar rule: a non-blank entry title shows the fixed put_event_title string, and a blank
     * one shows createtime formatted with titleDate. The header is then inflated by type, and the
     * address and the "issuer   addTime" line are filled for every type.
     */
    private void initHeaderView(ItemDynamic mDetails) {
        LayoutInflater from = LayoutInflater.from(listView.getContext());
        if (!mDetails.getTitle().trim().isEmpty()) {//头部
            title.setText(R.string.put_event_title);
        } else {
            title.setText(titleDate.format(new Date(mDetails.getCreatetime())));
        }
        // The default branch covers photos. It sits before RECORD, but labels are matched by
        // value, not order, and its break keeps the photo setup from running into RECORD.
        switch (mDetails.getDtype()) {
            case TEXT://图文消息
                headerView = from.inflate(R.layout.view_details_headervier_text, listView, false);
                criterionHeaderView(headerView, mDetails);
                break;
            case AUDIO://语音
                headerView = from.inflate(R.layout.view_details_headervier_audio, listView, false);
                criterionHeaderView(headerView, mDetails);
                AudioDynamic audioDynamic = (AudioDynamic) mDetails;
                TextView audioPlay = (TextView) headerView.findViewById(R.id.dynamic_details_play_audio);//语音播放按钮
                audioPlay.setOnClickListener(new AudioClick(audioDynamic));
                break;
            case VIDEO://视频
                headerView = from.inflate(R.layout.view_details_headervier_video, listView, false);
                criterionHeaderView(headerView, mDetails);
                final VideoDynamic mVideoDynamic = (VideoDynamic) mDetails;
                SimpleDraweeView icon = (SimpleDraweeView) headerView.findViewById(R.id.image);//图片展示
                icon.setImageURI(Uri.parse(mVideoDynamic.getVideoPic()));
                icon.setOnClickListener(new VideoClick(mVideoDynamic));
                break;
            default://图片
                headerView = from.inflate(R.layout.view_details_headervier_photos, listView, false);
                criterionHeaderView(headerView, mDetails);
                // Any dtype other than TEXT, AUDIO, VIDEO or RECORD must be a PhotoDynamic, or
                // this cast throws.
                PhotoDynamic photoDynamic = (PhotoDynamic) mDetails;
                TextView index = (TextView) headerView.findViewById(R.id.pager_index);//页码
                final WrapContentHeightViewPager wrapContentHeightViewPager = (WrapContentHeightViewPager) headerView.findViewById(R.id.view2);//viewpager 展示
                wrapContentHeightViewPager.setAdapter(new PhotoGalleryAdapter(photoDynamic.getPhotos(), R.layout.view_item_photo_gallery_2));//设置适配器
                PhotoClick photoClick = new PhotoClick(wrapContentHeightViewPager);//图片滑动页面事件
                // Posts an invalidate so the pager redraws after layout, once the adapter's pages
                // exist.
                wrapContentHeightViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapContentHeightViewPager.invalidate();
                    }
                });
                int cont = photoDynamic.getPhotos().size();
                wrapContentHeightViewPager.addOnPageChangeListener(new PhotoChannel(index, cont));//设置页面切换事件
                // The page label is set only for more than one photo. With 3 photos it starts at
                // "1/3"; a single photo leaves the layout's own text.
                if (wrapContentHeightViewPager.getAdapter().getCount() > 1) {
                    String contStr="1/" + cont;
                    index.setText(contStr);
                }
                View last = headerView.findViewById(R.id.button2);
                View next = headerView.findViewById(R.id.button3);

                // The same PhotoClick serves both buttons and tells them apart by view id.
                last.setOnClickListener(photoClick);
                next.setOnClickListener(photoClick);
                break;
            case RECORD://生长记录
                headerView = from.inflate(R.layout.view_details_headervier_growth, listView, false);
                criterionHeaderView(headerView, mDetails);
                RecordDynamic recordDynamic = (RecordDynamic) mDetails;
                TextView height = (TextView) headerView.findViewById(R.id.dymacin_details_growth_height);
                TextView weight = (TextView) headerView.findViewById(R.id.dymacin_details_growth_weight);
                // The int cast drops the fraction, so a height of 72.9 shows as "72".
                String heightStr = "" + (int) recordDynamic.getBaby_height();
                String weightStr = "" + (int) recordDynamic.getBaby_weight();
                height.setText(heightStr);
                weight.setText(weightStr);
                break;
        }
        // Every header layout must contain text_1 and text_2, and criterionHeaderView also needs
        // textV1, textV2 and view1.
        TextView location = (TextView) headerView.findViewById(R.id.text_1);//地址
        TextView issTime = (TextView) headerView.findViewById(R.id.text_2);//时间
        location.setText(mDetails.getAddress());
        String issTimeStr= mDetails.getIssuer() + "   " + mDetails.getAddTime();
        issTime.setText(issTimeStr);
        // The header is added while no adapter is set and the adapter is then reattached. This
        // also redraws the rows from the refilled comments list.
        listView.setAdapter(null);//clear all
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);//重设数据
        onTouch();
    }

    /**
     * Fills the title and body text shared by all header types and attaches a ShareManager to the
     * share button.
     */
    private void criterionHeaderView(View parent, ItemDynamic details) {
        String titleStr = details.getTitle();
        TextView title = (TextView) parent.findViewById(R.id.textV1);
        TextView text = (TextView) parent.findViewById(R.id.textV2);
        TextView share = (TextView) parent.findViewById(R.id.view1);//分享按钮
        // A blank title is made INVISIBLE rather than GONE, so it still takes up its space.
        if (!titleStr.trim().isEmpty()) {
            title.setText(titleStr);
        } else {
            title.setVisibility(View.INVISIBLE);
        }
        text.setText(details.getText());
        // Share title rule: a non-blank title gets the baby's name prefixed with no separator
        // under MainActivity ("Lily" + "First steps" gives "LilyFirst steps"). Otherwise the body
        // text is used, and if that is blank too, share_title2 is formatted with the baby's name,
        // or with "" outside MainActivity.
        String shareTitle = details.getTitle();
        Activity activity = getActivity();
        if (shareTitle.trim().isEmpty()) {
            shareTitle = details.getText();
            if (shareTitle.trim().isEmpty()) {
                if (activity instanceof MainActivity) {
                    shareTitle = getString(R.string.share_title2, ((MainActivity) activity).baby.baby_name);
                } else {
                    shareTitle = getString(R.string.share_title2, "");
                }
            }
        } else {
            if (activity instanceof MainActivity) {
                shareTitle = ((MainActivity) activity).baby.baby_name + shareTitle;
            }
        }
        // Uses the baby's head picture under MainActivity, otherwise a fixed icon URL.
        String icon;
        if (activity instanceof MainActivity) {
            icon = ((MainActivity) activity).baby.baby_headpic;
        } else {
            icon = "http://203.0.113.10/ic_launcher.png";
        }
        // bid here is the value initData has already taken from the response.
        share.setOnClickListener(new ShareManager(details.getUid(),details.getId(), bid, shareTitle, icon, shareDialog));
    }

    /**
     * Dispatches by view id: back, overflow menu, focusing the comment input, and sending a
     * comment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                getActivity().onBackPressed();
                break;
            case R.id.system_button:
                menu.show();
                break;
            case R.id.textV1:
                // Undoes onTouch's focus block, then focuses the input, toggles the keyboard and
                // hides the navigation bar. Because toggleSoftInput toggles, a tap while the
                // keyboard is already showing can close it.
                editGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                editText.requestFocus();
                editText.setFocusable(true);
                InputMethodManager manager = ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (navigationBar != null) {
                    navigationBar.dismiss();
                }
                break;
            case R.id.button1://发布点评
                String text = editText.getText().toString();
                // Blank or whitespace-only text is rejected with an inline error before any
                // request is made.
                if (text.trim().isEmpty()) {
                    editText.setError(context.getString(R.string.system_str_null));
                    editText.setFocusable(true);
                    return;
                }
                // The comment is tied to the entry by sending its id as "cid", together with the
                // current bid.
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());
                param.put("com_title", text);
                param.put("bid", "" + bid);
                param.put("cid", id+"");
                OkHttpClientManager.getInstance().request("http://203.0.113.10/Baby/comMent", new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject json = JSON.parseObject(t);
                        if (json.getIntValue("state") == 1) {
                            JSONObject object = json.getJSONObject("data");
                            long subId = object.getLongValue("cid");
                            String subText = object.getString("com_title");
                            String userName = object.getString("relate");
                            Comment comment = new Comment(subId, userName, subText);
                            adapter.add(comment);
                            onTouch();
                            editText.setText("");
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, param);
                break;
        }
    }

    /**
     * Only the view3 item is handled, by opening the entry-delete confirmation; other items return
     * false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.view3) {
            //删除
            delectDialog.show();
            return true;
        }
        return false;
    }


    /**
     * Opens the entry's video with TbsVideo. The player title falls back from title to text to
     * year, so an entry with both title and text blank shows its year.
     */
    private class VideoClick implements View.OnClickListener {
        private VideoDynamic mVideoDynamic;

        public VideoClick(VideoDynamic mVideoDynamic) {
            this.mVideoDynamic = mVideoDynamic;
        }

        @Override
        public void onClick(View v) {
            //点击播放视频
            String title = mVideoDynamic.getTitle();
            if (title.trim().isEmpty()) {
                title = mVideoDynamic.getText();
            }
            if (title.trim().isEmpty()) {
                title = mVideoDynamic.getYear();
            }
            // The same title is passed under both "title" and "videoTitle".
            Bundle bundle = new Bundle();
            bundle.putString("title", title);//用作视频标题
            bundle.putString("videoTitle", title);//用作视频标题
            TbsVideo.openVideo(v.getContext(), mVideoDynamic.getVideo(), bundle);
        }
    }

    /**
     * Keeps the gallery's "current/total" label in step with the pager; only page selection is
     * handled.
     */
    private class PhotoChannel implements ViewPager.OnPageChangeListener {
        TextView contIndex;
        int cont;

        public PhotoChannel(TextView contIndex, int cont) {
            this.contIndex = contIndex;
            this.cont = cont;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Positions are 0-based, so selecting position 0 of 4 photos shows "1/4".
         */
        @Override
        public void onPageSelected(int position) {
            String index=(position + 1) + "/" + cont;
            contIndex.setText(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Moves the gallery one page back (button2) or forward (button3).
     */
    private class PhotoClick implements View.OnClickListener {
        WrapContentHeightViewPager wrapContentHeightViewPager;

        public PhotoClick(WrapContentHeightViewPager wrapContentHeightViewPager) {
            this.wrapContentHeightViewPager = wrapContentHeightViewPager;
        }

        @Override
        public void onClick(View v) {
            int page = wrapContentHeightViewPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.button2:
                    // The bounds checks keep the page within 0..count-1; previous on the first
                    // page and next on the last page do nothing.
                    if (page - 1 >= 0) {
                        wrapContentHeightViewPager.setCurrentItem(page - 1);
                    }
                    break;
                case R.id.button3:
                    if (page + 1 < wrapContentHeightViewPager.getAdapter().getCount()) {
                        wrapContentHeightViewPager.setCurrentItem(page + 1);
                    }
                    break;
            }
        }
    }

    /**
     * Toggles playback using the playing flag stored on the entry itself rather than on the view.
     */
    private class AudioClick implements View.OnClickListener {
        private AudioDynamic mAudioDynamic;

        public AudioClick(AudioDynamic mAudioDynamic) {
            this.mAudioDynamic = mAudioDynamic;
        }

        @Override
        public void onClick(View v) {
            //点击后播放语音
            boolean isPlay = mAudioDynamic.isPlaying();
            // Starting registers the entry and its button with the DynamicAudio singleton, which
            // is then passed to MediaManager.playSound. Stopping only clears the flag and pauses;
            // the button background is not changed here.
            if (!isPlay) {
                DynamicAudio dynamicAudio = DynamicAudio.getInstance();
                dynamicAudio.setTag(mAudioDynamic);
                dynamicAudio.setAudio((TextView) v);
                mAudioDynamic.setPlaying(true);
                v.setBackgroundResource(R.mipmap.dynamic_audio_playing);
                MediaManager.playSound(mAudioDynamic.getAudio(), dynamicAudio);
            } else {
                mAudioDynamic.setPlaying(false);
                MediaManager.pause();
            }
        }
    }

    /**
     * Confirmation for deleting the whole entry; only which == 0 acts.
     */
    private class DialogClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                //删除动态
                if (id == 0) {
                    return;
                }
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());//用户口令
                param.put("bid", "" + bid);
                param.put("id", "" + id);
                OkHttpClientManager.getInstance().request("http://203.0.113.10/Baby/delete", new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        int state=jsonObject.getIntValue("state");
                        // 1 goes back from the details screen, 3 opens WelcomeActivity with
                        // CLEAR_TOP, and any other state shows the server message.
                        switch (state){
                            case 1://删除成功
                                getActivity().onBackPressed();

                            break;
                            case 3://身份验证错误
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                            default:
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }, param);
            }
        }
    }

    /**
     * Confirmation for deleting one comment. It acts on the comment stored by setComment from the
     * latest long press, so setComment must run before the dialog is confirmed.
     */
    private class CommentDialogClick implements DialogInterface.OnClickListener {
        private Comment comment;

        public void setComment(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                String url = "http://203.0.113.10/Baby/pinglundelete";
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());//用户口令
                param.put("bid", "" + bid);
                // The comment's own id goes in "id"; the entry id is not sent.
                param.put("id", "" + comment.getId());
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        int states = jsonObject.getIntValue("state");
                        // On success the stored comment is removed from the shared list and the
                        // adapter is notified, so the row disappears without a reload.
                        if (states == 1) {
                            comments.remove(comment);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, param);

            }
        }
    }
}
