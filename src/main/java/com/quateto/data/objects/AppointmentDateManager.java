/*
 * Keeps one shared, in-memory list of appointment slot groups, one group per day, built up by
 * merging incoming groups. addAppointmentSlot folds a group into the existing group for the same
 * day or appends it, and resetManager empties the list so it can be filled again.
 */
package com.quateto.data.objects;

import java.util.ArrayList;

public class AppointmentDateManager {
    private static AppointmentDateManager instance;

    ArrayList<GKAppointmentsSlotsGroup> appointmentDates = new ArrayList<>();

    private AppointmentDateManager() {
    }

    public static AppointmentDateManager getInstance() {
        if (instance == null) {
            instance = new AppointmentDateManager();
        }
        return instance;
    }

    public ArrayList<GKAppointmentsSlotsGroup> getAppointmentDates() {
        return appointmentDates;
    }

    /**
     * Days match only when their Date millisecond values are equal. Only the first slot of the
     * incoming group is merged, so that group must carry at least one slot when its day already
     * exists; a matched group is put back at the same position.
     */
    public void addAppointmentSlot(GKAppointmentsSlotsGroup date) {

        if (appointmentDates == null) {
            appointmentDates = new ArrayList<GKAppointmentsSlotsGroup>();
            appointmentDates.add(date);
        } else {
            int index = -1;
            for (GKAppointmentsSlotsGroup dateGroup : appointmentDates) {
                if (dateGroup.getDay().getTime() == date.getDay().getTime()) {
                    index = appointmentDates.indexOf(dateGroup);
                }
            }
            if (index > -1) {
                GKAppointmentsSlotsGroup dateGroup = appointmentDates.get(index);
                dateGroup.addTimeSlot(date.getAppointmentSlots().get(0));
                appointmentDates.remove(index);
                appointmentDates.add(index, dateGroup);
            } else {
                appointmentDates.add(date);
            }

        }
    }

    public void resetManager() {
        appointmentDates.clear();
    }
}
