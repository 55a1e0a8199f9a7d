// Stand-in for the GalleryFinal image picker: opens PhotoSelectActivity and hands its result to the callback.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static CoreConfig coreConfig;
    static int maxSize;
    static boolean mutiSelect;
    private static int requestCode;
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, 1, false, callback);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        // The FunctionConfig is ignored in this stub, while the library applies the given config
        // to the picker it opens.
        open(requestCode, 1, false, callback);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config == null ? 9 : config.maxSize, true, callback);
    }

    private static void open(int code, int max, boolean muti, OnHanlderResultCallback cb) {
        if (coreConfig == null) {
            if (cb != null) cb.onHanlderFailure(code, "GalleryFinal 未初始化");
            return;
        }
        requestCode = code;
        maxSize = Math.max(1, max);
        mutiSelect = muti;
        callback = cb;
        Intent intent = new Intent(coreConfig.context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.context.startActivity(intent);
    }

    /**
     * 选择结束: photos 为 null 时报告失败
     */
    static void result(List<PhotoInfo> photos, String errorMsg) {
        OnHanlderResultCallback cb = callback;
        callback = null;
        if (cb == null) return;
        if (photos != null) {
            cb.onHanlderSuccess(requestCode, photos);
        } else {
            cb.onHanlderFailure(requestCode, errorMsg);
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
