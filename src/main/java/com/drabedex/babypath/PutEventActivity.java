/*
 * Lets the user compose a record of text plus up to nine photos and upload it in one multipart
 * request. getViews wires the text box, the photo grid, the time/location/visibility rows (through
 * PutInfoManager) and the event selector. Gallery picks append PutFile entries to datas, and
 * tapping a photo opens PaletteActivity, whose result replaces that entry's file. The add button
 * starts a PutImage thread, which turns the form into a parameter map, scales each photo into a
 * new file and posts them. On success the scaled copies are deleted and the activity finishes with
 * RESULT_OK. datas is shared by the adapter, the gallery callback, the edit result and the upload
 * thread.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.adapters.PutImageAdapter;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.EventDialogManager;
import com.drabedex.babypath.operation.PhotoInfoManger;
import com.drabedex.babypath.operation.PutInfoManager;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.ImageFactory;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;
import com.drabedex.babypath.widget.TouchMainFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PutEventActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GalleryFinal.OnHanlderResultCallback {

    /**
     * Request code handed to the gallery for multi-select; its result arrives through
     * onHanlderSuccess, which does not check it.
     */
    private final static int CHECK_IMAGE_BABY = 2;
    /**
     * Request code for PaletteActivity; onActivityResult only replaces a photo when this code
     * comes back with RESULT_OK and data.
     */
    private static int EDITIMAGE = 1;
    /**
     * Chosen photos in grid order; a photo's position here is the index sent to PaletteActivity
     * and read back from its result.
     */
    private ArrayList<PutFile> datas = new ArrayList<>();
    private BaseAdapter adapter;
    private PutInfoManager mPutInfoManager;
    private EditText text;
    private OkHttpClientManager okHttpClientManager;
    private ProgressDialog progressDialog;
    private EventDialogManager eventDialogManager;
    /**
     * Text captured on the UI thread in onClick, so the upload thread reads a plain string rather
     * than the view.
     */
    private String textStr;
    /**
     * Id read from the launching intent; the current value is the default, so it stays 0 when the
     * "bid" extra is absent.
     */
    private int bid;

    public PutEventActivity() {
        okHttpClientManager = OkHttpClientManager.getInstance();
    }

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_put_event;
    }

    @Override
    protected void getViews() {
        //  内容输入框
        text = (EditText) findViewById(R.id.textV1);
        //    添加件按钮
        findViewById(R.id.button2).setOnClickListener(this);
        TextView dateText = (TextView) findViewById(R.id.put_info_time);
        TextView locationText = (TextView) findViewById(R.id.put_info_location);
        TextView visibilityText = (TextView) findViewById(R.id.put_info_jurisdiction);
        // PutInfoManager owns the time, location and visibility rows and later writes them into
        // the upload parameters.
        mPutInfoManager = new PutInfoManager(dateText, locationText, visibilityText, this, R.string.put_info_creation_s1);
        GridView gridView = (GridView) findViewById(R.id.view1);
        adapter = new PutImageAdapter(datas);
        // Whenever the adapter reports a change while no photos remain, the photo-derived details
        // are reset: the location is cleared, the manager restarted and the time set to now.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (datas.size() == 0) {
                    mPutInfoManager.setPutLocation4Photo("");
                    mPutInfoManager.start();
                    mPutInfoManager.setPutTime(System.currentTimeMillis());
                }
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        TextView eventTitle = (TextView) findViewById(R.id.textV2);
        TextView eventButton = (TextView) findViewById(R.id.button3);
        eventDialogManager = new EventDialogManager(eventTitle, eventButton);
        progressDialog = new ProgressDialog(this);
        TouchMainFrameLayout putButton = (TouchMainFrameLayout) findViewById(R.id.view3);
        ((TextView) putButton.findViewById(R.id.system_title)).setText(R.string.put_event_title);
        putButton.findViewById(R.id.system_back).setOnClickListener(this);
        Util.addEnt(putButton, R.string.system_add).setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Caps the selection so the total never passes nine; with 3 photos already chosen the gallery
     * allows 6 more.
     */
    private void startPhoto() {
        FunctionConfig config = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9 - datas.size())
                .setEnableCamera(true)
                .build();
        GalleryFinal.openGalleryMuti(CHECK_IMAGE_BABY, config, this);
    }

    @Override
    protected void initOther() {
        // Runs after getViews in the base activity's setup, so the extra is read once per launch.
        bid = getIntent().getIntExtra("bid", bid);
    }

    /**
     * The index travels with the intent so the edited image can be put back into the same slot.
     */
    private void startPalette(Uri path, int index) {
        Intent intent = new Intent(this, PaletteActivity.class);
        intent.setData(path);
        intent.putExtra("index", index);
        startActivityForResult(intent, EDITIMAGE);
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // Only the first photo of a batch picked while the list is empty is read for metadata;
        // GetPhotoInfo then fills the time and location rows from it.
        for (int i = 0; i < resultList.size(); i++) {
            PhotoInfo photoInfo = resultList.get(i);
            File file = new File(photoInfo.getPhotoPath());
            if (i == 0 && datas.size() == 0) {
                PhotoInfoManger photoManger = new PhotoInfoManger();
                PhotoInfoManger.Result result = new GetPhotoInfo();
                photoManger.createPhotoInfo(file, result, this);
            }
            // Keys are numbered by position inside this batch starting at 0; the upload thread
            // rebuilds them anyway before sending.
            String key = String.format(Locale.getDefault(), "photo_s_%d", i);
            datas.add(new PutFile("jpeg", file, key));
        }
        // A lone photo is keyed "photo" instead of "photo_s_0".
        if (datas.size() == 1) {
            datas.get(0).key = "photo";
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_back:
                finish();
                break;
            case R.id.system_button:
                textStr = text.getText().toString();
                // The upload needs either non-blank text or at least one photo; whitespace-only
                // text with no photos shows a toast instead.
                if (textStr.trim().isEmpty() && datas.isEmpty()) {
                    Toast.makeText(this, R.string.put_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    // Scaling and network work run off the UI thread; the progress dialog is
                    // closed by the thread's early exit or by the network callbacks.
                    new PutImage().start();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An item id equal to the photo count is the cell just past the last photo, which opens
        // the gallery unless nine are already chosen; any other id is treated as a photo to edit.
        if (id == datas.size() && datas.size() != 9) {
            startPhoto();
        } else {
            PutFile putFile = (PutFile) parent.getItemAtPosition(position);
            startPalette(Uri.fromFile(putFile.file), (int) id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to PutInfoManager first so it can handle the requests its own rows
        // start.
        mPutInfoManager.upDatePutInfo(requestCode, resultCode, data);
        if (requestCode == EDITIMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            File file = Util.uri2File(this, uri);
            int index = data.getIntExtra("index", 0);
            // Only the file is swapped; the entry keeps its position and key.
            datas.get(index).file = file;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the metadata read from the first picked photo and pushes the time and address into
     * the info rows; hasTime is not checked, and errors leave the rows unchanged.
     */
    private class GetPhotoInfo implements PhotoInfoManger.Result {

        @Override
        public void photoTime(long timeMillis, boolean hasTime) {
            mPutInfoManager.setPutTime(timeMillis);
        }

        @Override
        public void photoAddress(String address) {
            mPutInfoManager.setPutLocation4Photo(address);
        }

        @Override
        public void photoError() {

        }
    }

    /**
     * Background upload. It reads datas and textStr as they were when the add button was pressed.
     */
    private class PutImage extends Thread {
        @Override
        public void run() {
            super.run();
            HashMap<String, String> param = new HashMap<>();
            param.put("token", User.getInstance().getToken());
            param.put("desc", textStr);
            param.put("stype", "1");
            // getEvent writes the event fields into param and returns an id; 0 means no usable
            // event, so only the dialog is closed and nothing is sent.
            int eventId = eventDialogManager.getEvent(param);
            if (eventId == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                return;
            }
            // Adds the time, location and visibility fields from the info rows, then the baby id.
            mPutInfoManager.getPutInfo(param);
            param.put("bid", "" + bid);
            ImageFactory imageFactory = ImageFactory.getInstance();
            PutFile[] putFiles = new PutFile[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                PutFile putFile = datas.get(i);
                // Each photo is scaled into a new file named from the current milliseconds; only
                // these copies are deleted after a successful upload, never the originals.
                File zoomFile = imageFactory.getZoomImageFile(putFile.file.getAbsolutePath(), "" + System.currentTimeMillis());
                // Keys are rebuilt here as photo_s_0 … photo_s_(n-1), so the sent keys are
                // contiguous even when datas was filled over several gallery picks.
                String key = String.format(Locale.getDefault(), "photo_s_%d", i);
                putFiles[i] = new PutFile("jpeg", zoomFile, key);
            }
            // Same single-photo rule as in onHanlderSuccess: one file goes up under "photo".
            if (putFiles.length == 1) {
                putFiles[0].key = "photo";
            }
            String url = "http://203.0.113.1/Baby/addBabyRecord";
            final PutFile[] files = putFiles;
            // Sends param as form fields and putFiles as attachments; the outcome is handled by
            // the callbacks below.
            okHttpClientManager.postFileExecute(url, new NetWorkBack() {
                @Override
                public void onError(String request) {
                    progressDialog.dismiss();
                    Toast.makeText(PutEventActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // The reply is a JSON object whose "message" is always shown and whose "state"
                    // chooses the outcome.
                    JSONObject jsonObject = JSON.parseObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(PutEventActivity.this, message, Toast.LENGTH_SHORT).show();
                    int state = jsonObject.getIntValue("state");
                    // State 1 is success: delete the scaled copies and return RESULT_OK to the
                    // caller.
                    if (state == 1) {
                        for (PutFile file : files) {
                            boolean isDel = file.file.delete();
                            Log.i("Del", isDel + ":isDel");
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else if (state == 3) {
                        Intent intent = new Intent(PutEventActivity.this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PutEventActivity.this, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, param, putFiles);
        }
    }
}
