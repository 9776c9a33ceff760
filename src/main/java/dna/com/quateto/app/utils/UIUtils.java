/*
 * Formatting helpers for appointments: a status label chosen from flags in a fixed priority, and
 * conversion of a UTC timestamp to Singapore local time.
 */
package dna.com.quateto.app.utils;

import android.content.Context;

import com.quateto.data.objects.GkUserAppointments;

import dna.com.quateto.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UIUtils {
    /**
     * Flags are tested in the order rejected, cancelled, accepted, completed, rescheduled,
     * pending, and the first true one wins. A rescheduled appointment shows the choose-time-slot
     * label, and with no flag set the result is empty.
     */
    public static String getAppointmentStatus(GkUserAppointments gkUserAppointments, Context context) {
        return gkUserAppointments.getRejected() ? context.getString(R.string.strRejected) :
                gkUserAppointments.getCancelled() ? context.getString(R.string.strCancelled) :
                        gkUserAppointments.getAccepted() ? context.getString(R.string.strAccepted) :
                                gkUserAppointments.getCompleted() ? context.getString(R.string.strCompleted) :
                                        gkUserAppointments.getRescheduled() ? context.getString(R.string.strChooseTimeSlot) :
                                                gkUserAppointments.getPending() ? context.getString(R.string.strPending) : "";
    }
    /**
     * Input must match the pattern exactly, including the literal .000Z, or parse throws
     * ParseException. Singapore is eight hours ahead, so 16:00 UTC formats as 00:00 on the next
     * day.
     */
    public static String convertTimeToSg(String utcDate, String output) throws ParseException {
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'.000Z'");
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localTimeForamt = new SimpleDateFormat(output);
        localTimeForamt.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        return localTimeForamt.format(iso8601Format.parse(utcDate));
    }
}
