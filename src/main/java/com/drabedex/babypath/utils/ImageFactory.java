/*
 * Shrinks an image into a JPEG in the directory from Util.getPath(). It reads the dimensions
 * first, doubles the sample size until the long side is at most 1280, and writes at quality 85. If
 * the image cannot be decoded, the source bytes are copied. The singleton holds no state.
 */
package com.drabedex.babypath.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前压缩图片
 */
public class ImageFactory {

    /**
     * 压缩后的长边不超过此值
     */
    private static final int MAX_SIDE = 1280;
    private static ImageFactory imageFactory;

    /**
     * synchronized so concurrent first calls still create one instance.
     */
    public static synchronized ImageFactory getInstance() {
        if (imageFactory == null) {
            imageFactory = new ImageFactory();
        }
        return imageFactory;
    }

    /**
     * 把图片缩小后存为缓存目录下的 newName.jpg，调用者上传后删除它；
     * 同名文件还在时（同一毫秒里压缩的两张图）名字后加序号
     */
    public File getZoomImageFile(String srcPath, String newName) {
        File out = new File(Util.getPath(), newName + ".jpg");
        // Finds a free name: if name.jpg exists, tries name_1.jpg, then name_2.jpg, and so on.
        for (int i = 1; out.exists(); i++) {
            out = new File(Util.getPath(), newName + "_" + i + ".jpg");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without decoding pixels.
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Power-of-two sampling: a 4000-px long side tries 2 (2000, still too big), then 4 (1000),
        // so the result can be well under 1280.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        try (OutputStream os = new FileOutputStream(out)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
                bitmap.recycle();
            } else {
                // 解不开时原样复制，原文件不能被调用者删掉
                try (InputStream in = new FileInputStream(srcPath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB blocks until read reports end of stream.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even if writing failed part way.
        return out;
    }
}
