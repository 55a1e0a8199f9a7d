// Stand-in for the silkcal calendar library: receives the days picked in a DayPickerView.
package me.nlmartian.silkcal;

public interface DatePickerController {
    int getMaxYear();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
