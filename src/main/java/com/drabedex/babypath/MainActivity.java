/*
 * Runs the home screen as one activity that swaps fragments inside a single container and keeps
 * its own stack of shown fragments for back navigation. On start it opens the local message
 * database, creates the three root fragments and builds a floating menu whose four buttons open
 * PutActivity with a type. It then loads the baby list from the server, picks the current baby,
 * and lets result() show the main page or the welcome page. A broadcast receiver records opened
 * push messages and routes them to a list, a web page or a detail page. It also recounts unread
 * messages for whichever fragment is the message bar. switchover and fragmentBack read the stack's
 * top, so a root fragment must be added before any other navigation.
 */
package com.drabedex.babypath;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.entity.Baby;
import com.drabedex.babypath.entity.DataResult;
import com.drabedex.babypath.entity.MessageBar;
import com.drabedex.babypath.entity.NavigationBar;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.fragment.BigEventsFragment;
import com.drabedex.babypath.fragment.ChineDetailFragment;
import com.drabedex.babypath.fragment.ChineFragment;
import com.drabedex.babypath.fragment.DynamicDetailsFragment;
import com.drabedex.babypath.fragment.GrowthFragment;
import com.drabedex.babypath.fragment.GrowthListFragment;
import com.drabedex.babypath.fragment.MainFragment;
import com.drabedex.babypath.fragment.MainWelFragment;
import com.drabedex.babypath.fragment.MessageFragment;
import com.drabedex.babypath.fragment.PhotosDetailsFragment;
import com.drabedex.babypath.fragment.PhotosFragment;
import com.drabedex.babypath.fragment.SelectBabyFragment;
import com.drabedex.babypath.fragment.SettingsFragment;
import com.drabedex.babypath.fragment.SignFragment;
import com.drabedex.babypath.fragment.UserFragment;
import com.drabedex.babypath.fragment.UserInfoFragment;
import com.drabedex.babypath.operation.MessageManager;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.umeng.analytics.MobclickAgent;
import com.wangwenhao.tool.BaseSupportFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class MainActivity extends BaseActivity implements View.OnClickListener, DataResult, RadioGroup.OnCheckedChangeListener {

    /**
     * True only during the two-second window after a first back press at a root page; a second
     * press in that window exits, and Time.onFinish clears it.
     */
    private boolean isBack = false;

    /**
     * Filled in initData from the server's two arrays; while it is empty the floating menu refuses
     * to stay open.
     */
    public ArrayList<Baby> babies = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    private RadioGroup radioGroup;
    /**
     * Countdown started by the first back press; it is nulled just before the app exits.
     */
    private Time time;

    /**
     * Current baby; an id of -1 marks that no baby could be chosen, which result() turns into the
     * welcome page.
     */
    public Baby baby;

    /**
     * put is only measured to size the floating button; bg is the overlay shown while the menu is
     * open, and a click on it reaches onClick's default branch.
     */
    private View put;
    private View bg;

    private FragmentManager mFragmentManager;
    /**
     * Mirrors what the user sees, with the visible fragment on top: switchover pushes or replaces
     * the top, fragmentBack pops it, and choosing a tab collapses it to one entry.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * Created on first use and then reused, so each page keeps its state between visits.
     */
    private Fragment chine, sign, user, userInfo, event, chineDetail, dynamicDetails, growthChart, growthList, photos, selectBaby,
            settings, photosDetails, mainWel, main, message;
    /**
     * Target of the unread marker in upDateMessage; it is set to the user fragment or to the top
     * fragment after result().
     */
    private MessageBar messageBar;

    /**
     * Icon j goes to the sub button with id j + 1, which onClick turns into the put type.
     */
    private int[] imaRes = {R.mipmap.main_put_audio, R.mipmap.main_put_map, R.mipmap.main_put_video, R.mipmap.main_put_grow};

    public NavigationBar navigationBar;
    public SQLiteDatabase db;
    /**
     * Set when PutActivity returns OK, so other pages can tell that new content was posted.
     */
    public boolean isRefresh = false;
    /**
     * Preferred baby id: read from preferences in init, overwritten by AddBabyActivity's result,
     * then matched in initData.
     */
    private int bid;
    private static final int REQUEST_ADD = 80;
    private static final int REQUEST_PUT = 81;
    private MessageReceiver mMessageReceiver;

    @Override
    public void onResumeUMeng() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPauseUMeng() {
        MobclickAgent.onPause(this);
    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.drabedex.babypath.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_OPEN_ACTION = "com.drabedex.babypath.MESSAGE_OPEN_ACTION";

    /**
     * Receives push broadcasts while the activity is registered; opening a message marks it read
     * and navigates, and a new message only triggers a recount.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras carry JSON with a state that picks the target and an id used as the read
            // marker.
            if (MESSAGE_OPEN_ACTION.equals(intent.getAction())) {
                String extras = intent.getStringExtra(KEY_EXTRAS);
                JSONObject json = JSON.parseObject(extras);
                int state = json.getIntValue("state");
                String url;
                int id = json.getIntValue("id");
                String phone = String.valueOf(User.getInstance().getPhone());
                // 已读过的消息不再记一行, 否则已读数多于实际, 还有未读时标记也会消失
                Cursor cursor = db.rawQuery("select * from message where message_user = ? and message_id = ?",
                        new String[]{phone, String.valueOf(id)});
                // A row is inserted only when none exists for this user and message, so each
                // message counts once toward the read total that upDateMessage compares against.
                if (cursor.getCount() < 1) {
                    String sql = "INSERT INTO message (message_id , message_user ) VALUES ( " + id + " , ? )";
                    db.execSQL(sql, new Object[]{phone});
                }
                cursor.close();
                Bundle bundle;
                // State 1 opens the message list, 2 opens the given url in WebActivity, and 3
                // opens a dynamic detail with rid as id; any other state only records the read.
                switch (state) {
                    case 1:
                        startMessage();
                        break;
                    case 2:
                        url = json.getString("url");
                        Intent web = new Intent(MainActivity.this, WebActivity.class);
                        web.putExtra("url", url);
                        startActivity(web);
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putLong("id", json.getLong("rid"));
                        bundle.putInt("bid", json.getIntValue("bid"));
                        dynamicDetails(bundle);
                        break;
                }
            } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                upDateMessage();
            }
        }
    }

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void getViews() {
        put = findViewById(R.id.button2);
        radioGroup = (RadioGroup) findViewById(R.id.view2);
        bg = findViewById(R.id.view3);
    }

    /**
     * Each page opened through childPage is created on its first call and kept in its field, so
     * later calls show the same instance.
     */
    public void selectBaby() {
        selectBaby = childPage(selectBaby, SelectBabyFragment.class);
    }

    public void jumpToSign() {
        sign = childPage(sign, SignFragment.class);
    }

    public void jumpToEvent() {
        event = childPage(event, BigEventsFragment.class);
    }

    public void editUserInfo() {
        userInfo = childPage(userInfo, UserInfoFragment.class);
    }

    public void settings() {
        settings = childPage(settings, SettingsFragment.class);
    }

    public void chine() {
        chine = childPage(chine, ChineFragment.class);
    }

    /**
     * The existing argument bundle is updated in place, because arguments cannot be set again once
     * the fragment is active.
     */
    public void chineDetail(Bundle bundle) {
        if (chineDetail == null) {
            chineDetail = new ChineDetailFragment();
            chineDetail.setArguments(new Bundle());
        }
        chineDetail.getArguments().putParcelable("data", bundle.getParcelable("data"));
        switchover(chineDetail, true);
        // Clearing the tab selection marks a child page; onCheckedChanged ignores the resulting
        // -1.
        radioGroup.check(-1);
    }

    /**
     * Chart and list are created together so chartORList can switch to either one.
     */
    public void growthChart() {
        if (growthChart == null) {
            growthChart = new GrowthFragment();
            growthChart.setArguments(new Bundle());

            growthList = new GrowthListFragment();
            growthList.setArguments(new Bundle());
        }
        switchover(growthChart, true);
        radioGroup.check(-1);
    }

    /**
     * Replaces the top in place, so back from either view returns to the page below: [main,
     * growthChart] becomes [main, growthList].
     */
    public void chartORList() {
        Fragment temp = fragmentStack.lastElement();
        if (temp == growthChart) {
            switchover(growthList, false);
        } else {
            switchover(growthChart, false);
        }
    }

    /**
     * The current baby's id plus year and month are written into the reused bundle before showing
     * the page.
     */
    public void lookPhotosDetails(int year, int month) {
        if (photosDetails == null) {
            photosDetails = new PhotosDetailsFragment();
            photosDetails.setArguments(new Bundle());
        }
        Bundle bundle = photosDetails.getArguments();
        bundle.putInt("id", baby.id);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        switchover(photosDetails, true);
        radioGroup.check(-1);
    }

    public void lookPhotos() {
        if (photos == null) {
            photos = new PhotosFragment();
            photos.setArguments(new Bundle());
        }
        photos.getArguments().putInt("id", baby.id);
        switchover(photos, true);
        radioGroup.check(-1);
    }

    /**
     * The first call adopts the caller's bundle as arguments; later calls copy bid and id into
     * that same bundle.
     */
    public void dynamicDetails(Bundle bundle) {
        if (dynamicDetails == null) {
            dynamicDetails = new DynamicDetailsFragment();
        }
        if (dynamicDetails.getArguments() == null) {
            dynamicDetails.setArguments(bundle);
        } else {
            Bundle data = dynamicDetails.getArguments();
            data.putInt("bid", bundle.getInt("bid"));
            data.putLong("id", bundle.getLong("id"));
        }
        switchover(dynamicDetails, true);
        radioGroup.check(-1);
    }

    /**
     * New children share the user fragment's argument bundle, so initFragment must have run first;
     * the instance is returned for the caller to keep in its field.
     */
    public <T extends BaseSupportFragment> Fragment childPage(Fragment fragment, Class<T> clazz) {
        if (fragment == null) {
            fragment = initChildFragment(clazz, user.getArguments());
        }
        switchover(fragment, true);
        radioGroup.check(-1);
        return fragment;
    }


    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        bg.setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        // Opened once here and closed in onDestroy; the receiver and upDateMessage both query it.
        db = new MessageManager(this).getWritableDatabase();
        mFragmentManager = getSupportFragmentManager();
        initFragment();

        // Centre icon of the floating button; State rotates it between 0 and 135 degrees.
        putImg = new ImageView(this);
        putImg.setImageResource(R.drawable.main_put_button);


        actionButton = new FloatingActionButton.Builder(this)
                .setContentView(putImg)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER)
                .build();
        final FloatingActionButton.LayoutParams layoutParams = (FloatingActionButton.LayoutParams) actionButton.getLayoutParams();
        // Posted so that it runs after layout, when put has a height. The button becomes a square
        // of that height plus the dp12 margin: for example, 150 px plus 36 px gives 186 px.
        put.post(new Runnable() {
            @Override
            public void run() {
                Context context = put.getContext();
                int margin = getResources().getDimensionPixelOffset(R.dimen.dp12);
                layoutParams.width = layoutParams.height = put.getHeight() + margin;
                layoutParams.setMargins(0, 0, 0, 0);
                // Inserted at index 0 so the background draws behind the icon; it stays hidden
                // until the menu opens.
                put2 = new View(context);
                put2.setBackgroundResource(R.mipmap.main_put_background);
                put2.setVisibility(View.GONE);
                actionButton.setLayoutParams(layoutParams);
                actionButton.addView(put2, 0);
                actionButton.invalidate();
            }
        });
        actionButton.setBackgroundResource(R.drawable.main_put);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) putImg.getLayoutParams();
        layoutParams2.setMargins(0, 0, 0, 0);
        putImg.setPadding(0, 0, 0, 0);

        // Each sub button is a 40 dp square, converted to pixels for this screen.
        int i = Util.dip2px(this, 40);

        SubActionButton[] buttons = new SubActionButton[4];

        for (int j = 0; j < buttons.length; j++) {
            SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(i, i, Gravity.LEFT | Gravity.TOP);
            itemBuilder.setLayoutParams(layoutParams1);
            ImageView itemIcon = new ImageView(this);
            itemIcon.setImageResource(imaRes[j]);
            buttons[j] = itemBuilder.setContentView(itemIcon).build();
            // Ids 1 to 4 let onClick tell menu buttons apart from the bg overlay, whose id falls
            // to the default branch.
            buttons[j].setId(j + 1);
            buttons[j].setOnClickListener(this);
        }

        FloatingActionMenu.Builder actionMenu = new FloatingActionMenu.Builder(this);
        for (SubActionButton button1 : buttons) {
            actionMenu.addSubActionView(button1);
        }

        // The arc from 210 to 330 degrees spans 120 degrees above the button, so the four buttons
        // sit at 210, 250, 290 and 330.
        this.actionMenu = actionMenu.setStartAngle(210).setEndAngle(330).attachTo(actionButton).setStateChangeListener(new State()).build();
        navigationBar = new NavigationBar(radioGroup, actionButton);
        // init must come before initData, because it loads the saved bid that initData matches
        // against.
        init();
        initData(this);
        registerMessageReceiver();
    }

    private ImageView putImg;
    private FloatingActionButton actionButton;
    private FloatingActionMenu actionMenu;

    /**
     * Registered at high priority, and only senders that hold the app's custom permission are
     * accepted.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_OPEN_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    private View put2;

    /**
     * Any click closes the menu first; a click on the overlay then only hides it and returns
     * without starting anything.
     */
    @Override
    public void onClick(View v) {
        actionMenu.close(true);
        final Intent intent = new Intent(v.getContext(), PutActivity.class);
        // The menu only stays open when babies is non-empty, so baby has been chosen by initData
        // by the time a button is clicked.
        intent.putExtra("bid", baby.id);
        switch (v.getId()) {
            case 1:
                intent.putExtra("type", 1);
                break;
            case 2:
                intent.putExtra("type", 2);
                break;
            case 3:
                intent.putExtra("type", 3);
                break;
            case 4:
                intent.putExtra("type", 4);
                break;
            default:
                bg.setVisibility(View.GONE);
                return;
        }
        startActivityForResult(intent, REQUEST_PUT);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // check(-1) calls arrive here with -1 and are skipped.
        if (checkedId != -1) {
            boolean isChecked = ((RadioButton) group.findViewById(checkedId)).isChecked();
            if (checkedId == R.id.button1 && isChecked) {
                result();
            }
            // The user tab replaces the top in place and becomes the target of the unread marker.
            if (checkedId == R.id.button3 && isChecked) {
                switchover(user, false);
                messageBar = (MessageBar) user;
            }
            // Choosing a tab drops all pages beneath it: [main, settings] followed by the user tab
            // gives [main, user] and then [user].
            if (fragmentStack.size() > 1 && isChecked) {
                Fragment temp = fragmentStack.lastElement();
                fragmentStack.clear();
                fragmentStack.add(temp);
            }

        }
    }

    @Override
    public void result() {
        int size = babies.size();
        // Selects the home tab; if it was not yet checked, this re-enters result once through
        // onCheckedChanged.
        radioGroup.getChildAt(0).performClick();
        // The main page is shown only when there are babies and one with a usable id was chosen;
        // otherwise the welcome page is shown.
        if (size > 0 && baby.id != -1) {
            bid = baby.id;
            // On the very first call the stack is empty, so the root is added instead of switched.
            if (fragmentStack.isEmpty()) {
                addFragment(main);
            } else {
                switchover(main, false);
            }
            MainFragment fragment = ((MainFragment) main);
            // Main reloads only when it has flagged itself for a reload and is visible.
            if (fragment.isReload && !fragment.isHidden()) {
                fragment.initData();
            }
            // With no phone number loaded, the user fragment is asked to load the user.
            if (User.getInstance().getPhone() == null) {
                ((UserFragment) user).initUser();
            }
        } else {
            if (fragmentStack.isEmpty()) {
                addFragment(mainWel);
            } else {
                switchover(mainWel, false);
            }
        }
        // Whichever root ends up on top receives the unread marker, if it supports one.
        BaseSupportFragment baseSupportFragment = (BaseSupportFragment) fragmentStack.lastElement();
        if (baseSupportFragment instanceof MessageBar) {
            messageBar = (MessageBar) baseSupportFragment;
        }
    }


    private void init() {
        // Two seconds in total with one-second ticks; only onFinish acts.
        time = new Time(2000, 1000);
        // Keeps the last chosen baby across launches, with -1 when none was saved.
        sharedPreferences = getSharedPreferences("baby", MODE_PRIVATE);
        bid = sharedPreferences.getInt("bid", -1);
    }

    public void initData(final DataResult result) {
        String url = "http://203.0.113.1/";

        String token = User.getInstance().getToken();
        // Without a token, the user is sent back to WelcomeActivity and no request is made.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, R.string.system_login_error, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("token", token);
            OkHttpClientManager.getInstance().request(url + "Baby/allBaby", new NetWorkBack() {
                @Override
                public void onError(String error) {
                    // On a network failure the welcome page is shown, so the container is never
                    // left empty.
                    if (fragmentStack.isEmpty()) {
                        addFragment(mainWel);
                    } else {
                        switchover(mainWel, false);
                    }
                    Toast.makeText(MainActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String t) {
                    JSONObject object = JSON.parseObject(t);
                    int state = object.getIntValue("state");
                    if (state == 1) {
                        // The list is rebuilt from data1 followed by data2.
                        baby = null;
                        String json = object.getString("data1");
                        babies.clear();
                        babies.addAll(JSON.parseArray(json, Baby.class));
                        String all = object.getString("data2");
                        babies.addAll(JSON.parseArray(all, Baby.class));

                        if (babies.size() > 0) {
                            boolean isOK = true;
                            // The saved bid wins unless that baby's baby_sex is 3. Otherwise the
                            // first baby whose baby_sex is not 3 is chosen. For example, with bid
                            // 7 and babies [3 (sex 1), 7 (sex 3)], baby 3 is picked.
                            for (Baby baby : babies) {
                                if (baby.id == bid && baby.baby_sex != 3) {
                                    MainActivity.this.baby = baby;
                                    bid = baby.id;
                                    isOK = false;
                                    break;
                                }
                            }
                            if (isOK) {
                                for (Baby baby : babies) {
                                    if (baby.baby_sex != 3) {
                                        MainActivity.this.baby = baby;
                                        bid = baby.id;
                                        break;
                                    }
                                }
                            }
                            // When every baby has baby_sex 3, a placeholder with id -1 is used
                            // instead.
                            if (baby == null) {
                                baby = new Baby();
                                baby.id = -1;
                            }
                        } else {
                            baby = new Baby();
                            baby.id = -1;
                        }
                        // The choice is saved before the callback, so a restart selects the same
                        // baby.
                        sharedPreferences.edit().putInt("bid", baby.id).apply();

                        result.result();
                    } else {
                        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }, param);
        }
    }


    /**
     * Uses the library's factory with empty bundles; if that throws, plain constructors leave the
     * arguments null, which initChildFragment later replaces.
     */
    private void initFragment() {
        try {
            mainWel = BaseSupportFragment.newInstance(new Bundle(), MainWelFragment.class);
            main = BaseSupportFragment.newInstance(new Bundle(), MainFragment.class);
            user = BaseSupportFragment.newInstance(new Bundle(), UserFragment.class);
        } catch (Exception e) {
            e.printStackTrace();
            mainWel = new MainWelFragment();
            main = new MainFragment();
            user = new UserFragment();
        }
    }

    /**
     * A null bundle is replaced by an empty one; if creation throws, null is returned.
     */
    private Fragment initChildFragment(Class<? extends BaseSupportFragment> clazz, Bundle bundle) {
        Fragment fragment;
        try {
            if (bundle == null) {
                bundle = new Bundle();
            }
            fragment = BaseSupportFragment.newInstance(bundle, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        return fragment;
    }


    /**
     * Pushes onto the stack and adds the fragment to the container in one step; used only when the
     * stack is empty.
     */
    private void addFragment(Fragment fragment) {
        fragmentStack.add(fragment);
        mFragmentManager.beginTransaction().add(R.id.view1, fragment).commitAllowingStateLoss();
    }


    /**
     * The stack must not be empty, since lastElement throws on an empty stack. Switching to the
     * fragment already on top does nothing.
     */
    private void switchover(Fragment fragment, boolean isBack) {

        Fragment temp = fragmentStack.lastElement();
        if (temp != fragment) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(temp);
            // isBack true pushes a new page; false replaces the top entry after commit, so back
            // skips the replaced page.
            if (isBack) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                //noinspection ConstantConditions
                fragmentStack.add(fragment);
            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            }

            if (!fragment.isAdded()) {
                transaction.add(R.id.view1, fragment);
            } else {
                transaction.show(fragment);
            }
            // Committed allowing state loss, because network callbacks may call this after the
            // state has been saved.
            transaction.commitAllowingStateLoss();
            if (!isBack) {
                fragmentStack.setElementAt(fragment, fragmentStack.size() - 1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Pages above the root are popped; at the root, two presses within two seconds exit the
        // whole app.
        if (fragmentStack.size() > 1) {
            fragmentBack();
        } else {
            if (isBack) {
                time.cancel();
                time = null;
                ((InitApplication) getApplication()).activityManager.finishAllActivity();
            } else {
                isBack = true;
                Toast.makeText(this, R.string.system_out, Toast.LENGTH_SHORT).show();
                time.start();
            }
        }
    }

    /**
     * Shows the entry below the top and pops the top: [main, chine, chineDetail] becomes [main,
     * chine].
     */
    private void fragmentBack() {

        Fragment fragment = fragmentStack.get(fragmentStack.size() - 2);
        Fragment temp = fragmentStack.lastElement();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(temp);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        if (!fragment.isAdded()) {
            transaction.add(R.id.view1, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentStack.pop();
        fragmentStack.setElementAt(fragment, fragmentStack.size() - 1);
        // Returning to a root page re-selects its tab so the radio group matches the page shown.
        if (fragment == mainWel || main == fragment) {
            radioGroup.check(R.id.button1);
        }
        if (fragment == user) {
            radioGroup.check(R.id.button3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current baby's id again, in case it changed after initData last stored it.
        if (baby != null) {
            sharedPreferences.edit().putInt("bid", baby.id).apply();
        }
        // The database is closed here, so the receiver is unregistered in the same call to keep it
        // from using a closed database.
        db.close();
        unregisterReceiver(mMessageReceiver);
    }

    public void startAdd() {
        Intent intent = new Intent(this, AddBabyActivity.class);
        startActivityForResult(intent, REQUEST_ADD);
    }

    public void startMessage() {
        message = childPage(message, MessageFragment.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new baby's id becomes the preferred bid, so the reload in initData selects it.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK && data != null) {
            bid = data.getIntExtra("bid", -1);
            initData(this);
        }
        // A successful post only raises the flag; nothing is reloaded here.
        if (requestCode == REQUEST_PUT && resultCode == RESULT_OK) {
            isRefresh = true;
        }
    }

    /**
     * Compares the server's notice count with this user's locally read rows and shows the marker
     * when the count is higher: 5 against 3 shows it, 3 against 3 hides it.
     */
    public void upDateMessage() {
        String url = "http://203.0.113.1/Jpush/userNotices";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("p", "0");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(MainActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                if (jsonObject.getIntValue("state") == 1) {
                    int cont = jsonObject.getIntValue("count");
                    String sql = "select * from message where " + "message_user = ? ";
                    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(User.getInstance().getPhone())});
                    // Without a message bar target the count is fetched but nothing is shown.
                    if (messageBar != null) {
                        messageBar.showMessageBar(cont > cursor.getCount());
                    }
                    cursor.close();
                }
            }
        }, param);


    }

    /**
     * Opening the menu with no babies is undone at once; otherwise the overlay and background
     * appear and the icon turns 135 degrees over 350 ms, and closing reverses this.
     */
    private class State implements FloatingActionMenu.MenuStateChangeListener {

        @Override
        public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
            if (babies.isEmpty()) {
                floatingActionMenu.close(false);
            } else {
                bg.setVisibility(View.VISIBLE);
                put2.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(putImg, View.ROTATION, 0F, 135).setDuration(350).start();
            }
        }

        @Override
        public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
            bg.setVisibility(View.GONE);
            put2.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(putImg, View.ROTATION, 135, 0F).setDuration(350).start();
        }
    }

    /**
     * Ends the double-press window two seconds after it starts by clearing isBack.
     */
    private class Time extends CountDownTimer {

        public Time(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            isBack = false;
        }
    }
}
