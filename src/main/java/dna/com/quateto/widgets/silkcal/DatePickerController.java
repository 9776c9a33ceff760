package dna.com.quateto.widgets.silkcal;

/**
 * What a DayPickerView asks of its host: the last day it may show and where a picked day goes.
 */
public interface DatePickerController {
    int getMaxYear();

    int getMaxMonth();

    int getMaxDate();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
