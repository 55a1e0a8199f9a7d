/*
 * Feeds a RecyclerView with one MonthView per month across a fixed ten-year span that starts eight
 * years before the current year. Each bind works out the year and month from the position. It then
 * passes the current selection, the week start and the drag state to the view as named parameters,
 * and attaches that month's per-day counts. Day taps come back through onDayClick, are reported to
 * the DatePickerController and become the selection, after which every month is rebound.
 * setCountMap regroups a flat day-to-count map by month, so each bind needs only one lookup.
 */
package com.drabedex.babypath.libs.widget.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drabedex.babypath.libs.widget.MonthView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.nlmartian.silkcal.DatePickerController;
import me.nlmartian.silkcal.SimpleMonthAdapter;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> implements MonthView.OnDayClickListener {


    /**
     * Multiplied by ten in getItemCount, which gives 120 positions.
     */
    protected static final int MONTHS_IN_YEAR = 12;

    private final TypedArray typedArray;

    private final DatePickerController mController;


    /**
     * 查找数据 <日期,数据>
     */
    private HashMap<SimpleMonthAdapter.CalendarDay, Integer> countMap;

    /**
     * <月份,HashMap<日期,数据>>
     */
    private HashMap<CalendarMonth, HashMap<SimpleMonthAdapter.CalendarDay, Integer>> monthCountMap = new HashMap<>();

    /**
     * 初始化构造时已选中的日期
     */
    private final SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays;

    private final Context mContext;

    private final Calendar calendar;

    /**
     * Month offset added to every position, read from the style array with 0 (January) as the
     * default; it also shifts the year in onBindViewHolder.
     */
    private final Integer firstMonth;

    private final Integer lastMonth;

    /**
     * When true, bound months are told to show their month info; it changes only through
     * setDragging.
     */
    private boolean isDragging = false;

    public DateAdapter(Context context,
                       DatePickerController datePickerController, TypedArray typedArray) {
        this.typedArray = typedArray;
        calendar = Calendar.getInstance();
        firstMonth = typedArray.getInt(16, 0);
        lastMonth = typedArray.getInt(17, 11);
        selectedDays = new SimpleMonthAdapter.SelectedDays<>();


        mContext = context;
        mController = datePickerController;

        // Must stay after mController is assigned, because init may call onDayTapped, which
        // reports to the controller.
        init();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MonthView monthView = new MonthView(mContext, typedArray);
        return new ViewHolder(monthView, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        MonthView monthView = viewHolder.monthView;
        HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();

        int month;
        int year;

        // Example: firstMonth 3 and position 10 give (3 + 10) % 12 = 1, February, and the year
        // formula gives 13 / 12 = 1, so seven years before the current one.
        month = (firstMonth + position % 12) % 12;
        // Position 0 is eight years before the current year Y. With firstMonth 0, positions 96..107
        // fall in Y, and position 119 gives 9 - 8, so Y + 1. A month past December is in the next year.
        year = (firstMonth + position) / 12 - 8 + calendar.get(Calendar.YEAR);

        // -1 in these fields tells the view that nothing is selected; setSelectedDay only ever
        // sets the first day, so the last stays -1 unless set through getSelectedDays.
        int selectedFirstDay = -1;
        int selectedLastDay = -1;
        int selectedFirstMonth = -1;
        int selectedLastMonth = -1;

        int selectedFirstYear = -1;
        int selectedLastYear = -1;

        if (selectedDays.getFirst() != null) {
            selectedFirstDay = selectedDays.getFirst().getDay();
            selectedFirstMonth = selectedDays.getFirst().getMonth();
            selectedFirstYear = selectedDays.getFirst().getYear();
        }

        if (selectedDays.getLast() != null) {
            selectedLastDay = selectedDays.getLast().getDay();
            selectedLastMonth = selectedDays.getLast().getMonth();
            selectedLastYear = selectedDays.getLast().getYear();
        }

        // Called before setMonthParams on every bind, because holders are recycled and the view
        // may still hold another month.
        monthView.reuse();

        drawingParams.put("selected_begin_year", selectedFirstYear);
        drawingParams.put("selected_last_year", selectedLastYear);

        drawingParams.put("selected_begin_month", selectedFirstMonth);
        drawingParams.put("selected_last_month", selectedLastMonth);

        drawingParams.put("selected_begin_day", selectedFirstDay);
        drawingParams.put("selected_last_day", selectedLastDay);

        drawingParams.put("year", year);
        drawingParams.put("month", month);
        // The week start comes from the default-locale Calendar, not from a style attribute.
        final int weekStart = calendar.getFirstDayOfWeek();
        drawingParams.put("week_start", weekStart);

        // Set up the new view
        monthView.setMonthParams(drawingParams);
        monthView.showMonthInfo(isDragging);


        // Same key shape as setCountMap builds; equality uses only year and month, so a fresh
        // instance finds the stored entry.
        CalendarMonth key = new CalendarMonth(year, month);
        // Months with no counts skip setEventSymbols entirely.
        if (monthCountMap.containsKey(key)) {
            monthView.setEventSymbols(monthCountMap.get(key));
        }


        monthView.invalidate();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Positions 0..119; with firstMonth 0 the year formula covers eight years back through the
        // year after the current one.
        return MONTHS_IN_YEAR * 10;
    }

    protected void init() {
        // When the boolean style attribute at index 14 is set, today is tapped at construction,
        // which both notifies the controller and selects the day.
        if (typedArray.getBoolean(14, false)) {
            onDayTapped(new SimpleMonthAdapter.CalendarDay(System.currentTimeMillis()));
        }
    }

    @Override
    public void onDayClick(MonthView view, SimpleMonthAdapter.CalendarDay day) {
        // Null days are dropped here, so onDayTapped can read the day's fields without checking.
        if (day != null) {
            onDayTapped(day);
        }
    }

    protected void onDayTapped(SimpleMonthAdapter.CalendarDay day) {
        // The controller is notified before the selection changes and the list rebinds.
        mController.onDayOfMonthSelected(day.getYear(), day.getMonth(), day.getDay());
        setSelectedDay(day);
    }

    /**
     * Replaces only the first selected day; notifyDataSetChanged rebinds all 120 months, so the
     * old highlight goes away wherever it was.
     */
    public void setSelectedDay(SimpleMonthAdapter.CalendarDay day) {
        selectedDays.setFirst(day);
        notifyDataSetChanged();
    }

    /**
     * Year-and-month key for monthCountMap.
     */
    public static class CalendarMonth implements Serializable {
        private Calendar calendar = Calendar.getInstance();

        int year, month;

        public CalendarMonth(int year, int month) {
            this.year = year;
            this.month = month;
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, year);
        }

        public CalendarMonth(SimpleMonthAdapter.CalendarDay calendar) {
            this.month = calendar.getMonth();
            this.year = calendar.getYear();
            this.calendar.set(Calendar.MONTH, calendar.getMonth());
            this.calendar.set(Calendar.YEAR, calendar.getYear());
        }

        @Override
        public String toString() {
            return "{ year: " + year + " month: " + month + " }";

        }

        /**
         * Only year and month are compared and the private Calendar is ignored, so objects from
         * either constructor are equal when those two match.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof CalendarMonth) {
                CalendarMonth cal = (CalendarMonth) o;
                return cal.year == this.year && cal.month == this.month;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Different months can collide, e.g. (100, 0) and (63, 1) both hash to 100, but equals
            // still tells them apart.
            return month * 37 + year;
        }


    }

    /**
     * Expects itemView to be a MonthView, or the cast fails; every holder gets the adapter as its
     * day listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final MonthView monthView;

        public ViewHolder(View itemView, MonthView.OnDayClickListener listener) {
            super(itemView);
            this.monthView = (MonthView) itemView;
            this.monthView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT
            ));
            this.monthView.setClickable(true);
            this.monthView.setOnDayClickListener(listener);
        }
    }

    /**
     * Rebinds every month so that each view picks up the new flag through showMonthInfo.
     */
    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
        notifyDataSetChanged();
    }


    /**
     * Returns the live selection object itself; changes made through it appear only after the next
     * rebind.
     */
    public SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> getSelectedDays() {
        return selectedDays;
    }

    /**
     * 设置日期要显示的图标数据
     */
    public void setCountMap(HashMap<SimpleMonthAdapter.CalendarDay, Integer> countMap) {
        // countMap must not be null, because its entries are iterated below.
        this.countMap = countMap;

        // Cleared first so that months missing from the new map lose their old counts.
        monthCountMap.clear();

        // Each day goes into its month's inner map, which is created the first time that month
        // appears.
        for (Map.Entry<SimpleMonthAdapter.CalendarDay, Integer> map : countMap.entrySet()) {
            CalendarMonth calendarMonth = new CalendarMonth(map.getKey());

            if (monthCountMap.containsKey(calendarMonth)) {
                HashMap<SimpleMonthAdapter.CalendarDay, Integer> tempMap = monthCountMap.get(calendarMonth);
                tempMap.put(map.getKey(), map.getValue());
            } else {
                HashMap<SimpleMonthAdapter.CalendarDay, Integer> tempMap = new HashMap<>();
                tempMap.put(map.getKey(), map.getValue());
                monthCountMap.put(calendarMonth, tempMap);
            }
        }

        // Rebinds all months so the new symbols are drawn.
        notifyDataSetChanged();
    }
}
