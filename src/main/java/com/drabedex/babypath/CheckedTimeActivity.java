/*
 * Offers three ways to choose a date and returns the choice to the caller: the "time" extra the
 * screen was started with, the current moment, or a day picked in a DatePickerDialog. Each choice
 * finishes with RESULT_OK and an intent holding "time" in milliseconds and "timeStr", a string
 * resource filled with the date in yyyy-MM-dd form. The back button finishes without setting a
 * result. The "text" extra both picks the heading of textV1 and serves as the format resource for
 * the first option.
 */
package com.drabedex.babypath;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.dialog.DatePickerDialog;
import com.drabedex.babypath.utils.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.SimpleMonthAdapter;

public class CheckedTimeActivity extends BaseActivity implements DatePickerController, View.OnClickListener {

    /**
     * initListener gives all four views this activity as their click listener, and onClick tells
     * them apart by id.
     */
    @IdRes
    private int[] ids = {
            R.id.system_back, R.id.creation_time, R.id.current_time, R.id.diy_time
    };
    private int textRes;
    private TextView title, creation, current;
    private long creationTime, currentTime;
    private DatePickerDialog dialog;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected int setupLayoutResID() {
        return R.layout.activity_checked_time;
    }

    @Override
    protected void getViews() {
        title = (TextView) findViewById(R.id.system_title);
        creation = (TextView) findViewById(R.id.creation_time_text);
        current = (TextView) findViewById(R.id.current_time_text);
        dialog = new DatePickerDialog(this, this);
        TextView textView1 = (TextView) findViewById(R.id.textV1);
        assert textView1 != null;
        // A missing "text" extra gives -1, which falls to the default heading. onClick later
        // passes textRes to getString as a format resource, so callers are expected to send a
        // string id.
        textRes = getIntent().getIntExtra("text", -1);
        switch (textRes) {
            case R.string.put_info_creation_s1:
                textView1.setText(R.string.put_info_creation1);
                break;
            case R.string.put_info_creation_s3:
                textView1.setText(R.string.put_info_creation3);
                break;
            default:
                textView1.setText(R.string.put_info_creation2);
                break;
        }
    }

    @Override
    protected void initListener() {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initOther() {
        title.setText(R.string.put_info_time_title);
        // A missing "time" extra gives 0, so the first option then shows and returns the epoch
        // date.
        creationTime = getIntent().getLongExtra("time", 0);
        // The current time is captured once here, so the current-time option returns the moment
        // the screen opened, not the moment it is tapped.
        currentTime = System.currentTimeMillis();
        creation.setText(df.format(new Date(creationTime)));
        current.setText(df.format(new Date(currentTime)));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        boolean isResult = true;
        switch (v.getId()) {
            case R.id.creation_time:
                String creationTimeStr = getString(textRes, df.format(new Date(creationTime)));
                intent.putExtra("time", creationTime);
                intent.putExtra("timeStr", creationTimeStr);
                break;
            case R.id.current_time:
                String currentTimeStr = getString(R.string.put_info_creation_s4, df.format(new Date(currentTime)));
                intent.putExtra("time", currentTime);
                intent.putExtra("timeStr", currentTimeStr);
                break;
            // The picker path returns without finishing the activity; onDayOfMonthSelected
            // finishes it later.
            case R.id.diy_time:
                dialog.show();
                return;
            default:
                // Only system_back reaches this branch, so finish() runs without setting a result.
                isResult = false;
                break;
        }
        if (isResult) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public int getMaxYear() {
        // Gets the current year as an int by formatting today with "yyyy" and parsing the text
        // back.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = sFormat.format(new Date());
        return Integer.parseInt(year);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        dialog.dismiss();
        // month is passed straight to GregorianCalendar, whose months start at 0, and the
        // resulting time is local midnight of that day. Today's midnight is not after now, so
        // today is accepted. Tomorrow's midnight is after now, so it is rejected with a toast and
        // the screen stays open.
        GregorianCalendar date = new GregorianCalendar(year, month, day);
        long time = date.getTime().getTime();
        if (time > System.currentTimeMillis()) {
            Toast.makeText(this, R.string.put_info_time_error, Toast.LENGTH_SHORT).show();
        } else {
            String diyTimeStr = getString(R.string.put_info_creation_s5, df.format(new Date(time)));
            Intent intent = new Intent();
            intent.putExtra("time", time);
            intent.putExtra("timeStr", diyTimeStr);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

    }
}
