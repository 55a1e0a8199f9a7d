/*
 * Builds a list dialog with delete and cancel items, optionally titled. A tap goes straight to the
 * caller's listener with the raw item index. The same listener can be read back through
 * getOnClickListener.
 */
package com.drabedex.babypath.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabedex.babypath.R;

/**
 * 删除确认: 回调的 which 为 0 删除, 1 取消
 */
public class DelectDialog {

    private AlertDialog dialog;

    private DialogInterface.OnClickListener onClickListener;

    public DelectDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        // titleRes 0 means the dialog has no title.
        this(context, onClickListener, 0);
    }

    public DelectDialog(Context context, DialogInterface.OnClickListener onClickListener, int titleRes) {
        this.onClickListener = onClickListener;
        CharSequence[] items = {context.getString(R.string.system_delete), context.getString(R.string.system_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, onClickListener);
        // 0 is never a valid resource id, so it serves as "no title".
        if (titleRes != 0) builder.setTitle(titleRes);
        dialog = builder.create();
    }

    /**
     * Returns the same listener the dialog items call, so callers can trigger the same handling
     * themselves.
     */
    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void show() {
        dialog.show();
    }
}
