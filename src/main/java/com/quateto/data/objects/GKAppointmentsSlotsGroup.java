/*
 * One day's group of appointment slots. addTimeSlot replaces a slot with the same time in place or
 * appends a new one, and selectSlot sets the selection of the slot at the given position and
 * clears the rest.
 */
package com.quateto.data.objects;

import java.util.ArrayList;
import java.util.Date;

public class GKAppointmentsSlotsGroup {
    String date;
    Date day;
    ArrayList<AppointmentSlot> appointmentSlots = new ArrayList<>();

    public void addTimeSlot(AppointmentSlot appointmentSlot) {
        int index = -1;
        for (AppointmentSlot listDate : appointmentSlots) {
            if (listDate.getTimeSlot().getTime() == appointmentSlot.getTimeSlot().getTime()) {
                index = appointmentSlots.indexOf(listDate);
            }
        }
        if (index > -1) {
            appointmentSlots.remove(index);
            appointmentSlots.add(index, appointmentSlot);
        } else {
            appointmentSlots.add(appointmentSlot);
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public ArrayList<AppointmentSlot> getAppointmentSlots() {
        return appointmentSlots;
    }

    /**
     * Positions are found with indexOf, so matching follows AppointmentSlot equality. The group's
     * list is swapped for a new one holding the same slots, so a list taken earlier from
     * getAppointmentSlots is no longer the group's list, though its slots share the new selection.
     */
    public void selectSlot(int index, boolean select) {
        ArrayList<AppointmentSlot> tempHolder = new ArrayList<>();
        for (AppointmentSlot slot : appointmentSlots) {
            if (appointmentSlots.indexOf(slot) == index) {
                slot.setSelected(select);
            } else {
                slot.setSelected(false);
            }
            tempHolder.add(slot);
        }
        this.appointmentSlots = tempHolder;
    }
}
