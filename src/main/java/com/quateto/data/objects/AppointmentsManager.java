/*
 * Holds the current user's appointments in memory, loaded from the user_appt table and kept in
 * step with the database. getInstance builds the manager and runs populateUserAppointments, which
 * reads the appointment ids, loads each appointment and passes it through addAppointment, where
 * every accepted appointment is saved. getAppointmentsFiltered selects from that list by
 * completion state or end time, and getAppointmentById looks up one entry by id.
 */
package com.quateto.data.objects;

import android.database.Cursor;

import com.quateto.data.storage.DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppointmentsManager {
    private static AppointmentsManager instance;

    public enum AppointmentFilter {
        Upcoming,
        Completed,
        All
    }

    ArrayList<GkUserAppointments> list = new ArrayList<>();

    private AppointmentsManager() {
    }

    public static AppointmentsManager getInstance() {
        if (instance == null) {

        }
        instance = new AppointmentsManager();
        instance.populateUserAppointments();
        return instance;
    }

    /**
     * Appointments whose user object does not equal the current user's id are dropped without
     * saving. An appointment equal to one already held replaces it at the same position, so list
     * order follows first arrival; new ones are appended.
     */
    public void addAppointment(GkUserAppointments gkUserAppointments) {
        if (!gkUserAppointments.getUserObject().equals(GKUserObject.getInstance().getUserId())) {
            return;
        }
        if (list.size() == 0) {
            list.add(gkUserAppointments);
            gkUserAppointments.saveToDb();
        } else {
            int index = -1;
            for (GkUserAppointments appointment : list) {
                if (appointment.equals(gkUserAppointments)) {
                    index = list.indexOf(appointment);
                }
            }
            if (index >= 0) {
                list.remove(index);
                gkUserAppointments.saveToDb();
                list.add(index, gkUserAppointments);
            } else {
                list.add(gkUserAppointments);
                gkUserAppointments.saveToDb();
            }
        }
    }

    /**
     * The ids are collected and the cursor closed first; only then does each appointment run its
     * own query in populateFromDb, and each loaded appointment is saved again through
     * addAppointment.
     */
    private void populateUserAppointments() {
        Cursor c = DBHelper.getinstance().getReadableDatabase().query(
                "user_appt",
                new String[]{"appointmentId", "user_id"},
                "user_id=?",
                new String[]{GKUserObject.getInstance().getUserId()},
                null,
                null,
                null
        );
        c.moveToFirst();
        // This local list shadows the field; the field is cleared here and refilled by
        // addAppointment.
        ArrayList<GkUserAppointments> list = new ArrayList<GkUserAppointments>();
        this.list.clear();
        while (!c.isAfterLast()) {
            GkUserAppointments appointments = new GkUserAppointments();
            appointments.setAppointmentId(c.getString(c.getColumnIndex("appointmentId")));
            list.add(appointments);
            c.moveToNext();
        }
        c.close();

        for (GkUserAppointments appoint : list) {
            appoint.populateFromDb();
            addAppointment(appoint);
        }
    }

    public List<GkUserAppointments> getAppointmentsFiltered(AppointmentFilter filter){
        List<GkUserAppointments> filteredList = new ArrayList<>();

        // Completed keeps appointments flagged completed; Upcoming keeps those neither completed,
        // cancelled nor rejected whose end time is still after now; All returns the manager's own
        // list rather than a copy, so changes made by the caller alter it.
        switch (filter) {
            case Completed:
                for (GkUserAppointments userAppointment : list) {
                    if (userAppointment.getCompleted()) {
                        filteredList.add(userAppointment);
                    }
                }
                break;
            case Upcoming:
                // Taken once, so every appointment is compared with the same instant.
                Date now = new Date(System.currentTimeMillis());
                for (GkUserAppointments userAppointment : list) {
                    if (!userAppointment.getCompleted() && !userAppointment.getCancelled() && !userAppointment.getRejected()) {
                        // Appointment times come as UTC with milliseconds and a literal Z, for
                        // example 2015-07-01T10:00:00.000Z, so they are parsed in the UTC zone.
                        final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try {
                            Date start = isoFormat.parse(userAppointment.getStartDateTime());
                            Date end = isoFormat.parse(userAppointment.getEndDateTime());
                            isoFormat.setTimeZone(TimeZone.getDefault());
                            String prettyStart = isoFormat.format(start);
                            String prettyEnd = isoFormat.format(end);

                            isoFormat.parse(prettyStart);
                            // Formatting and parsing both in the default zone give back the same
                            // instant as end.
                            if (isoFormat.parse(prettyEnd).getTime() > now.getTime()) {
                                filteredList.add(userAppointment);
                            }
                        } catch (ParseException e) {
                            // An appointment whose start or end time cannot be parsed is left out
                            // of the result.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case All:
                filteredList = list;
                break;
            default:
                break;
        }
        return filteredList;
    }

    /**
     * Returns the first appointment whose id equals the given id, or null when none matches or the
     * list is empty.
     */
    public GkUserAppointments getAppointmentById(String id){
        if (list == null){
            return null;
        }
        if (list.size() == 0){
            return null;
        }
        for (GkUserAppointments appointments: list) {
            if (appointments.getAppointmentId().equals(id)){
                return appointments;
            }
        }
        return null;
    }
}
