/*
 * Forwards JPush broadcasts inside the app. Received messages and notifications become
 * MESSAGE_RECEIVED_ACTION, opened notifications become MESSAGE_OPEN_ACTION, and both carry JPush's
 * extras string under KEY_EXTRAS. Any other action is ignored.
 */
package com.drabedex.babypath.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.Manifest;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播: 收到消息或通知时让首页刷新未读, 点开通知时交给首页处理 (附加字段 extras 为 JSON)
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String send;
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            send = MainActivity.MESSAGE_RECEIVED_ACTION;
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            send = MainActivity.MESSAGE_OPEN_ACTION;
        } else {
            return;
        }
        Intent msg = new Intent(send);
        msg.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // The package limit and the JPUSH_MESSAGE permission mean only this app's receivers that
        // hold that permission get the relay.
        msg.setPackage(context.getPackageName());
        context.sendBroadcast(msg, Manifest.permission.JPUSH_MESSAGE);
    }
}
