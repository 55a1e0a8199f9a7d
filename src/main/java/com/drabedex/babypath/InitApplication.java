/*
 * Sets up shared libraries once per process in onCreate. Fresco loads images over the app's OkHttp
 * client with downsampling on. GalleryFinal is initialised with a title bar in the primary colour,
 * and JPush is started after both. The application also owns an ActivityManager that screens can
 * register with, so that they can all be finished together.
 */
package com.drabedex.babypath;

import android.app.Activity;
import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;

public class InitApplication extends Application {

    /**
     * An instance field, so there is one registry per Application object that callers reach
     * through the application.
     */
    public final ActivityManager activityManager = new ActivityManager();

    @Override
    public void onCreate() {
        // The framework requires super.onCreate before the app's own setup.
        super.onCreate();
        // 图片经由应用自己的 OkHttpClient 加载；不用 native 代码
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, OkHttpClientManager.getInstance().getOkHttpClient())
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Fresco must be initialised before any Drawee view is inflated, which is why this happens
        // at process start.
        Fresco.initialize(this, config);
        // 图片选择；缩略图由 GalleryFinal 自己解码
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build();
        GalleryFinal.init(new CoreConfig.Builder(this, null, theme).build());
        JPushInterface.init(this);
    }

    /**
     * 打开着的 Activity，用于一次全部退出
     */
    public static class ActivityManager {
        /**
         * An activity is referenced here from addActivity until removeActivity or
         * finishAllActivity; a duplicate add stores it twice, and remove drops only one
         * occurrence.
         */
        private final List<Activity> activities = new ArrayList<>();

        public void addActivity(Activity activity) {
            activities.add(activity);
        }

        public void removeActivity(Activity activity) {
            activities.remove(activity);
        }

        public void finishAllActivity() {
            // Loops over a copy, so any removeActivity call made while the loop runs cannot change
            // the list being walked.
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
            // Empties the registry even for activities that never call removeActivity.
            activities.clear();
        }
    }
}
