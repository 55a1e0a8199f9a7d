/*
 * Shows a date-picker calendar as a dialog pinned to the bottom of the window. It hands the
 * caller's DatePickerController to the calendar view, so date selections go straight to that
 * controller rather than through the dialog.
 */
package com.drabedex.babypath.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.drabedex.babypath.R;
import com.drabedex.babypath.libs.widget.DatePickerView;

import me.nlmartian.silkcal.DatePickerController;

public class DatePickerDialog extends Dialog {

  private DatePickerController onDateSelectedListener;

  public DatePickerDialog(Context context, DatePickerController onDateSelectedListener) {
    super(context, R.style.Translucent_NoTitle);
    this.onDateSelectedListener = onDateSelectedListener;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setGravity(Gravity.BOTTOM);
    setContentView(R.layout.dialog_date_picker);
    DatePickerView calendarView = (DatePickerView) findViewById(R.id.calendar_view);
    // The controller from the constructor is attached here, once the layout has been inflated;
    // nothing changes it afterwards.
    calendarView.setController(onDateSelectedListener);
  }
}
