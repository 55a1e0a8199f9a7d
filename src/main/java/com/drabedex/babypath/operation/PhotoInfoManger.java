/*
 * Works out when and where a photo was taken and reports through the Result callbacks. The time
 * comes from the EXIF DateTime tag; if reading or parsing fails, the file's last-modified time is
 * reported with isExif false. When EXIF holds GPS coordinates, they go through two chained web
 * calls, a coordinate conversion and then a reverse geocode, and the formatted address reaches
 * photoAddress. A network error on either call shows a toast and calls photoError; a response with
 * a nonzero status produces no callback.
 */
package com.drabedex.babypath.operation;

import android.content.Context;
import android.media.ExifInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabedex.babypath.R;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoInfoManger {

    /**
     * Coordinate conversion endpoint; its parameters are appended directly to it.
     */
    private static final String BDLatLong = "http://api.map.baidu.com/geoconv/v1/?";

    /**
     * Reverse geocoding endpoint, which receives the converted coordinates.
     */
    private static final String BDAddress = "http://api.map.baidu.com/geocoder/v2/?";


    public interface Result {
        void photoTime(long time, boolean isExif);

        void photoAddress(String address);

        void photoError();
    }


    public void createPhotoInfo(File photo, final Result result, final Context context) {
        try {
            ExifInterface exifInterface = new ExifInterface(photo.getPath());
            String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // EXIF stores the date part with colons as well, so this pattern differs from the ISO
            // form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
            // A missing tag gives null here and the parse throws, which lands in the catch
            // fallback.
            Date date = sdf.parse(time);
            result.photoTime(date.getTime(), true);


            float[] latLong = new float[2];
            // getLatLong fills latitude at index 0 and longitude at index 1, and returns false
            // when the GPS tags are absent; in that case only the time is reported.
            if (exifInterface.getLatLong(latLong)) {
                String latLongUrl = BDLatLong + "coords=" + latLong[0] + "," + latLong[1] + "&from=3" + "&ak=YOUR_BAIDU_AK";
                OkHttpClientManager.getInstance().requestBD(latLongUrl, new NetWorkBack() {
                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                        result.photoError();
                    }

                    @Override
                    public void onResponse(String t) {
                        JSONObject jsonObject = JSON.parseObject(t);
                        // Status 0 marks success; the first result's x and y are the converted
                        // coordinates.
                        if (jsonObject.getIntValue("status") == 0) {
                            float[] latLong = new float[]{jsonObject.getJSONArray("result").getJSONObject(0).getFloat("x"),
                                    jsonObject.getJSONArray("result").getJSONObject(0).getFloat("y")};
                            String addressUrl = BDAddress + "location=" + latLong[0] + "," + latLong[1] + "&output=json" + "&ak=YOUR_BAIDU_AK";
                            // The second request starts only after the first succeeds, and it
                            // sends no extra parameters.
                            OkHttpClientManager.getInstance().requestExecute(addressUrl, new NetWorkBack() {
                                @Override
                                public void onError(String error) {
                                    Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
                                    result.photoError();
                                }

                                @Override
                                public void onResponse(String t) {
                                    JSONObject jsonObject = JSON.parseObject(t);
                                    if (jsonObject.getIntValue("status") == 0) {
                                        String formatted_address = jsonObject.getJSONObject("result").getString("formatted_address");
                                        result.photoAddress(formatted_address);
                                    }
                                }
                            }, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // File.lastModified returns 0 if the file is missing or unreadable, so the reported
            // time can be the epoch.
            long time = photo.lastModified();
            result.photoTime(time, false);
        }
    }
}
