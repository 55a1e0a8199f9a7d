/*
 * Manages an event title picked from an EventDialog, in one of two modes. With a CheckBox,
 * checking it opens the dialog and shows the title, and unchecking hides the title. With a button,
 * the title stays visible and both the button and the title open the dialog. The dialog's choice
 * is written into the title, and getEvent turns the current state into request parameters plus a
 * result code.
 */
package com.drabedex.babypath.operation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.R;
import com.drabedex.babypath.dialog.EventDialog;

import java.util.Map;

public class EventDialogManager implements EventDialog.OnEventClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Main-thread handler, so getEvent can show its toast even when called from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private TextView title;

    private CheckBox checkBox;

    private EventDialog eventDialog;

    public EventDialogManager(TextView title, CheckBox checkBox) {
        this.title = title;
        this.checkBox = checkBox;
        checkBox.setOnCheckedChangeListener(this);
        init();
    }

    public EventDialogManager(TextView title, TextView button) {
        this.title = title;
        button.setOnClickListener(this);
        title.setVisibility(View.VISIBLE);
        init();
    }

    private void init() {
        title.setOnClickListener(this);
        // Needs title assigned first, since its context builds the dialog.
        eventDialog = new EventDialog(title.getContext(), this);
    }

    @Override
    public void eventClick(String title) {
        this.title.setText(title);
    }

    /**
     * If the box was unchecked, setChecked fires onCheckedChanged, which shows the dialog; the
     * dismiss after it leaves the dialog closed.
     */
    public void setEventCheck() {
        if (checkBox != null) {
            checkBox.setChecked(true);
        }
        eventDialog.dismiss();
    }

    private void start() {
        eventDialog.show();
    }

    /**
     * @param param
     * @return 0:result error 1:unCheck 2:check
     */
    public int getEvent(Map<String, String> param) {
        int result;
        // An unchecked box means no event: bigs 0 and an empty title. Without a CheckBox this
        // branch is never taken.
        if (checkBox != null && !checkBox.isChecked()) {
            param.put("bigs", "0");
            param.put("title", "");
            result = 1;
        } else {
            String titleStr = title.getText().toString();
            // A blank title, or one equal to the placeholder string, counts as not chosen: the
            // result is 0, a toast is shown and param is left untouched.
            if (!titleStr.trim().isEmpty() && !titleStr.trim().equals(eventDialog.getContext().getString(R.string.system_fist))) {
                param.put("bigs", "1");
                param.put("title", title.getText().toString());
                result = 2;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(title.getContext(), R.string.put_error1, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                result = 0;
            }
        }
        return result;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            start();
            title.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the title's space in the layout.
            title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        start();
    }
}
