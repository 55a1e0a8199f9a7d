/*
 * Loads one baby's profile from the server by the "bid" extra, shows it, and lets the user change
 * it. Edits take four routes. Name and height/weight go to child activities whose results are
 * merged back in onActivityResult. Birthday is posted directly through editBaby. Head and
 * background photos are picked with GalleryFinal, then shrunk and uploaded on a worker thread.
 * Deletion uses the popup menu and a confirm dialog. Every edit route reads babyDetails, so it
 * must be loaded first, and isEdit records any successful change so going back reports RESULT_OK
 * to the caller.
 */
package com.drabedex.babypath;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drabedex.babypath.dialog.DatePickerDialog;
import com.drabedex.babypath.dialog.DelectDialog;
import com.drabedex.babypath.dialog.InvitationDialog;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.BabyDetails;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.SharePowerManager;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.ImageFactory;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.SimpleMonthAdapter;

public class EditBabyActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, GalleryFinal.OnHanlderResultCallback {
    /**
     * Request codes: EDIT_INFO works out to 7, so all four are distinct. The first two go to
     * startActivityForResult; the last two go to GalleryFinal and come back as the code that
     * ImageThread checks.
     */
    private static final int EDIT_NAME = 6;
    private static final int EDIT_INFO = EDIT_NAME + 1;
    private static final int EDIT_BABY_IMAGE = 8;
    private static final int EDIT_BABY_BG = 9;
    private DatePickerDialog datePickerDialog;
    private DelectDialog delectDialog;
    private SimpleDraweeView bg;
    private TextView birthday;
    private TextView height;
    private TextView weight;
    private SimpleDraweeView icon;
    private TextView age;
    private TextView name;
    /**
     * Stays null until initData gets a state 1 response; the click handlers, editBaby and the
     * upload all read its id.
     */
    private BabyDetails babyDetails;
    private View share;
    private SharePowerManager sharePowerManager;
    private PopupMenu menu;
    private ProgressDialog progressDialog;
    /**
     * Set after any successful server-side change so onBackPressed can return RESULT_OK.
     */
    private boolean isEdit = false;
    /**
     * Format strings from resources, each filled with one int value.
     */
    private String kg, cm;
    /**
     * Shared save endpoint for the birthday edit and photo uploads; it is also passed to
     * EditNameActivity, which posts the name itself.
     */
    private final String editUrl = "http://203.0.113.10/Baby/saveBabyData";


    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_edit_baby;
    }

    @Override
    protected void getViews() {
        icon = (SimpleDraweeView) findViewById(R.id.view3);
        bg = (SimpleDraweeView) findViewById(R.id.view2);
        age = (TextView) findViewById(R.id.textV1);
        name = (TextView) findViewById(R.id.edit_name);
        birthday = (TextView) findViewById(R.id.edit_birthday);
        height = (TextView) findViewById(R.id.edit_stature);
        weight = (TextView) findViewById(R.id.edit_weight);
        datePickerDialog = new DatePickerDialog(this, new DatePickerClickListener());
        delectDialog = new DelectDialog(this, new DialogClick());
        TextView title = (TextView) findViewById(R.id.system_title);
        assert title != null;
        title.setText(R.string.edit_baby_title);
        share = findViewById(R.id.edit_share);
        addMenu();
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Adds an image button as child index 2 of the title bar and gives it the system_button id so
     * onClick can route it; the popup menu is anchored to that button.
     */
    private void addMenu() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.view1);
        ImageButton menu = new ImageButton(this);
        menu.setId(R.id.system_button);
        assert frameLayout != null;
        // Must come before getLayoutParams, because the frame only assigns the child its
        // FrameLayout.LayoutParams when it is added; before that the cast target would be null.
        frameLayout.addView(menu, 2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) menu.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.RIGHT;
        // A 10dp value in pixels, used for the right margin and for padding on all four sides.
        int dip = Util.dip2px(this, 10);
        layoutParams.setMargins(0, 0, dip, Util.dip2px(this, 1));
        menu.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menu.setLayoutParams(layoutParams);
        menu.setPadding(dip,dip,dip,dip);
        menu.setBackgroundResource(R.drawable.titlebar_back);
        menu.setImageResource(R.mipmap.menu);
        menu.setOnClickListener(this);
        this.menu = new PopupMenu(this, menu);
        this.menu.inflate(R.menu.edit_baby_delect);
        this.menu.setOnMenuItemClickListener(this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.system_back).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        share.setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        icon.setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        cm = getString(R.string.edit_baby_height);
        kg = getString(R.string.edit_baby_weight);
        // Defaults to -1 when the caller passed no id; that value is still sent to both requests.
        int bid = getIntent().getIntExtra("bid", -1);
        initData(bid);
        sharePowerManager = new SharePowerManager(share, new InvitationDialog(this));
        sharePowerManager.start(bid);
    }

    /**
     * Fetches the details with token and bid and fills every view from the result. A network error
     * or a state other than 1 shows a toast and closes the screen, since nothing can be edited
     * without the data.
     */
    private void initData(int bid) {
        String url = "http://203.0.113.10/Baby/myBabyDetail";
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("bid", bid + "");
        OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
            @Override
            public void onError(String error) {
                Toast.makeText(EditBabyActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String t) {
                JSONObject jsonObject = JSON.parseObject(t);
                int state = jsonObject.getIntValue("state");
                if (state == 1) {
                    babyDetails = jsonObject.getObject("data", BabyDetails.class);
                    icon.setImageURI(Uri.parse(babyDetails.baby_headpic));
                    bg.setImageURI(Uri.parse(babyDetails.baby_bgpic));
                    age.setText(babyDetails.age);
                    Drawable drawable;
                    // Sex code 1 shows the boy icon, 2 the girl icon, and any other value the
                    // pregnancy icon.
                    switch (babyDetails.baby_sex) {
                        case 1:
                            drawable = getResources().getDrawable(R.mipmap.boy);
                            break;
                        case 2:
                            drawable = getResources().getDrawable(R.mipmap.girl);
                            break;
                        default:
                            drawable = getResources().getDrawable(R.mipmap.pregnancy);
                            break;
                    }
                    age.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    name.setText(babyDetails.baby_name);
                    birthday.setText(babyDetails.baby_birthday);
                    // The int cast truncates for display only; for example, a height of 75.8 shows
                    // as 75 while babyDetails keeps 75.8.
                    String h = String.format(cm, ((int) babyDetails.baby_height));
                    height.setText(h);
                    String w = String.format(kg, ((int) babyDetails.baby_weight));
                    weight.setText(w);
                    // Gives the share manager the name and head picture, which are only known once
                    // details arrive.
                    sharePowerManager.setInfo(babyDetails.baby_name, babyDetails.baby_headpic);
                } else {
                    Toast.makeText(EditBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, param);
    }

    /**
     * The child activities have already saved to the server, so this only updates local state and
     * the views. A cancelled result or missing data leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_NAME && resultCode == RESULT_OK && data != null) {
            babyDetails.baby_name = data.getStringExtra("name");
            name.setText(babyDetails.baby_name);
            isEdit = true;
        }
        if (requestCode == EDIT_INFO && resultCode == RESULT_OK && data != null) {
            // A missing extra falls back to 0.
            babyDetails.baby_height = data.getFloatExtra("height", 0);
            babyDetails.baby_weight = data.getFloatExtra("weight", 0);
            String h = String.format(cm, ((int) babyDetails.baby_height));
            height.setText(h);
            String w = String.format(kg, ((int) babyDetails.baby_weight));
            weight.setText(w);
            isEdit = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                onBackPressed();
                break;
            case R.id.button1:
                // Passes the current name, id and save URL so the name screen can prefill the
                // field and post the change itself.
                Intent editName = new Intent(this, EditNameActivity.class);
                editName.putExtra("babyName", babyDetails.baby_name);
                editName.putExtra("bid", babyDetails.id);
                editName.putExtra("url", editUrl);
                startActivityForResult(editName, EDIT_NAME);
                break;
            case R.id.button2:
                datePickerDialog.show();
                break;
            case R.id.view3:
                GalleryFinal.openGallerySingle(EDIT_BABY_IMAGE, this);
                break;
            case R.id.button3:
                // Passes the current float height and weight; the info screen shows them as ints
                // and returns new floats under the same keys.
                Intent editInfo = new Intent(this, EditBabyInfoActivity.class);
                editInfo.putExtra("height", babyDetails.baby_height);
                editInfo.putExtra("weight", babyDetails.baby_weight);
                editInfo.putExtra("bid", babyDetails.id);
                startActivityForResult(editInfo, EDIT_INFO);
                break;
            case R.id.system_button:
                menu.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        if (isEdit) setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * The menu resource reuses the button1 and button2 ids: button1 opens the delete confirmation
     * and button2 picks a background photo. The picker is configured with a forced, non-square
     * crop and editing, camera, rotate and preview turned on. Returns true only for these two
     * items.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean b = false;
        int id = item.getItemId();
        if (id == R.id.button1) {
            delectDialog.show();
            b = true;
        } else if (id == R.id.button2) {
            FunctionConfig functionConfig = new FunctionConfig.Builder()
                    .setEnableCamera(true)
                    .setEnableEdit(true)
                    .setEnableCrop(true)
                    .setEnableRotate(true)
                    .setCropSquare(false)
                    .setEnablePreview(true)
                    .setForceCrop(true)
                    .setForceCropEdit(false)
                    .build();
            GalleryFinal.openGallerySingle(EDIT_BABY_BG, functionConfig, this);
            b = true;
        }
        return b;
    }

    /**
     * Receives calendar picks from the date dialog; only single-day selection is handled.
     */
    private class DatePickerClickListener implements DatePickerController {

        @Override
        public int getMaxYear() {
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String year = sFormat.format(new Date());
            return Integer.parseInt(year) + 1;
        }

        @Override
        public void onDayOfMonthSelected(final int year, int month, int dayOfMonth) {
            datePickerDialog.dismiss();
            // The month is zero-based, as GregorianCalendar expects. The check compares midnight
            // of the chosen day with now, so today passes and any later day is refused.
            GregorianCalendar date = new GregorianCalendar(year, month, dayOfMonth);
            if (date.getTime().getTime() > System.currentTimeMillis()) {
                Toast.makeText(EditBabyActivity.this, R.string.addbaby_error, Toast.LENGTH_SHORT).show();
            } else {
                // Adds 1 to the month and does not zero-pad, so month index 0 and day 5 give
                // "...-1-5".
                final String b = year + "-" + (month + 1) + "-" + dayOfMonth;
                editBaby("baby_birthday", b, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(EditBabyActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        int state = jsonObject.getIntValue("state");
                        // Local state changes only on state 1, but the server message is shown
                        // either way.
                        if (state == 1) {
                            babyDetails.baby_birthday = b;
                            birthday.setText(b);
                            isEdit = true;
                        }
                        Toast.makeText(EditBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

        }
    }

    /**
     * Posts a single field change (key=value) for the current baby along with the token and id;
     * the caller supplies the response handling.
     */
    private void editBaby(String key, String value, NetWorkBack netWorkBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", User.getInstance().getToken());
        param.put("bid", babyDetails.id + "");
        param.put(key, value);
        OkHttpClientManager.getInstance().request(editUrl, netWorkBack, param);
    }

    private class DialogClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only which == 0 sends the delete request; any other button just closes the dialog.
            if (which == 0) {
                String url = "http://203.0.113.10/Baby/deleteBaby";
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());
                param.put("bid", babyDetails.id + "");
                OkHttpClientManager.getInstance().request(url, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(EditBabyActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        Toast.makeText(EditBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        int state = jsonObject.getIntValue("state");
                        if (state == 1) {
                            // Sets RESULT_OK and closes so the caller can tell the baby was
                            // removed.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, param);
            }
        }
    }

    /**
     * Only the first picked photo is used; an empty list does nothing.
     */
    @Override
    public void onHanlderSuccess(final int reqeustCode, List<PhotoInfo> resultList) {
        if (resultList.size() > 0) {
            String path = resultList.get(0).getPhotoPath();
            upDateImage(reqeustCode, path);
        }
    }

    private void upDateImage(final int reqeustCode, String path) {
        synchronized (object) {
            new ImageThread(reqeustCode, path).start();
        }
    }

    private final Object object = new Object();

    /**
     * The constructor runs on the calling thread, so the progress dialog appears before start().
     * run() then does the image shrinking and the upload request off that thread.
     */
    private class ImageThread extends Thread {
        private int reqeustCode;
        private String path;

        public ImageThread(int reqeustCode, String path) {
            this.reqeustCode = reqeustCode;
            this.path = path;
            progressDialog.show();
        }

        @Override
        public void run() {
            ImageFactory imageFactory = ImageFactory.getInstance();
            // A fresh millisecond timestamp is used as the scaled file's name.
            final File file = imageFactory.getZoomImageFile(path, "" + System.currentTimeMillis());
            // The request code decides which server field gets the file and which view is updated.
            final boolean isBaby = reqeustCode == EDIT_BABY_IMAGE;
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("bid", babyDetails.id + "");
            PutFile putFile[] = new PutFile[]{
                    new PutFile("jpeg", file, isBaby ? "baby_headpic" : "baby_bgpic")
            };
            OkHttpClientManager.getInstance().postFileRequest(editUrl, new NetWorkBack() {
                @Override
                public void onError(String error) {
                    Toast.makeText(EditBabyActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String t) {
                    JSONObject jsonObject = JSON.parseObject(t);
                    int state = jsonObject.getIntValue("state");
                    if (state == 1) {
                        if (isBaby) {
                            // On success the view shows the local scaled file rather than
                            // reloading from the server.
                            icon.setImageURI(Uri.fromFile(file));
                        } else {
                            bg.setImageURI(Uri.fromFile(file));
                        }
                        isEdit = true;
                    }
                    Toast.makeText(EditBabyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // The dialog is dismissed on success, server refusal and network error alike.
                    progressDialog.dismiss();
                }
            }, param, putFile);
        }
    }

    /**
     * Picker failures only show the library's message; nothing else changes.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
