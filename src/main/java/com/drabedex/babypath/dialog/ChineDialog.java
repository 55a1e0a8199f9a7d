/*
 * Wraps a two-item AlertDialog list and passes each tap on to the caller's listener with the index
 * shifted by one, so the two items report 1 and 2.
 */
package com.drabedex.babypath.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabedex.babypath.R;

/**
 * 修改疫苗接种状态: 回调的 which 为 1 已接种, 2 未接种
 */
public class ChineDialog {

    private AlertDialog dialog;

    public ChineDialog(Context context, final DialogInterface.OnClickListener onClickListener) {
        CharSequence[] items = {context.getString(R.string.chine_yes), context.getString(R.string.chine_no)};
        dialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog items are numbered from 0, so adding 1 turns the first item
                        // into 1 and the second into 2.
                        onClickListener.onClick(dialog, which + 1);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
