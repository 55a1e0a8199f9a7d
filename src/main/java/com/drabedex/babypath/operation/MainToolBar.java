/*
 * Routes toolbar clicks to MainActivity: the title opens the baby selector, the button starts
 * adding, and any other view opens messages.
 */
package com.drabedex.babypath.operation;

import android.app.Activity;
import android.view.View;

import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;

public class MainToolBar implements View.OnClickListener{

    private MainActivity mainActivity;

    public MainToolBar(Activity mainActivity) {
        // Throws ClassCastException unless given a MainActivity.
        this.mainActivity = (MainActivity) mainActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_title:
                // The selector opens only when at least one baby is loaded.
                if (mainActivity.babies.size() > 0) {
                    mainActivity.selectBaby();
                }
                break;
            case R.id.system_button:
                mainActivity.startAdd();
                break;
            default:
                mainActivity.startMessage();
        }
    }
}
