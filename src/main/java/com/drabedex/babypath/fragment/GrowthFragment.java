/*
 * Shows a baby's growth records as a chart with one height line and one weight line, one x
 * position per record. initView builds and styles the chart, legend, axes, colored hint text and a
 * title-bar button. Each time the fragment is shown again, initData resets the zoom and asks the
 * server for the records of the baby held by MainActivity; the reply comes back to onResponse
 * through this fragment's NetWorkBack methods. onResponse turns the records into the two data sets
 * plus a map from x index to a "year-month" label, which XText reads back when the x axis draws. A
 * state of 3 in the reply sends the user to WelcomeActivity.
 */
package com.drabedex.babypath.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.drabedex.babypath.MainActivity;
import com.drabedex.babypath.R;
import com.drabedex.babypath.WelcomeActivity;
import com.drabedex.babypath.entity.User;
import com.drabedex.babypath.utils.BaseSupportUMengFragment;
import com.drabedex.babypath.utils.Util;
import com.drabedex.babypath.utils.network.NetWorkBack;
import com.drabedex.babypath.utils.network.OkHttpClientManager;
import com.drabedex.babypath.widget.TouchMainFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 宝宝详情——[成长]
 */

public class GrowthFragment extends BaseSupportUMengFragment implements NetWorkBack, View.OnClickListener {
    /**
     * 成长记录图表
     */
    private LineChart mChart;

    /**
     * 初始化组件
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        isVisible = true;
        View v = inflater.inflate(R.layout.fragment_growth, container, false);
        TouchMainFrameLayout frameLayout = (TouchMainFrameLayout) v.findViewById(R.id.view1);
        ((TextView) frameLayout.findViewById(R.id.system_title)).setText(R.string.chart_title);
        frameLayout.findViewById(R.id.system_back).setOnClickListener(this);
        // Puts an extra image button in the title frame; its clicks go to onClick, which switches
        // between chart and list.
        addMenu(frameLayout);


        mChart = (LineChart) v.findViewById(R.id.chart);

        mChart.setDrawBorders(false);

        // Shown while the chart has no data, including after onResponse clears it because the
        // server sent no records.
        mChart.setNoDataTextDescription(getString(R.string.system_znull));

        // 设置表格描述
        mChart.setDescription(getString(R.string.system_y_m));
        // 设置是否可以触摸
        mChart.setTouchEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // x、y轴不同时缩放
        mChart.setPinchZoom(false);
        // With scaling enabled just above, turning off X scaling leaves only vertical zoom, so the
        // month labels keep their spacing.
        mChart.setScaleXEnabled(false);

        mChart.setDrawGridBackground(false);
        // Touches farther than 300 dp from every point highlight nothing.
        mChart.setMaxHighlightDistance(300);

        int[] colors = {Color.BLACK};
        String[] strings = {getString(R.string.system_cm_kg)};

        // 图例说明符
        Legend legend = mChart.getLegend();
        // 说明符位置
        legend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        // 说明示例
        legend.setForm(Legend.LegendForm.CIRCLE);
        // 说明示例的大小
        legend.setFormSize(9f);
        // 说明文字的大小
        legend.setTextSize(11f);
        // 说明文字颜色
        legend.setTextColor(Color.BLACK);
        legend.setXEntrySpace(4f);
        // The custom legend replaces the per-data-set entries with a single black entry; the
        // colors and labels arrays must have the same length.
        legend.setCustom(colors, strings);

        // Overrides the 9f form size set above, so the legend form ends up 6 in size.
        legend.setFormSize(6f);
        legend.setEnabled(true);


        // x轴
        XAxis xAxis = mChart.getXAxis();
        // x轴的间距
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        // x轴位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // x轴文字颜色
        xAxis.setTextColor(Color.BLACK);
        // x轴自定义坐标
        xAxis.setValueFormatter(new PercentFormatter());

        // Granularity 1 keeps the x ticks on whole numbers, which are the only keys XText can
        // resolve.
        xAxis.setGridLineWidth(1f);

        // 左边的y轴
        YAxis leftAxis = mChart.getAxisLeft();
        // 开始的y值
        leftAxis.setAxisMinValue(0f);
        // 最终的y值
        leftAxis.setAxisMaxValue(180f);
        // y轴等分个数
        leftAxis.setLabelCount(10, true);
        // y轴文字颜色
        leftAxis.setTextColor(Color.BLACK);
        // y轴刻度显示的位置
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // y轴网格线
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.BLACK);
        // 右边的y轴
        mChart.getAxisRight().setEnabled(false);



        TextView view = (TextView) v.findViewById(R.id.textV1);
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.chart_hint));
        // The blue matches the height line color set in onResponse, and the red matches the weight
        // line.
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(0XFF54CBC9);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0XFFFF0000);
        // Colors characters 0–1 blue and 6–7 red. The chart_hint string must be at least 8
        // characters long, or setSpan throws.
        style.setSpan(blueSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(redSpan, 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(style);


        return v;
    }

    private void addMenu(TouchMainFrameLayout frameLayout) {
        ImageButton button = new ImageButton(context);
        button.setId(R.id.system_button);
        // Inserting at child index 2 decides where the button sits in the frame's drawing order
        // among the title views.
        frameLayout.addView(button, 2);

        // The cast relies on addView having given the button the parent's FrameLayout layout
        // params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // 10 dp is converted to pixels once and used for the right margin and all four paddings;
        // the bottom margin is 1 dp.
        int padding = Util.dip2px(context, 10);
        params.setMargins(0, 0, padding, Util.dip2px(context, 1));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundResource(R.drawable.titlebar_back);
        button.setImageResource(R.mipmap.replace);
        button.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the chart each time the fragment goes from hidden to shown.
            initData();
        }
    }

    /**
     * 图表缩放复位并加载成长数据
     */
    @Override
    public void initData() {
        mChart.notifyDataSetChanged();
        // fitScreen undoes any zoom or drag left from an earlier view, so the new data starts
        // fully visible.
        mChart.fitScreen();

        // Requires the host to be MainActivity with a baby already set.
        int bid = ((MainActivity) getActivity()).baby.id;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", User.getInstance().getToken());
        map.put("bid", bid + "");
        String url = "http://203.0.113.10/Baby/get_baby_recode";
        // Passing this routes the reply to this fragment's onError and onResponse.
        OkHttpClientManager.getInstance().request(url, this, map);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, R.string.system_network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String t) {
        JSONObject jsonObject = JSON.parseObject(t);
        // State 1 means success, 3 sends the user to WelcomeActivity, and any other value shows
        // the server's message.
        int state = jsonObject.getIntValue("state");
        if (state == 1) {
            JSONArray data = jsonObject.getJSONArray("data");
            //判断有数据

            if (data.size() > 0) {
                // Each record i yields (i, avh) for height, (i, avw) for weight and the label key
                // i. For example, a second record with avh 70, avw 8, year 2 and month 5 gives (1,
                // 70), (1, 8) and 1f → "2-5".
                ArrayList<Entry> yVals = new ArrayList<>();
                ArrayList<Entry> yVals2 = new ArrayList<>();
                SimpleArrayMap<Float, String> ksmap = new SimpleArrayMap<>();
                for (int i = 0; i < data.size(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    float avh = object.getFloat("avh");
                    float avw = object.getFloat("avw");
                    String str = object.getString("year") + "-" + object.getString("month");
                    yVals.add(new Entry(i, avh));
                    yVals2.add(new Entry(i, avw));
                    // Keys are stored as floats because XText looks labels up by the axis value
                    // the chart passes in.
                    ksmap.put((float) i, str);
                }

                //x轴显示的数据
                mChart.getXAxis().setValueFormatter(new XText(ksmap));
                // Forcing the label count to the number of records puts one label at each index,
                // from 0 to size − 1.
                mChart.getXAxis().setLabelCount(ksmap.size(), true);

                // 创建设置 数据
                LineDataSet set1 = new LineDataSet(yVals, getString(R.string.put_growth_height));
                LineDataSet set2 = new LineDataSet(yVals2, getString(R.string.put_growth_weight));
                set1.setColor(0XFF54CBC9);
                set1.setCircleColor(0XFF54CBC9);
                set2.setColor(Color.RED);
                set2.setCircleColor(Color.RED);
                List<LineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);

                // 设置线宽和圆点半径
                for (LineDataSet dataSet : dataSets) {
                    dataSet.setLineWidth(3f);
                    dataSet.setCircleRadius(6f);
                }
                // 设置数据
                LineData lineData = new LineData(set1, set2);
                // 插入数据
                mChart.setData(lineData);
            } else {
                // Clearing the data makes the chart show its no-data text instead of the previous
                // baby's lines.
                mChart.setData(null);
            }
            //刷新
            mChart.invalidate();
        } else if (state == 3) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            // CLEAR_TOP removes any activities above an existing WelcomeActivity from the back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_back) {
            // Only the title back button goes back; every other view that uses this listener is
            // the added menu button.
            getActivity().onBackPressed();
        } else {
            ((MainActivity) getActivity()).chartORList();
        }
    }


    /**
     * Maps an x-axis value back to the "year-month" label built for that record index in
     * onResponse.
     */
    private class XText implements AxisValueFormatter {
        SimpleArrayMap<Float, String> ksmap = new SimpleArrayMap<>();

        public XText(SimpleArrayMap<Float, String> ksmap) {
            this.ksmap = ksmap;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axisBase) {
            // The lookup needs an exact float key. A value like 0.5, or 5 when there are 5 records
            // (indices 0–4), finds nothing and falls back to system_x_null.
            String ks = ksmap.get(v);
            return ks == null ? getString(R.string.system_x_null) : ks;
        }

        @Override
        public int getDecimalDigits() {
            return 1;
        }
    }


}
