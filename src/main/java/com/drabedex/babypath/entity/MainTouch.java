/*
 * Callback interface with one method, onTouch, that takes no arguments and returns nothing.
 */
package com.drabedex.babypath.entity;

public interface MainTouch {
    void onTouch();
}
