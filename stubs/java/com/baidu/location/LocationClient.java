/* Stand-in for the Baidu location SDK: reports LocationManager's newest last known fix, with its address from
 * Geocoder, to the listeners on the main thread; again every scan span (>= 1000 ms) until stop().
 * Where Geocoder knows no address (no geocoding service on this machine), the place is named by its coordinates,
 * with the points 500 m to each side as the nearby names.
 * Without a location permission the result is TypeCriteriaException, without any fix TypeNetWorkException. */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // 监听者在回调里 stop() 后不再定位
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        int pid = Process.myPid(), uid = Process.myUid();
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // This stub never asks for a fresh fix; it only reads the cached last known locations.
            // A device with no cached fix therefore gets TypeNetWorkException on every scan,
            // whereas the Baidu SDK locates on its own.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            result.locType = BDLocation.TypeNetWorkException;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 5);
                if (addresses != null && !addresses.isEmpty()) {
                    result.city = nonNull(addresses.get(0).getLocality());
                    result.district = nonNull(addresses.get(0).getSubLocality());
                    result.street = nonNull(addresses.get(0).getThoroughfare());
                    for (Address address : addresses) {
                        if (address.getFeatureName() != null) result.poiList.add(new Poi(address.getFeatureName()));
                    }
                }
            } catch (IOException e) {
                // 无地址
            }
            if (result.poiList.isEmpty()) {
                result.city = String.format(Locale.ROOT, "北纬%.4f度", best.getLatitude());
                result.district = String.format(Locale.ROOT, "东经%.4f度", best.getLongitude());
                result.street = "附近";
                for (String side : new String[]{"东", "南", "西", "北"}) {
                    result.poiList.add(new Poi(side + "面500米处"));
                }
            }
        }
        return result;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
