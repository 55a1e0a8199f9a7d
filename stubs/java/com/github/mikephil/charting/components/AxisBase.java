// Stand-in for MPAndroidChart (3.0.0-beta1 API): the settings shared by the X and Y axes.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.Locale;

public abstract class AxisBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private AxisValueFormatter valueFormatter;
    private float axisMin = Float.NaN, axisMax = Float.NaN;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextColor() { return textColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setGridLineWidth(float width) { gridLineWidth = width; }
    public float getGridLineWidth() { return gridLineWidth; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public void setValueFormatter(AxisValueFormatter formatter) { valueFormatter = formatter; }
    public void setAxisMinValue(float min) { axisMin = min; }
    public void setAxisMaxValue(float max) { axisMax = max; }

    /**
     * force 为 true 时标签正好 count 个, 均分最小到最大值
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    /**
     * 按设置取轴的范围: 未设置的一端用数据的值
     */
    public float[] range(float dataMin, float dataMax) {
        // The data's own minimum and maximum are used with no padding. MPAndroidChart's Y axis
        // adds 10% space above and below by default.
        float min = Float.isNaN(axisMin) ? dataMin : axisMin;
        float max = Float.isNaN(axisMax) ? dataMax : axisMax;
        if (max <= min) max = min + 1f;
        return new float[]{min, max};
    }

    /**
     * 标签所在的值
     */
    public float[] labelValues(float min, float max) {
        if (forceLabels && labelCount > 1) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = min + (max - min) * i / (labelCount - 1);
            }
            return values;
        }
        // The step is an even split of the range from min, not rounded to round numbers as
        // MPAndroidChart's labels are.
        float step = (max - min) / Math.max(1, labelCount - 1);
        if (granularityEnabled && step < granularity) step = granularity;
        int n = (int) ((max - min) / step) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) values[i] = min + step * i;
        return values;
    }

    public String label(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.format(Locale.getDefault(), "%.1f", value);
    }
}
