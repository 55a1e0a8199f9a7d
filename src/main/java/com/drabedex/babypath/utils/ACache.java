/*
 * Keeps strings on disk under the app cache directory. get makes one subdirectory per cache name,
 * and each key is a UTF-8 file named by the key. put overwrites the file, getAsString reads all of
 * it back, and remove deletes it.
 */
package com.drabedex.babypath.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 简单的磁盘缓存：每个名字一个目录，每个 key 一个文件
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), cacheName);
        // The mkdirs result is ignored; it is false both on failure and when the directory already
        // exists.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        // FileOutputStream truncates an existing file, so put replaces the old value. Write errors
        // are only logged.
        try (OutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存时返回 null
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads the whole file into one array sized by its length, cast to int.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file exists for the key.
        return new File(cacheDir, key).delete();
    }
}
