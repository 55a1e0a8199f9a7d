// Stand-in for the silkcal calendar library: the day and selection types of its month adapter.
package me.nlmartian.silkcal;

import java.util.Calendar;

public class SimpleMonthAdapter {

    /**
     * 一天: 年, 月 (0 起, 同 Calendar.MONTH), 日
     */
    public static class CalendarDay {
        private final int year, month, day;

        public CalendarDay(long timeInMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public int getYear() { return year; }
        public int getMonth() { return month; }
        public int getDay() { return day; }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CalendarDay)) return false;
            CalendarDay other = (CalendarDay) o;
            return other.year == year && other.month == month && other.day == day;
        }

        @Override
        public int hashCode() {
            return (year * 12 + month) * 31 + day;
        }
    }

    /**
     * 选中的区间: 第一天和最后一天
     */
    public static class SelectedDays<K> {
        private K first, last;

        public K getFirst() { return first; }
        public void setFirst(K first) { this.first = first; }
        /**
         * There is no setLast here, unlike the library's SelectedDays, so last stays null in this
         * stub.
         */
        public K getLast() { return last; }
    }
}
