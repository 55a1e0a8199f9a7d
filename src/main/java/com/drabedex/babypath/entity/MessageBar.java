package com.drabedex.babypath.entity;

public interface MessageBar {
    /**
     * Receives a show flag and returns nothing, despite the getter-like name.
     */
    void getMessageBar(boolean isShow);
}
