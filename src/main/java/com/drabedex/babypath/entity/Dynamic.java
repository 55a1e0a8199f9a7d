/*
 * Base row of the dynamic feed. id, tag, age and text are fixed at construction. dtype is the only
 * field that can change, and it selects how the row is shown.
 */
package com.drabedex.babypath.entity;

/**
 * 动态的基类：列表里的一行
 */
public class Dynamic {

    /**
     * 动态类型，ordinal 即 MainAdapter 的 view type，YEAR 必须放在最后
     */
    public enum DTYPE {
        /**
         * There are nine constants with ordinals 0 to 8. Inserting one in the middle shifts every
         * later ordinal; for example, YEAR would move from 8 to 9.
         */
        PHOTO1, PHOTO2, PHOTO_MODE, VIDEO, RECORD, AUDIO, ADD, TEXT, YEAR
    }

    private long id;
    private String tag;
    private DTYPE dtype;
    private String age;
    private String text;

    public Dynamic(long id, String tag, DTYPE dtype, String age, String text) {
        this.id = id;
        this.tag = tag;
        this.dtype = dtype;
        this.age = age;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public DTYPE getDtype() {
        return dtype;
    }

    /**
     * This lets a row switch its view type after creation without being built again.
     */
    public void setDtype(DTYPE dtype) {
        this.dtype = dtype;
    }

    public String getAge() {
        return age;
    }

    public String getText() {
        return text;
    }
}
