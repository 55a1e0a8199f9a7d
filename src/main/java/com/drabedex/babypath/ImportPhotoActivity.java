/*
 * Lets the user pick up to nine photos, groups them into one entry per calendar day, lets each
 * entry be edited, and then uploads every entry. initOther opens the multi-select gallery.
 * onHanlderSuccess asks PhotoInfoManger about each file, and GetPhotoInfo merges files that share
 * a "yyyy-MM-dd" day into one ImportPhoto in photoDynamics. A list tap sends an entry to
 * PutImageActivity, and onActivityResult writes the edited copy back at the same index. The
 * confirm button runs PutPhotoRun on a worker thread, which posts progress and the final finish to
 * the main thread through handler; photoDynamics is shared by all of these.
 */
package com.drabedex.babypath;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.drabedex.babypath.adapters.ImportAdapter;
import com.drabedex.babypath.dialog.ProgressDialog;
import com.drabedex.babypath.entity.ImportPhoto;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.operation.PhotoInfoManger;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.ImageFactory;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.utils.network.entity.PutFile;
import com.drabedex.babypath.widget.TouchMainFrameLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImportPhotoActivity extends BaseActivity implements View.OnClickListener,GalleryFinal.OnHanlderResultCallback,AdapterView.OnItemClickListener {

    /**
     * Request code for the PutImageActivity edit screen; the gallery uses 98, so the two results
     * never mix.
     */
    private static final int EDIT_ITEM = 99;
    /**
     * One entry per distinct shooting day; it backs the adapter and is also read by the upload
     * thread.
     */
    private ArrayList<ImportPhoto> photoDynamics = new ArrayList<>();
    private BaseAdapter adapter;

    private PhotoInfoManger photoInfoManger;
    /**
     * Bound to the main looper so worker-thread and callback code can post view updates safely
     * onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lets onResume skip its emptiness check on the first resume, which follows creation before
     * any gallery result can arrive.
     */
    private boolean isFirst = true;
    /**
     * Day-only format used both as the grouping key and as the "shottime" value sent to the
     * server.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Read from the "id" extra, -1 when absent, and sent to the server as "bid".
     */
    private int bid;
    private ProgressDialog progressDialog;
    protected ActivityManager mActivityManager;
    private ActivityManager.RunningTaskInfo runningTaskInfo;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_import_photo;
    }

    @Override
    protected void getViews() {
        TouchMainFrameLayout touchMainFrameLayout = (TouchMainFrameLayout) findViewById(R.id.view1);

        assert touchMainFrameLayout != null;
        TextView textView = (TextView) touchMainFrameLayout.findViewById(R.id.system_title);
        textView.setText(R.string.import_photo_title);

        touchMainFrameLayout.findViewById(R.id.system_back).setOnClickListener(this);
        TextView textViewEnt = Util.addEnt(touchMainFrameLayout, R.string.import_photo_ok);
        textViewEnt.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.view2);
        adapter = new ImportAdapter(photoDynamics);

        assert listView != null;
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Taken once here; isTopActivity later checks this snapshot rather than querying the tasks
        // again.
        runningTaskInfo = getTopTask();
    }

    private ActivityManager.RunningTaskInfo getTopTask() {
        // Asks for at most one task, the front one; a null or empty answer yields null.
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        return runningTasks != null && !runningTasks.isEmpty()? runningTasks.get(0) : null;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {
        bid = getIntent().getIntExtra("id", -1);
        photoInfoManger = new PhotoInfoManger();
        // Up to nine photos with the camera allowed; results come back to onHanlderSuccess or
        // onHanlderFailure.
        FunctionConfig functionConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(9).setEnableCamera(true).build();
        GalleryFinal.openGalleryMuti(98, functionConfig, this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.system_back) {
            onBackPressed();
        } else {
            // Any click other than back comes from the confirm text, so it starts the upload off
            // the main thread while the dialog shows progress.
            progressDialog.show();
            new Thread(new PutPhotoRun()).start();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // On a later resume, an empty list means nothing was imported, so the screen closes if the
        // snapshot shows this class on top.
        if(!isFirst && photoDynamics.isEmpty() && isTopActivity(runningTaskInfo, getPackageName(), getClass().getName())) {
            finish();
        }
        isFirst = false;
    }

    /**
     * Returns true only for a non-null task whose top activity matches both the package and the
     * class name; a null task gives false.
     */
    public boolean isTopActivity(ActivityManager.RunningTaskInfo runningTaskInfo, String packageName, String activityName) {
        boolean result = false;
        if(runningTaskInfo != null) {
            ComponentName topActivity = runningTaskInfo.topActivity;
            if(topActivity.getPackageName().equals(packageName) && topActivity.getClassName().equals(activityName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an edit that returned RESULT_OK with data is applied; a cancelled edit leaves the
        // entry untouched.
        if(EDIT_ITEM == requestCode && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            // A fresh ImportPhoto is built from the bundle, and the day string is recomputed from
            // "time" so it always agrees with timeLong.
            ImportPhoto importPhoto = new ImportPhoto();
            importPhoto.setTitle(bundle.getString("title"));
            importPhoto.setAddress(bundle.getString("address"));
            long time = bundle.getLong("time");
            String timeStr = df.format(new Date(time));
            importPhoto.setTimeLong(time);
            importPhoto.setTime(timeStr);
            importPhoto.setDesc(bundle.getString("desc"));
            importPhoto.setVisibility(bundle.getInt("visibility"));
            ArrayList<String> uris = bundle.getStringArrayList("uris");

            // Paths come back as strings and are turned into File objects again.
            assert uris != null;
            for (String uri : uris) {
                importPhoto.getFiles().add(new File(uri));
            }
            // "index" is the value onItemClick sent; set replaces in place, so list size and the
            // other entries stay as they were.
            photoDynamics.set(bundle.getInt("index"), importPhoto);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        // An empty selection closes the screen at once.
        if(resultList.isEmpty()) {
            finish();
        } else {
            for (int i = 0; i < resultList.size(); i++) {
                PhotoInfo photoInfo = resultList.get(i);
                File file = new File(photoInfo.getPhotoPath());

                // Each file gets its own GetPhotoInfo, which either starts a new day entry or
                // joins an existing one.
                photoInfoManger.createPhotoInfo(file, new GetPhotoInfo(file), this);
            }
            // Sorted by ImportPhoto's natural ordering; the refresh is posted to the main thread
            // because this callback may not run there.
            Collections.sort(photoDynamics);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        // A gallery failure closes the screen; nothing has been added yet.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter row id becomes "index", which onActivityResult uses to put the edited entry
        // back into photoDynamics.
        int intID = (int) id;
        ImportPhoto importPhoto = (ImportPhoto) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();

        bundle.putInt("index", intID);
        bundle.putString("title", importPhoto.getTitle());
        bundle.putString("desc", importPhoto.getDesc());
        bundle.putLong("time", importPhoto.getTimeLong());
        bundle.putInt("visibility", importPhoto.getVisibility());
        bundle.putString("address", importPhoto.getAddress());

        // Files are passed as path strings and rebuilt into File objects when the result returns.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : importPhoto.getFiles()) {
            paths.add(file.getPath());
        }
        bundle.putStringArrayList("uris", paths);
        Intent intent = new Intent(this, PutImageActivity.class);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, EDIT_ITEM);
    }


    /**
     * One instance per selected file; photoAddress relies on photoTime having run first, since
     * only photoTime assigns importPhoto.
     */
    private class GetPhotoInfo implements PhotoInfoManger.Result {

        private File file;
        private ImportPhoto importPhoto;

        public GetPhotoInfo(File file) {
            this.file = file;
        }

        @Override
        public void photoTime(long time, boolean isExif) {
            // The day string decides grouping: photos shot at 09:00 and 21:00 on the same day
            // share one key and one entry, while a photo from the next day starts a new entry.
            String timeStr = df.format(new Date(time));
            importPhoto = new ImportPhoto();
            importPhoto.setTimeLong(time);
            importPhoto.setTime(timeStr);
            if(!photoDynamics.isEmpty()) {
                for (ImportPhoto ip : photoDynamics) {
                    if(ip.getTime().equals(timeStr)) {
                        ip.getFiles().add(file);
                        // Pointing importPhoto at the shared entry means a later photoAddress for
                        // this file overwrites that entry's address.
                        importPhoto = ip;
                        return;
                    }
                }
            }
            importPhoto.getFiles().add(this.file);
            photoDynamics.add(importPhoto);
        }

        @Override
        public void photoAddress(String address) {
            importPhoto.setAddress(address);
        }

        @Override
        public void photoError() {

        }
    }

    /**
     * Uploads each entry in turn on a worker thread; ok and errorInt count the server callbacks
     * for the progress text.
     */
    private class PutPhotoRun implements Runnable {

        private NetWorkBack networkBack = new NetBack();
        private String url = "http://203.0.113.10/Baby/addBabyRecord";
        private int errorInt = 0;
        private int ok = 0;

        public PutPhotoRun() {

        }

        @Override
        public void run() {
            for (ImportPhoto importPhoto : photoDynamics) {
                HashMap<String, String> param = new HashMap<>();
                param.put("token", User.getInstance().getToken());
                param.put("desc", importPhoto.getDesc());
                param.put("stype", "1");
                String title = importPhoto.getTitle();
                // "bigs" is "1" when the title has non-blank text and "0" otherwise.
                if(title.trim().isEmpty()) {
                    param.put("bigs", "0");
                } else {
                    param.put("bigs", "1");
                }
                param.put("title", title);
                param.put("bid", "" + bid);
                // Only the day is sent, because the time is formatted with the shared day-only
                // pattern.
                param.put("shottime", df.format(new Date(importPhoto.getTimeLong())));
                param.put("ph_address", importPhoto.getAddress());
                param.put("range", "" + importPhoto.getVisibility());

                ArrayList<File> files = importPhoto.getFiles();
                PutFile[] putFile = new PutFile[files.size()];
                ImageFactory imageFactory = ImageFactory.getInstance();
                for(int i = 0;i < files.size();i++) {
                    // Keys run photo_s_0, photo_s_1, … in file order.
                    String key = String.format(Locale.getDefault(), "photo_s_%d", i);
                    // Each file is uploaded as a scaled copy from ImageFactory, named with the
                    // current millis; that copy is deleted after the request.
                    File f = imageFactory.getZoomImageFile(files.get(i).getAbsolutePath(), "" + System.currentTimeMillis());
                    putFile[i] = new PutFile("jpeg", f, key);
                }

                // A single-file entry sends its image under "photo" instead; three files keep
                // photo_s_0 to photo_s_2.
                if(files.size() == 1) {
                    putFile[0].key = "photo";
                }

                // The scaled copies are deleted as soon as this call returns, and the next entry
                // is built after that.
                OkHttpClientManager.getInstance().postFileExecuteToEx(url, networkBack, param, putFile);

                // 删除缓存下的图片
                for (PutFile file : putFile) {
                    // Only the scaled copies are removed, never the gallery originals; a failed
                    // delete is just logged.
                    boolean isDel = file.file.delete();
                    Log.i("TAG", isDel + "isDel");
                }
            }

            // Once every entry has been sent, finishing is posted to the main thread whatever the
            // individual results were.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute();
                }
            });
        }

        protected void onProgressUpdate() {

            // The progress text shows the success count and the error count so far.
            String progress = getString(R.string.import_photo_progress, ok, errorInt);
            progressDialog.setText(progress);
        }

        protected void onPostExecute() {
            progressDialog.dismiss();
            // RESULT_OK is returned even when some entries failed to upload.
            setResult(RESULT_OK);
            finish();
        }

        private class NetBack implements NetWorkBack {

            @Override
            public void onError(String error) {
                // Counted on the callback's thread; the text update is posted to the main thread.
                errorInt++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgressUpdate();
                    }
                });
            }

            @Override
            public void onResponse(String t) {
                ok++;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgressUpdate();
                    }
                });
            }
        }
    }
}
