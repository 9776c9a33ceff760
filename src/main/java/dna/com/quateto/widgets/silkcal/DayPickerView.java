/*
 * Shows the days allowed by the controller, from SimpleMonthAdapter.getDays, as TextViews in a
 * horizontal row; setController rebuilds the row. The selected field ensures only one day is
 * highlighted at a time. A tap passes the day's year, zero-based month and day of month to the
 * controller.
 */
package dna.com.quateto.widgets.silkcal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A row of the days the controller allows, from today on. A tap marks the day and hands it to
 * the controller's onDayOfMonthSelected.
 */
public class DayPickerView extends HorizontalScrollView {

    private final LinearLayout row;
    private DatePickerController controller;
    /**
     * The highlighted day view; null until the first tap.
     */
    private TextView selected;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setController(DatePickerController datePickerController) {
        controller = datePickerController;
        row.removeAllViews();
        // Two lines per day: the short weekday, then the day and short month, such as "Mon" over
        // "3 Jun" in an English locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd MMM", Locale.getDefault());
        for (final SimpleMonthAdapter.CalendarDay day : SimpleMonthAdapter.getDays(controller)) {
            final TextView txtDay = new TextView(getContext());
            txtDay.setText(format.format(day.calendar.getTime()));
            txtDay.setGravity(Gravity.CENTER);
            // The padding values are raw pixels, not dp.
            txtDay.setPadding(24, 16, 24, 16);
            txtDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The earlier choice is cleared so only one day stays gray.
                    if (selected != null) {
                        selected.setBackgroundColor(Color.TRANSPARENT);
                    }
                    selected = txtDay;
                    txtDay.setBackgroundColor(Color.LTGRAY);
                    // month is Calendar's zero-based month, so June arrives as 5.
                    controller.onDayOfMonthSelected(day.year, day.month, day.day);
                }
            });
            row.addView(txtDay);
        }
    }
}
