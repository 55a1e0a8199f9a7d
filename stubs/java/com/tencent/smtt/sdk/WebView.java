/* Stand-in for the Tencent X5 browser engine: its WebView is the system android.webkit.WebView
 * (settings and clients are the android.webkit ones). */
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
