/*
 * Shares a web page to WeChat, either to a chat or to the timeline, through IWXAPI, with a title,
 * a description and an optional thumbnail. run builds the message, loads the thumbnail, then sends
 * the request. The icon download uses OkHttp's blocking execute(), so run has to be called off the
 * main thread, where Android throws NetworkOnMainThreadException.
 */
package com.drabedex.babypath.operation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信分享网页 (好友或朋友圈), 在子线程运行: 先下载图标作缩略图
 */
public class WeChatShare implements Runnable {
    /**
     * Thumbnail side in pixels; the icon is stretched to this square whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private boolean isTimeline;
    private IWXAPI api;
    private String url, title, desc, iconUrl;

    public WeChatShare(boolean isTimeline, IWXAPI api, String url, String title, String desc, String iconUrl, Context context) {
        this.isTimeline = isTimeline;
        this.api = api;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
    }

    @Override
    public void run() {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        Bitmap thumb = loadThumb();
        if (thumb != null) msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the transaction string different for each
        // request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // isTimeline picks the timeline scene; otherwise the page goes to a chat.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 图标下载失败时不带缩略图
     */
    private Bitmap loadThumb() {
        // With no icon URL, no request is made and the message has no thumbnail.
        if (iconUrl == null || iconUrl.isEmpty()) return null;
        try {
            Request request = new Request.Builder().url(iconUrl).build();
            Response response = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).execute();
            try {
                // decodeStream returns null when the body is not a decodable image, and then no
                // thumbnail is added.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                if (bitmap == null) return null;
                return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            } finally {
                // The response is closed in finally, so the connection is freed even when decoding
                // throws.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
