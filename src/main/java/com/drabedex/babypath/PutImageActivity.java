/*
 * Lets the user review a batch of imported photos and their details, then hands everything back to
 * the caller without uploading. initOther loads the "data" bundle (time, address, visibility,
 * title, desc, uris) into the info rows, event selector, description box and grid. The user can
 * add photos up to nine or edit one in PaletteActivity. save reads the form back through
 * EventDialogManager and PutInfoManager, writes the values into the same bundle and returns it in
 * a RESULT_OK intent. The keys save writes are the same ones initOther reads, so the result can be
 * passed in again.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.drabedex.babypath.adapters.PutImageAdapter;
import com.drabedex.babypath.entity.PutInfo;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PhotoInfoManger;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.entity.PutFile;
import com.drabedex.babypath.widget.TouchMainFrameLayout;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 导入图片
 */
public class PutImageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GalleryFinal.OnHanlderResultCallback {

    /**
     * Request code given to the gallery; the success callback does not check it.
     */
    private final static int CHECK_IMAGE_BABY = 2;
    /**
     * Request code for PaletteActivity; only this code with RESULT_OK and data replaces a photo.
     */
    private static int EDITIMAGE = 1;
    /**
     * Photos in grid order; a position here is the index passed to and returned from
     * PaletteActivity.
     */
    private ArrayList<PutFile> datas = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Bundle kept from the launching intent; save overwrites its fields and returns it, so keys it
     * does not touch pass through unchanged.
     */
    private Bundle bundle;
    private PutInfoManager putInfoManager;
    private EventDialogManager eventDialogManager;
    private EditText desc;

    public PutImageActivity() {
    }

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_put_image;
    }

    @Override
    protected void getViews() {
        TouchMainFrameLayout customMenu = (TouchMainFrameLayout) findViewById(R.id.view2);
        assert customMenu != null;
        customMenu.findViewById(R.id.system_back).setOnClickListener(this);
        Util.addEnt(customMenu, R.string.palette_ent).setOnClickListener(this);
        ((TextView) customMenu.findViewById(R.id.system_title)).setText(R.string.import_photo_title);
        desc = (EditText) findViewById(R.id.textV1);
        // This screen has no use for button1, so it is hidden.
        findViewById(R.id.button1).setVisibility(View.GONE);
        TextView dateText = (TextView) findViewById(R.id.put_info_time);
        TextView locationText = (TextView) findViewById(R.id.put_info_location);
        TextView visibilityText = (TextView) findViewById(R.id.put_info_jurisdiction);
        // PutInfoManager owns the time, location and visibility rows and later writes them into
        // the parameter map read by save.
        putInfoManager = new PutInfoManager(dateText, locationText, visibilityText, this, R.string.put_info_creation_s1);
        TextView eventTitle = (TextView) findViewById(R.id.textV2);
        CheckBox eventButton = (CheckBox) findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(eventTitle, eventButton);
        GridView gridView = (GridView) findViewById(R.id.view1);
        adapter = new PutImageAdapter(datas);
        assert gridView != null;
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {
        // The caller must supply the "data" bundle; without it the next line throws.
        bundle = getIntent().getBundleExtra("data");
        long time = bundle.getLong("time");
        String address = bundle.getString("address");
        int visibility = bundle.getInt("visibility");
        PutInfo putInfo = new PutInfo(time, address, visibility);
        putInfoManager.setPutInfo(putInfo);
        String title = bundle.getString("title");
        String desc1 = bundle.getString("desc");
        desc.setText(desc1);
        // An event is preselected only when a non-blank title was passed in.
        if (title != null && !title.trim().isEmpty()) {
            eventDialogManager.eventClick(title);
            eventDialogManager.setEventCheck();
        }
        // Despite the key name, these are plain file paths, as written by save from File.getPath.
        ArrayList<String> uris = bundle.getStringArrayList("uris");
        assert uris != null;
        for (String uri : uris) {
            datas.add(new PutFile(new File(uri)));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An item id equal to the photo count is the cell after the last photo, which opens the
        // gallery unless nine are present; any other id opens that photo for editing.
        if (id == datas.size() && datas.size() != 9) {
            startPhoto();
        } else {
            PutFile putFile = (PutFile) parent.getItemAtPosition(position);
            startPalette(Uri.fromFile(putFile.file), (int) id);
        }
    }

    private void startPhoto() {
        // Keeps the total at nine or fewer; with 4 photos already present the gallery allows 5
        // more.
        FunctionConfig config = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9 - datas.size())
                .setEnableCamera(true)
                .build();
        GalleryFinal.openGalleryMuti(CHECK_IMAGE_BABY, config, this);
    }

    private void startPalette(Uri path, int index) {
        Intent intent = new Intent(this, PaletteActivity.class);
        intent.setData(path);
        intent.putExtra("index", index);
        startActivityForResult(intent, EDITIMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PutInfoManager sees every result first so it can handle the requests started by its own
        // rows.
        putInfoManager.upDatePutInfo(requestCode, resultCode, data);
        if (requestCode == EDITIMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            File file = Util.uri2File(this, uri);
            int index = data.getIntExtra("index", 0);
            // Only the file changes; the entry keeps its position and key.
            datas.get(index).file = file;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                finish();
                break;
            case R.id.system_button:
                save();
                break;
        }
    }

    private void save() {
        // The map only collects form values; no token or id is added because nothing is sent from
        // here.
        HashMap<String, String> param = new HashMap<>();
        int eventId = eventDialogManager.getEvent(param);
        // getEvent returns 0 when no usable event is chosen; save then returns without a message.
        if (eventId == 0) {
            return;
        }
        putInfoManager.getPutInfo(param);
        // At least one photo is required before returning to the caller.
        if (datas.isEmpty()) {
            Toast.makeText(this, R.string.import_photo_error1, Toast.LENGTH_SHORT).show();
        } else {
            bundle.putString("address", param.get("ph_address"));
            // The visibility is stored as the integer parsed from the "range" value.
            bundle.putInt("visibility", Integer.parseInt(param.get("range")));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            ParsePosition pos = new ParsePosition(0);
            // The shot time is parsed with the pattern yyyy-MM-dd, so the returned time is the
            // start of that day in the default time zone and any time of day is dropped.
            Date strtodate = formatter.parse(param.get("shottime"), pos);
            long s = strtodate.getTime();
            bundle.putLong("time", s);
            bundle.putString("title", param.get("title"));
            bundle.putString("desc", desc.getText().toString());
            ArrayList<String> paths = new ArrayList<>();
            // Paths are collected in grid order and include any files replaced by PaletteActivity.
            for (PutFile file : datas) {
                paths.add(file.file.getPath());
            }
            bundle.putStringArrayList("uris", paths);
            Intent intent = new Intent();
            intent.putExtra("data", bundle);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first photo of a batch picked while the list is empty is read for time and
        // location, through GetPhotoInfo.
        for (int i = 0; i < resultList.size(); i++) {
            PhotoInfo photoInfo = resultList.get(i);
            File file = new File(photoInfo.getPhotoPath());
            if (i == 0 && datas.size() == 0) {
                PhotoInfoManger photoManger = new PhotoInfoManger();
                PhotoInfoManger.Result result = new GetPhotoInfo();
                photoManger.createPhotoInfo(file, result, this);
            }
            String key = String.format(Locale.getDefault(), "photo_s_%d", i);
            datas.add(new PutFile("jpeg", file, key));
        }
        // A single photo is keyed "photo" instead of "photo_s_0".
        if (datas.size() == 1) {
            datas.get(0).key = "photo";
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Gallery failures are ignored here, with no message shown.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    /**
     * Copies the time and address read from the first picked photo into the info rows; hasTime is
     * not checked and errors leave the rows as they were.
     */
    private class GetPhotoInfo implements PhotoInfoManger.Result {

        @Override
        public void photoTime(long timeMillis, boolean hasTime) {
            putInfoManager.setPutTime(timeMillis);
        }

        @Override
        public void photoAddress(String address) {
            putInfoManager.setPutLocation4Photo(address);
        }

        @Override
        public void photoError() {

        }
    }
}
