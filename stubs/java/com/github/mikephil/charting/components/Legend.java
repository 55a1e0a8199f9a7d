// Stand-in for MPAndroidChart (3.0.0-beta1 API): the chart legend, drawn left of the chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendPosition { LEFT_OF_CHART }

    public enum LegendForm { CIRCLE }

    private boolean enabled = true;
    private float formSize = 8f, textSize = 10f, xEntrySpace = 6f;
    private int textColor = Color.BLACK;
    private int[] colors;
    private String[] labels;

    /**
     * The position is ignored here, whereas MPAndroidChart stores it and lays the legend out by
     * it.
     */
    public void setPosition(LegendPosition position) {
        // 只画在图的左侧
    }

    /**
     * The form is ignored here, whereas MPAndroidChart keeps it for drawing each entry.
     */
    public void setForm(LegendForm form) {
        // 只画圆点
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setFormSize(float size) { formSize = size; }
    public float getFormSize() { return formSize; }
    public void setTextSize(float size) { textSize = size; }
    public float getTextSize() { return textSize; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextColor() { return textColor; }
    public void setXEntrySpace(float space) { xEntrySpace = space; }
    public float getXEntrySpace() { return xEntrySpace; }

    /**
     * 自定义的图例项, 设置后代替数据集的颜色和名称
     */
    public void setCustom(int[] colors, String[] labels) {
        this.colors = colors;
        this.labels = labels;
    }

    public int[] getCustomColors() { return colors; }
    public String[] getCustomLabels() { return labels; }
}
