/*
 * Handles the relation and date controls of an add-baby form. It writes the chosen relation id
 * into a shared Bundle and the chosen date into a TextView. A radio button change sets relationId
 * and resets the custom relation label. A click on view1 opens a date dialog, and a click on
 * button3 starts RelationActivity for a result. The inner controller receives the picked date and,
 * when isBorn is set, refuses dates later than now.
 */
package com.drabedex.babypath.operation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.babypath.AddBabyActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.RelationActivity;
import com.drabedex.babypath.dialog.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.SimpleMonthAdapter;

public class AddBabyRelation implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Bundle bundle;

    private Fragment fragment;

    private TextView time;

    private TextView relation;

    private DatePickerDialog datePickerDialog;

    /**
     * True when the form is for a baby already born; it turns on the future-date check.
     */
    private boolean isBorn;

    public AddBabyRelation(Bundle bundle, TextView time, Fragment fragment, TextView relation, boolean born) {
        this.fragment = fragment;
        this.bundle = bundle;
        this.time = time;
        this.relation = relation;
        // The fragment must be attached, since getActivity() supplies the dialog's context.
        datePickerDialog = new DatePickerDialog(fragment.getActivity(), new DatePickerClickListener());
        isBorn = born;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing a radio button undoes any custom relation shown in the label and restores the
        // default text and colors.
        if (!relation.getText().toString().equals(fragment.getContext().getString(R.string.addbaby_ohter))) {
            relation.setText(R.string.addbaby_ohter);
            relation.setTextColor(Color.BLACK);
            relation.setBackgroundResource(R.color.colorPrimary);
        }
        // -1 means the group was cleared, and the bundle then keeps its previous relationId.
        if (checkedId != -1) {
            boolean isChecked = ((RadioButton) group.findViewById(checkedId)).isChecked();
            if (isChecked) {
                // button1 maps to "1"; any other checked id maps to "2".
                if (checkedId == R.id.button1) {
                    bundle.putString("relationId", "1");
                } else {
                    bundle.putString("relationId", "2");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                datePickerDialog.show();
                break;
            case R.id.button3:
                // The result arrives in the fragment's onActivityResult with REQUEST_RELATION, so
                // both sides must use the same code.
                fragment.startActivityForResult(new Intent(fragment.getActivity(),RelationActivity.class),AddBabyActivity.REQUEST_RELATION);
                break;
        }
    }


    private class DatePickerClickListener implements DatePickerController {
        @Override
        public int getMaxYear() {
            // The current year in the default locale, plus one, caps the picker at next year.
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String year = sFormat.format(new Date());
            return Integer.parseInt(year) + 1;
        }

        @Override
        public void onDayOfMonthSelected(int year, int month, int day) {
            // The month arrives zero-based, hence the +1, and nothing is zero-padded: month 5, day
            // 3 gives Y-6-3.
            String dateStr = year + "-" + (month + 1) + "-" + day;
            GregorianCalendar date = new GregorianCalendar(year, month, day);
            // Future dates are refused only when isBorn is true, and the dialog stays open. Today
            // is accepted because midnight is not after now.
            if (date.getTime().getTime() > System.currentTimeMillis() && isBorn) {
                Toast.makeText(fragment.getContext(), R.string.addbaby_error, Toast.LENGTH_SHORT).show();
            } else {
                time.setText(dateStr);
                time.setTextColor(Color.BLACK);
                datePickerDialog.dismiss();
            }
        }

        @Override
        public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        }
    }
}
