/*
 * Lets the user choose a location string for a photo and returns it as the "location" result.
 * initOther starts a Baidu LocationClient with a one-second scan span. LocationListener fills the
 * list with POI names from the first usable fix and then stops the client. A location passed in is
 * listed first and returned unchanged when tapped; any other POI gets the city and district
 * prefixed. The title-bar button opens a full-screen popup for typing a location by hand, and back
 * closes that popup before the screen.
 */
package com.drabedex.babypath;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.drabedex.babypath.utils.BaseActivity;
import com.drabedex.babypath.utils.Util;

import java.util.List;

public class LocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public LocationClient mLocationClient = null;
    private PopupWindow popupWindow;
    private FrameLayout titleBar;
    private EditText editText;
    private ArrayAdapter<String> adapter;
    /**
     * locationStr holds city plus district from the last fix and is used as the POI prefix;
     * location4Photo is the incoming value, never null after initOther.
     */
    private String locationStr, location4Photo;
    /**
     * Limits how many times a criteria exception may trigger a permission request.
     */
    private int permissionRequestCount = 0;

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_location;
    }

    @Override
    protected void getViews() {
        titleBar = (FrameLayout) findViewById(R.id.view1);
        TextView textView = Util.addEnt(titleBar, R.string.put_info_user_location);
        textView.setOnClickListener(this);
        View back = findViewById(R.id.system_back);
        back.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.system_title);

        assert textView != null;
        textView.setText(R.string.put_info_location_title);
        // Built before the list because it also assigns editText, which the popup's confirm
        // handler reads.
        initPopupWindow();
        ListView listView = (ListView) findViewById(R.id.view2);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        assert listView != null;
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    private void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_location_manually_enter, null);
        // The popup fills the window, and resize mode keeps the text field visible above the
        // keyboard.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        FrameLayout titleBar = (FrameLayout) view.findViewById(R.id.view3);
        TextView textView = Util.addEnt(titleBar);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Blank or whitespace-only input is ignored and the popup stays open.
                if(!text.trim().isEmpty()) {
                    popupWindow.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("location", text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        View back = view.findViewById(R.id.system_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is turned on when the popup opens, so it is turned off again on close.
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        textView = (TextView) view.findViewById(R.id.system_title);
        textView.setText(R.string.put_info_user_location);

        editText = (EditText) view.findViewById(R.id.textV1);
    }

    @Override
    protected void initOther() {
        initLocationClient(this);
        initLocation();
        location4Photo = getIntent().getStringExtra("location");
        // Auto-notify is on so this one add shows at once, then off so the listener's batch of POI
        // adds refreshes only once.
        adapter.setNotifyOnChange(true);
        // Null becomes "" so the trim check here and the equals in onItemClick both work.
        if(location4Photo == null) {
            location4Photo = "";
        }
        if(!location4Photo.trim().isEmpty()) {
            adapter.add(location4Photo);
        }
        adapter.setNotifyOnChange(false);
    }

    public void initLocationClient(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(new LocationListener());    //注册监听函数
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Requests a fix every 1000 ms until the listener stops the client.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.system_back) {
            finish();
        } else {
            // Places the popup at the title bar's screen position, shifted by the popup height;
            // with MATCH_PARENT that height reads as -1, so a bar at y 75 yields 76.
            int[] ints = new int[2];
            titleBar.getLocationOnScreen(ints);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(titleBar, Gravity.NO_GRAVITY, ints[0], ints[1] - popupWindow.getHeight());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        String location;
        // The incoming location is returned verbatim; any other item is prefixed, so city "A",
        // district "B" and POI "C" give "ABC".
        if(item.equals(location4Photo)) {
            location = item;
        } else {
            location = locationStr + item;
        }
        Intent intent = new Intent();
        intent.putExtra("location", location);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void checkedPermission() {
        // Asks only when both coarse and fine location are denied, for both at once, with request
        // code 1.
        boolean isFail = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if(isFail) {
            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, permission, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and only leaves the screen when no popup is showing.
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.setFocusable(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            switch (bdLocation.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeNetWorkLocation://网络定位结果
                    // GPS, offline and network fixes are all usable, and all three fill the list
                    // the same way.
                    locationStr = bdLocation.getCity() + bdLocation.getDistrict();
                    List<Poi> poiList = bdLocation.getPoiList();
                    // POI names are appended after any entry already there, with a single refresh
                    // at the end.
                    if(poiList.size() > 0) {
                        adapter.setNotifyOnChange(false);
                        for (Poi poi : poiList) {
                            adapter.add(poi.getName());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case BDLocation.TypeCriteriaException:
                    // Returns without stopping, so the client keeps retrying each second; from M
                    // on the post-increment allows at most 10 permission requests.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRequestCount++ < 10) {
                        checkedPermission();
                    }
                    return;
                default:
                    // Any other result type shows an error toast and then falls through to stop
                    // the client.
                    Toast.makeText(LocationActivity.this, R.string.put_info_location_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Stopping after the first handled result keeps repeated fixes from appending the same
            // POIs again.
            mLocationClient.stop();
        }
    }
}
