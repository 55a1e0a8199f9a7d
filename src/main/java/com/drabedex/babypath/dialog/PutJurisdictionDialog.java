/*
 * Lets the user pick one of three permission levels and reports the choice to a
 * DialogInterface.OnClickListener, passing this dialog and the level as the which argument. The
 * dialog never dismisses itself, so the listener has to.
 */
package com.drabedex.babypath.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.drabedex.babypath.R;

/**
 * 权限选择
 */
public class PutJurisdictionDialog extends Dialog implements  View.OnClickListener {

    private DialogInterface.OnClickListener mOnClickListener;

    public PutJurisdictionDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, R.style.Translucent_NoTitle);
        mOnClickListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jurisdiction);
        int[] viewsRes = new int[] { R.id.view1, R.id.view2, R.id.view3};
        for (int id : viewsRes) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // view1 maps to 1 and view2 to 2. Any other clicked view, here view3, maps to 3.
        int jurisdiction;
        switch (v.getId()) {
            case R.id.view1:
                jurisdiction=1;
                break;
            case R.id.view2:
                jurisdiction=2;
                break;
            default:
                jurisdiction=3;
        }
        mOnClickListener.onClick(this, jurisdiction);
    }
}
