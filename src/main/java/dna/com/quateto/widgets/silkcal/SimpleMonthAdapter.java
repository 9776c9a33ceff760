package dna.com.quateto.widgets.silkcal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days a DayPickerView offers: from today up to the controller's last day.
 */
public class SimpleMonthAdapter {

    /**
     * The days from today to the controller's year, zero-based month and day of month. A day of
     * month past the month's end rolls over into the next month.
     */
    public static List<CalendarDay> getDays(DatePickerController controller) {
        Calendar day = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.clear();
        last.set(controller.getMaxYear(), controller.getMaxMonth(), 1);
        last.add(Calendar.DAY_OF_MONTH, controller.getMaxDate() - 1);
        List<CalendarDay> days = new ArrayList<>();
        while (!day.after(last) || isSameDay(day, last)) {
            days.add(new CalendarDay(day));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static class CalendarDay {
        final Calendar calendar;
        public final int year;
        public final int month;
        public final int day;

        CalendarDay(Calendar source) {
            calendar = (Calendar) source.clone();
            year = source.get(Calendar.YEAR);
            month = source.get(Calendar.MONTH);
            day = source.get(Calendar.DAY_OF_MONTH);
        }
    }

    public static class SelectedDays<K> {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public K getLast() {
            return last;
        }
    }
}
