/*
 * Holds one upload part for fileRequest: the file, the type that mediaType maps to a content type,
 * and the form field name.
 */
package com.drabedex.babypath.utils.network.entity;

import java.io.File;

/**
 * 要上传的文件：type 为 jpeg、mp3 或 mp4，key 为表单字段名
 */
public class PutFile {

    public String type;
    public File file;
    public String key;

    public PutFile(String type, File file, String key) {
        this.type = type;
        this.file = file;
        this.key = key;
    }

    /**
     * Shortcut for a JPEG photo sent under the field "photo".
     */
    public PutFile(File file) {
        this("jpeg", file, "photo");
    }
}
