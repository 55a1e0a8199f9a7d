/*
 * Draws one calendar month as a custom View: a title and weekday header, then a grid of day
 * numbers. The selected day gets a filled circle, today gets the primary color, and days with
 * events get a small dot. setMonthParams works out the day count, the number of blank leading
 * cells and the row count, and onMeasure, onDraw and the hit test in dayAt all depend on them.
 * Until setMonthParams runs, numDays is 0 and six empty rows are drawn. A single Calendar is reset
 * and reused to read today, format the title and build the date of a clicked day.
 */
package com.drabedex.babypath.libs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import com.drabedex.babypath.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.nlmartian.silkcal.SimpleMonthAdapter;

/**
 * 日历中的一个月: 标题, 星期, 日期表格; 标出选中的日期、今天和有事件的日期, 点击日期回调
 */
public class MonthView extends View {

    public interface OnDayClickListener {
        void onDayClick(MonthView view, SimpleMonthAdapter.CalendarDay day);
    }

    private static final int DAYS_IN_WEEK = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int colorPrimary;
    /**
     * 64dp converted to pixels; at density 2 this is 128 px.
     */
    private final int headerHeight;
    /**
     * 44dp per week row; at density 2 this is 88 px.
     */
    private final int rowHeight;
    /**
     * Indexed by Calendar weekday constants, SUNDAY = 1 through SATURDAY = 7; index 0 is never
     * read.
     */
    private final String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
    private final Calendar calendar = Calendar.getInstance();

    private OnDayClickListener onDayClickListener;
    private HashMap<SimpleMonthAdapter.CalendarDay, Integer> eventSymbols;
    private boolean showMonthInfo;

    /**
     * weekStart holds a Calendar day constant, so SUNDAY is 1 and the first column is Sunday by
     * default.
     */
    private int year, month, weekStart = Calendar.SUNDAY;
    /**
     * -1 matches no real date, so no day is drawn as selected when the keys are absent.
     */
    private int selectedYear = -1, selectedMonth = -1, selectedDay = -1;
    /**
     * Six rows is the most any month can need, so an unset view reserves full height.
     */
    private int numDays, dayOffset, numRows = 6;
    private int todayYear, todayMonth, todayDay;

    public MonthView(Context context, TypedArray typedArray) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (64 * density);
        rowHeight = (int) (44 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        circlePaint.setColor(colorPrimary);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /**
     * Clears the events and row count left by a previous month so a recycled view can be given new
     * params.
     */
    public void reuse() {
        numRows = 6;
        eventSymbols = null;
        requestLayout();
    }

    /**
     * 键与 silkcal 的 SimpleMonthView 相同: year, month, week_start, selected_begin_year/month/day
     */
    public void setMonthParams(HashMap<String, Integer> params) {
        // year and month are required keys; a missing one unboxes null and throws
        // NullPointerException.
        year = params.get("year");
        // month is 0-based, like Calendar.MONTH, because it is passed to calendar.set and compared
        // with todayMonth.
        month = params.get("month");
        if (params.containsKey("week_start")) weekStart = params.get("week_start");
        selectedYear = params.containsKey("selected_begin_year") ? params.get("selected_begin_year") : -1;
        selectedMonth = params.containsKey("selected_begin_month") ? params.get("selected_begin_month") : -1;
        selectedDay = params.containsKey("selected_begin_day") ? params.get("selected_begin_day") : -1;

        // Today is read again on each call, so a view reused on a later day still marks the
        // current date.
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(year, month, 1);
        numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Number of blank cells before day 1. If the 1st is a Tuesday (3) and weekStart is Sunday
        // (1), (3-1+7)%7 gives 2. Adding 7 keeps the result non-negative: a Sunday 1st with a
        // Monday start gives (1-2+7)%7 = 6.
        dayOffset = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        // Ceiling of cells divided by 7: an offset of 6 plus 31 days is 37 cells, and (37+6)/7
        // gives 6 rows. A 28-day month with offset 0 gives (28+6)/7 = 4 rows.
        numRows = (dayOffset + numDays + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK;
        requestLayout();
    }

    /**
     * 拖动时在整个月上显示月份
     */
    public void showMonthInfo(boolean show) {
        showMonthInfo = show;
    }

    /**
     * <日期, 数量>, 数量大于 0 的日期下面画一个点
     */
    public void setEventSymbols(HashMap<SimpleMonthAdapter.CalendarDay, Integer> eventSymbols) {
        this.eventSymbols = eventSymbols;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec. Height is the header plus one row per week: 5 rows
        // at density 2 is 128 + 5*88 = 568 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerHeight + rowHeight * numRows);
    }

    private String monthTitle() {
        // The shared calendar is set to the 1st of this month because other methods leave it on
        // other dates. FORMAT_NO_MONTH_DAY keeps only month and year in the title.
        calendar.set(year, month, 1);
        return DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    private boolean hasEvent(int day) {
        // Scans every entry for each drawn day, matching year, month and day. A null or zero count
        // counts as no event.
        if (eventSymbols == null) return false;
        for (Map.Entry<SimpleMonthAdapter.CalendarDay, Integer> entry : eventSymbols.entrySet()) {
            SimpleMonthAdapter.CalendarDay key = entry.getKey();
            if (key.getYear() == year && key.getMonth() == month && key.getDay() == day
                    && entry.getValue() != null && entry.getValue() > 0) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float cell = width / (float) DAYS_IN_WEEK;
        float density = getResources().getDisplayMetrics().density;

        // 标题和星期
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.DKGRAY);
        canvas.drawText(monthTitle(), width / 2f, headerHeight / 2f, textPaint);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Maps column i to a Calendar weekday. With weekStart Monday (2), i = 0 gives (1)%7+1
            // = 2 (Monday) and i = 6 gives (7)%7+1 = 1 (Sunday).
            int dayOfWeek = (weekStart - 1 + i) % DAYS_IN_WEEK + 1;
            canvas.drawText(weekdays[dayOfWeek], cell * (i + 0.5f), headerHeight - 8 * density, textPaint);
        }

        // 日期
        textPaint.setTextSize(15 * density);
        // The circle fits the smaller of cell width and row height, less a 2dp gap.
        float radius = Math.min(cell, rowHeight) / 2f - 2 * density;
        for (int day = 1; day <= numDays; day++) {
            // Grid position of this day; day 1 sits at dayOffset, and each group of 7 positions is
            // one row.
            int index = dayOffset + day - 1;
            float x = cell * (index % DAYS_IN_WEEK + 0.5f);
            float y = headerHeight + rowHeight * (index / DAYS_IN_WEEK + 0.5f);
            boolean selected = year == selectedYear && month == selectedMonth && day == selectedDay;
            boolean today = year == todayYear && month == todayMonth && day == todayDay;
            if (selected) canvas.drawCircle(x, y, radius, circlePaint);
            textPaint.setColor(selected ? Color.WHITE : today ? colorPrimary : Color.BLACK);
            // ascent is negative, so subtracting half of ascent+descent centers the digits
            // vertically on y.
            canvas.drawText(String.valueOf(day), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (hasEvent(day)) {
                // On the selected day, textPaint is white at this point, so the dot shows on the
                // filled circle.
                canvas.drawCircle(x, y + radius - 3 * density, 2 * density, selected ? textPaint : circlePaint);
            }
        }

        if (showMonthInfo) {
            // Translucent white over the whole month with a large title on top, shown while
            // showMonthInfo is set.
            canvas.drawColor(0xCCFFFFFF);
            textPaint.setTextSize(24 * density);
            textPaint.setColor(colorPrimary);
            canvas.drawText(monthTitle(), width / 2f, getHeight() / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A day is chosen only on ACTION_UP. Returning true for every event, including
        // ACTION_DOWN, is what keeps later events of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0 && onDayClickListener != null) {
                calendar.set(year, month, day);
                // The shared calendar is moved to the clicked day, and its millis build the
                // CalendarDay.
                onDayClickListener.onDayClick(this, new SimpleMonthAdapter.CalendarDay(calendar.getTimeInMillis()));
            }
        }
        return true;
    }

    private int dayAt(float x, float y) {
        // Touches in the header or outside the width hit no day.
        if (y < headerHeight || x < 0 || x >= getWidth()) return -1;
        // Column is x scaled to 0..6; a width of 700 and x of 250 gives 2.
        int column = (int) (x * DAYS_IN_WEEK / getWidth());
        int row = (int) ((y - headerHeight) / rowHeight);
        // Undoes the offset: with dayOffset 2, row 0 column 2 gives day 1, and row 1 column 0
        // gives 7-2+1 = 6. Blank cells before day 1 or after the last day fall outside 1..numDays
        // and return -1.
        int day = row * DAYS_IN_WEEK + column - dayOffset + 1;
        return day >= 1 && day <= numDays ? day : -1;
    }
}
