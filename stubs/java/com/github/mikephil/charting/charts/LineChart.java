// Stand-in for MPAndroidChart (3.0.0-beta1 API): a line chart view that draws its LineData (no touch or zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis(); // 右轴不绘制
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float dp;
    private LineData data;
    private String description = "";
    private String noDataTextDescription = "";

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    public void setDescription(String description) { this.description = description == null ? "" : description; }
    public void setNoDataTextDescription(String text) { noDataTextDescription = text == null ? "" : text; }

    // 以下为触摸、缩放和外观开关: 此图不响应触摸, 不缩放, 不画边框和网格背景
    public void setDrawBorders(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleXEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setMaxHighlightDistance(float distance) { }

    public void notifyDataSetChanged() { invalidate(); }
    public void fitScreen() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (xMin > xMax) {
            // 无数据
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            // Only the no-data description is drawn. MPAndroidChart also draws its no-data text
            // above this line, so an empty description here leaves the view blank.
            canvas.drawText(noDataTextDescription, w / 2f, h / 2f, paint);
            return;
        }
        float pad = 8 * dp, left = pad, top = pad, right = w - pad, bottom = h - pad;
        paint.setTextSize(9 * dp);
        // Here the description goes at the top right, above the plot. MPAndroidChart draws it in
        // the bottom-right corner by default.
        if (!description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, top + paint.getTextSize(), paint);
            top += paint.getTextSize() + 4 * dp;
        }
        // The legend is a vertical list on the left of the plot. MPAndroidChart's default legend
        // is a horizontal row below the chart, at the left.
        if (legend.isEnabled()) {
            left = drawLegend(canvas, left, top) + pad;
        }
        paint.setTextSize(10 * dp);
        float textH = paint.getTextSize();
        float[] yRange = axisLeft.range(yMin, yMax);
        float[] yValues = axisLeft.labelValues(yRange[0], yRange[1]);
        if (axisLeft.isEnabled()) {
            float labelW = 0;
            for (float v : yValues) labelW = Math.max(labelW, paint.measureText(axisLeft.label(v)));
            left += labelW + 4 * dp;
        }
        top += textH / 2;
        bottom -= textH + 4 * dp;
        float[] xRange = xAxis.range(xMin, xMax);
        // y 轴: 网格线和标签
        for (float v : yValues) {
            float y = bottom - (v - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(axisLeft.getGridLineWidth() * dp);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.label(v), left - 4 * dp, y + textH / 3, paint);
            }
        }
        // x 轴: 网格线和标签
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (float v : xAxis.labelValues(xRange[0], xRange[1])) {
                float x = left + (v - xRange[0]) / (xRange[1] - xRange[0]) * (right - left);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    paint.setStrokeWidth(xAxis.getGridLineWidth() * dp);
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                String label = xAxis.label(v);
                float half = paint.measureText(label) / 2;
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, Math.max(half, Math.min(w - half, x)), bottom + textH + 2 * dp, paint);
            }
        }
        paint.setStrokeWidth(dp);
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        // 折线和圆点
        for (LineDataSet set : data.getDataSets()) {
            path.reset();
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - xRange[0]) / (xRange[1] - xRange[0]) * (right - left);
                float y = bottom - (e.getY() - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top);
                if (path.isEmpty()) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getValues()) {
                float x = left + (e.getX() - xRange[0]) / (xRange[1] - xRange[0]) * (right - left);
                float y = bottom - (e.getY() - yRange[0]) / (yRange[1] - yRange[0]) * (bottom - top);
                canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
            }
        }
    }

    /**
     * 图例画在左侧, 每项一行: 圆点和名称; 返回图例右边界
     */
    private float drawLegend(Canvas canvas, float left, float top) {
        int[] colors = legend.getCustomColors();
        String[] labels = legend.getCustomLabels();
        if (colors == null) {
            int n = data.getDataSets().size();
            colors = new int[n];
            labels = new String[n];
            for (int i = 0; i < n; i++) {
                colors[i] = data.getDataSets().get(i).getColor();
                labels[i] = data.getDataSets().get(i).getLabel();
            }
        }
        paint.setTextSize(legend.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float form = legend.getFormSize() * dp, textX = left + form + legend.getXEntrySpace() * dp, maxRight = left;
        float y = top + paint.getTextSize();
        for (int i = 0; i < colors.length && i < labels.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(left + form / 2, y - paint.getTextSize() / 3, form / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels[i], textX, y, paint);
            maxRight = Math.max(maxRight, textX + paint.measureText(labels[i]));
            y += paint.getTextSize() * 1.5f;
        }
        return maxRight;
    }
}
