// Stand-in for MPAndroidChart (3.0.0-beta1 API): a Y axis, its labels outside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
        // 标签只画在图外
    }
}
