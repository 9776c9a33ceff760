package com.quateto.data.objects;

import java.util.Date;

/**
 * One free time slot of a day: its start, the text it came as, and whether the user picked it.
 */
public class AppointmentSlot {
    private Date timeSlot;
    private String timeSlotText;
    private boolean selected;

    public Date getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(Date timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getTimeSlotText() {
        return timeSlotText;
    }

    public void setTimeSlotText(String timeSlotText) {
        this.timeSlotText = timeSlotText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
