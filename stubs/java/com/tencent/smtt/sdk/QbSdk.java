/* Stand-in for the Tencent X5 browser engine: there is no core to load; the system WebView is used,
 * and preInit reports both stages finished on the main thread. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    private static boolean inited;

    public static void preInit(Context context) {
        preInit(context, null);
    }

    public static void preInit(Context context, final PreInitCallback callback) {
        inited = true;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished();
            }
        });
    }

    public static boolean isTbsCoreInited() {
        return inited;
    }

    public static void allowThirdAppDownload(boolean allow) {
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished();
    }
}
