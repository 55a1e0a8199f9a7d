// Stand-in for MPAndroidChart (3.0.0-beta1 API): labels a value as a percentage with one decimal.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

public class PercentFormatter implements AxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }

    @Override
    public int getDecimalDigits() {
        return 1;
    }
}
