/*
 * A started service that finishes every activity known to the shared activity manager, relaunches
 * WelcomeActivity with reset set to true, and then stops itself.
 */
package com.drabedex.babypath.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drabedex.babypath.InitApplication;
import com.drabedex.babypath.WelcomeActivity;

/**
 * 字体大小改变后重启界面: 关闭所有页面, 从启动页重新进入
 */
public class ResetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((InitApplication) getApplication()).activityManager.finishAllActivity();
        Intent welcome = new Intent(this, WelcomeActivity.class);
        welcome.putExtra("reset", true);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcome);
        stopSelf();
        // The service is not restarted if the system kills it.
        return START_NOT_STICKY;
    }
}
