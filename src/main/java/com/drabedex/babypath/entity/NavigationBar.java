/*
 * Shows or hides two views together and tracks their state in isShow, so repeating the same call
 * does nothing. Showing also hides the soft keyboard attached to the add view's window.
 */
package com.drabedex.babypath.entity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NavigationBar {
    private View bar;
    private View add;
    /**
     * Starts true, so both views are assumed visible at construction and the first dismiss call
     * hides them.
     */
    private boolean isShow = true;
    public NavigationBar(View bar, View add) {
        this.bar = bar;
        this.add = add;
    }
    public void dismiss(){
        if (isShow) {
            isShow = false;
            bar.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }
    }
    public void show(){
        if (!isShow) {
            isShow = true;
            bar.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) add.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(add.getWindowToken(), 0);
        }
    }
}
