/*
 * Collects the extra details sent with an upload (a date, a place and a visibility level), shows
 * them in three TextViews and finally copies them into request parameters. One of two constructors
 * binds it to an Activity or a BaseSupportFragment, and whether fragment is null then decides
 * which context launches editors and asks for permissions. Construction registers the location
 * listener, shows the current date and starts repeated location requests, which stop once a place
 * comes from a fix, an existing record, a photo or the location editor. Editor results return
 * through upDatePutInfo, which the host calls with EDIT_TIME or EDIT_LOCATION.
 */
package com.drabedex.babypath.operation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drabedex.babypath.CheckedTimeActivity;
import com.drabedex.babypath.LocationActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.PutJurisdictionDialog;
import com.drabedex.babypath.entity.PutInfo;
import com.wangwenhao.tool.BaseSupportFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 操作上传额外信息
 */

public class PutInfoManager implements View.OnClickListener, BDLocationListener, DialogInterface.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched again in upDatePutInfo, so they
     * must not clash with other codes the host uses.
     */
    public static final int EDIT_TIME = 256;//编辑时间结果
    public static final int EDIT_LOCATION = 257;//编辑位置结果
    private TextView date;
    private TextView location;
    private TextView jurisdiction;
    /**
     * Epoch millis of the chosen date; it starts at creation time and is what the time editor
     * receives.
     */
    private long time = System.currentTimeMillis();
    /**
     * Starting value for the location editor; only setPutLocation4Photo fills it, so places from
     * fixes or from the editor are not sent back to the editor.
     */
    private String location4Photo = "";
    private Activity activity;
    private BaseSupportFragment fragment;
    private int textRes;
    private PutInfo putInfo;
    private PutJurisdictionDialog dialog;
    /**
     * Lets only the first setPutInfo call replace the record; later calls are ignored.
     */
    private boolean isSetPutInfo = true;
    /**
     * Day-only pattern used both for display and for the "shottime" parameter, so the time of day
     * is dropped in both.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public LocationClient mLocationClient = null;

    /**
     * Activity variant: fragment stays null, and every later branch reads null as meaning an
     * activity host.
     */
    public PutInfoManager(TextView date, TextView location, TextView jurisdiction, Activity activity, int textRes) {
        this.date = date;
        this.location = location;
        this.jurisdiction = jurisdiction;
        this.activity = activity;
        this.textRes = textRes;

        dialog = new PutJurisdictionDialog(activity, this);

        // onCreate has to run before init, because init configures and starts the client that
        // onCreate creates.
        onCreate(activity);
        init();
    }

    public PutInfoManager(TextView date, TextView location, TextView jurisdiction, BaseSupportFragment fragment, int textRes) {
        this.date = date;
        this.location = location;
        this.jurisdiction = jurisdiction;
        this.fragment = fragment;
        this.textRes = textRes;

        dialog = new PutJurisdictionDialog(fragment.getContext(), this);

        onCreate(fragment.getContext());
        init();
    }

    /**
     * The client gets the application context rather than the caller, and this object is its
     * listener, so fixes arrive in onReceiveLocation.
     */
    public void onCreate(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(this);
    }

    private void init() {
        date.setOnClickListener(this);
        location.setOnClickListener(this);
        jurisdiction.setOnClickListener(this);

        putInfo = new PutInfo();
        // textRes is a format string whose single argument receives the formatted date.
        String dateString = date.getResources().getString(textRes, df.format(new java.util.Date(time)));
        date.setText(dateString);

        initLocation();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // A 1000 ms span makes the client keep delivering fixes until stop() is called.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);

        //定位
        start();
    }

    /**
     * Restarts periodic requests; onReceiveLocation, the setters and upDatePutInfo stop them again
     * once a place is known.
     */
    public void start() {
        mLocationClient.start();
    }

    /**
     * Loads an existing record, whose visibility 1 to 3 picks jurisdictionRes index 0 to 2. A
     * blank location leaves automatic location running so that a fix can still fill it.
     */
    public void setPutInfo(PutInfo putInfo) {
        if (isSetPutInfo) {
            this.putInfo = putInfo;
            time = putInfo.getTime();
            isSetPutInfo = false;

            String dateString = date.getResources().getString(textRes, df.format(new java.util.Date(putInfo.getTime())));
            date.setText(dateString);
            jurisdiction.setText(jurisdictionRes[putInfo.getVisibility() - 1]);
            if (!putInfo.getLocation().trim().isEmpty()) {
                location.setText(putInfo.getLocation());
                mLocationClient.stop();
            }
        }
    }

    /**
     * Updates the field and the record together, so the time editor and getPutInfo see the same
     * value.
     */
    public void setPutTime(long time) {
        this.time = time;
        putInfo.setTime(time);

        String dateString = date.getResources().getString(textRes, df.format(new java.util.Date(putInfo.getTime())));
        date.setText(dateString);
    }

    /**
     * Blank input is ignored and leaves location running; otherwise the photo's place wins and
     * stops further fixes.
     */
    public void setPutLocation4Photo(String location) {
        if (!location.trim().isEmpty()) {
            mLocationClient.stop();

            this.location4Photo = location;

            putInfo.setLocation(location);
            this.location.setText(putInfo.getLocation());
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        int result = 0;

        // Each of the three views registered in init has a case. The jurisdiction case returns
        // early because it opens a dialog instead of an editor.
        switch (view.getId()) {
            case R.id.put_info_time:
                result = EDIT_TIME;

                if (fragment == null) {
                    intent.setClass(activity, CheckedTimeActivity.class);
                } else {
                    intent.setClass(fragment.getContext(), CheckedTimeActivity.class);
                }

                // upDatePutInfo later shows the returned "timeStr" as it is, without formatting it
                // again with textRes.
                intent.putExtra("text", textRes);
                intent.putExtra("time", time);
                break;
            case R.id.put_info_location:
                result = EDIT_LOCATION;

                if (fragment == null) {
                    intent.setClass(activity, LocationActivity.class);
                } else {
                    intent.setClass(fragment.getContext(), LocationActivity.class);
                }


                intent.putExtra("location", location4Photo);
                break;
            case R.id.put_info_jurisdiction:
                dialog.show();
                return;
        }

        // Starting from the fragment sends the result to the fragment's onActivityResult, so that
        // host has to forward it here.
        if (fragment == null) {
            activity.startActivityForResult(intent, result);
        } else {
            fragment.startActivityForResult(intent, result);
        }
    }

    /**
     * Cancelled results and null intents change nothing. A missing "time" extra gives 0, and a
     * null place becomes empty. Stopping location keeps a later fix from overwriting the place the
     * user chose.
     */
    public void upDatePutInfo(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            switch (requestCode) {
                case EDIT_TIME:
                    long putTime = intent.getLongExtra("time", 0);
                    time = putTime;
                    putInfo.setTime(putTime);

                    date.setText(intent.getStringExtra("timeStr"));
                    break;
                case EDIT_LOCATION:
                    String _location = intent.getStringExtra("location");
                    if (_location == null) {
                        _location = "";
                    }

                    mLocationClient.stop();
                    putInfo.setLocation(_location);
                    location.setText(_location);
                    break;
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each of the three success types sets the place and then falls through to default, which
        // stops the client, so only the first good fix is kept; other types also stop it. A
        // criteria exception keeps the client running and, on API 23 and above, checks
        // permissions.
        switch (bdLocation.getLocType()) {
            case BDLocation.TypeGpsLocation://GPS定位结果
            case BDLocation.TypeOffLineLocation://离线定位结果
            case BDLocation.TypeNetWorkLocation://网络定位结果
                // City, district and street are joined with no separator.
                String _location = bdLocation.getCity() + bdLocation.getDistrict() + bdLocation.getStreet();
                putInfo.setLocation(_location);
                location.setText(_location);
            default:
                mLocationClient.stop();
                break;
            case BDLocation.TypeCriteriaException://无法获取有效定位依据
                // The post-increment test lets counts 0 through 9 pass, so at most ten permission
                // checks run over this object's life.
                if (Build.VERSION.SDK_INT >= 23 && permissionAttempts++ < 10) {
                    checkedPermission();
                }
                break;
        }
    }

    private int permissionAttempts = 0;

    /**
     * Asks only when neither coarse nor fine location is granted. A fragment host asks through the
     * fragment so the result reaches that fragment.
     */
    private void checkedPermission() {
        Activity context;
        if (fragment == null) {
            context = activity;
        } else {
            context = fragment.getActivity();
        }

        boolean noPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (noPermission) {//没有权限
            String[] permissionStrings = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (fragment == null) {
                ActivityCompat.requestPermissions(context, permissionStrings, 1);
            } else {
                fragment.requestPermissions(permissionStrings, 1);
            }
        }
    }

    /**
     * Indexed by visibility minus one.
     */
    private int[] jurisdictionRes = new int[]{R.string.put_info_text4, R.string.put_info_v1, R.string.put_info_v2};

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        putInfo.setVisibility(i);
        jurisdiction.setText(jurisdictionRes[putInfo.getVisibility() - 1]);

        dialogInterface.dismiss();
    }

    /**
     * Fills the caller's map: "range" is the visibility number, "ph_address" the current place,
     * and "shottime" only the day, formatted by df.
     */
    public void getPutInfo(HashMap<String, String> params) {
        params.put("range", "" + putInfo.getVisibility());
        params.put("ph_address", putInfo.getLocation());
        params.put("shottime", df.format(new java.util.Date(putInfo.getTime())));
    }
}
