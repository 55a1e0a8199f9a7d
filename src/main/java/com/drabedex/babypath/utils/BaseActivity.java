/*
 * Base for the app's activities. Before super.onCreate it applies the saved font scale. It then
 * registers with the application's activity manager, sets the layout and calls getViews,
 * initListener and initOther, in that order. Resume and pause are reported to MobclickAgent, and
 * the activity unregisters in onDestroy.
 */
package com.drabedex.babypath.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drabedex.babypath.InitApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类：设置布局，依次调用 getViews、initListener、initOther
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 字体大小，FontSizeActivity 写入
        float fontScale = getSharedPreferences("config", MODE_PRIVATE).getFloat("fontScale", 1.0f);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // The scale is applied before super.onCreate and setContentView, so every view inflated
        // later uses it. When the scale already matches, the configuration is left alone.
        if (configuration.fontScale != fontScale) {
            configuration.fontScale = fontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        ((InitApplication) getApplication()).activityManager.addActivity(this);
        // getViews runs after the content view is set, so lookups find the views; initListener
        // runs after getViews, so the views it needs are already found.
        setContentView(setupLayoutResID());
        getViews();
        initListener();
        initOther();
    }

    protected abstract int setupLayoutResID();

    protected abstract void getViews();

    protected abstract void initListener();

    protected abstract void initOther();

    @Override
    protected void onResume() {
        super.onResume();
        onResumeUMeng();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseUMeng();
    }

    public void onResumeUMeng() {
        MobclickAgent.onResume(this);
    }

    public void onPauseUMeng() {
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        ((InitApplication) getApplication()).activityManager.removeActivity(this);
        super.onDestroy();
    }
}
