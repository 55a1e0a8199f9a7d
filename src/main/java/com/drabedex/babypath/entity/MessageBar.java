/*
 * Callback interface whose single method receives a boolean saying whether to show or hide.
 */
package com.drabedex.babypath.entity;

public interface MessageBar {
    void showMessageBar(boolean isShow);
}
