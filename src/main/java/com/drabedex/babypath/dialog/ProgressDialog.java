/*
 * Modal progress dialog with an optional message. The message can be given at construction or
 * changed later with setText, even before the view exists.
 */
package com.drabedex.babypath.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drabedex.babypath.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String text) {
        super(context, R.style.Translucent_NoTitle);
        this.text = text;
    }

    public ProgressDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
    }

    private String text;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        textView = (TextView) findViewById(R.id.textV1);
        setCanceledOnTouchOutside(false);
        if (text != null) textView.setText(text);
    }

    public void setText(String text){
        this.text = text;
        // Before onCreate textView is null, so the text is only stored here and is applied when
        // onCreate builds the view.
        if (text!=null && textView!=null) textView.setText(text);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An initial back press returns true before the default handling runs, so back does not
        // cancel the dialog. Other keys go to the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ||
                super.onKeyDown(keyCode, event);
    }
}
