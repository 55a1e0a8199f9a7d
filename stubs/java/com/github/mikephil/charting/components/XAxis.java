// Stand-in for MPAndroidChart (3.0.0-beta1 API): the X axis, drawn below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
        // 只画在下方
    }
}
