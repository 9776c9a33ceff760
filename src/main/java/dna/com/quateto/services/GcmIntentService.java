/*
 * Turns GCM appointment pushes into system notifications. onHandleIntent filters by message type,
 * skips pushes meant for the Intercom SDK and loads the logged-in user. If a token and an
 * appointment id are present, it stores the push intent and its extras in fields and requests that
 * appointment's details. The OnDataListener callbacks read those fields: on success the matching
 * appointment and the push's type build the notification, and both callbacks release the wakeful
 * intent's wake lock. Start times are shown in Singapore time, and the notification id is derived
 * from the digits of the appointment id.
 */
package dna.com.quateto.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserAppointmentDetailsManager;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkUserAppointments;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import dna.com.quateto.BookingFlowContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.app.utils.UIUtils;
import dna.com.quateto.fragments.UserBookingDetailsFragment;
import dna.com.quateto.receivers.GcmBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GcmIntentService extends IntentService implements OnDataListener
{

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    /**
     * Push extras kept for the details callback, which reads the appointment id and the push type
     * from them.
     */
    Bundle wakefulIntentExtras;
    // Completed once the details request answers, which releases the receiver's wake lock.
    Intent wakefulIntent;

    UserAppointmentDetailsManager appointmentDetailsManager;
    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService()
    {
        // Name given to the IntentService's worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty())
        {  // has effect of unparcelling Bundle
            // Only regular GCM messages are handled; other message types are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                return;
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                return;
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {

                // Skip pushes addressed to the Intercom SDK.
                if(extras.containsKey("receiver") && "intercom_sdk".equals(extras.getString("receiver")))
                {
                    return;
                }
                GKUserObject userObject  = GKUserObject.getInstance();
                // The stored logged-in id selects which user populateFromDb loads; the token check
                // below decides whether anyone is logged in.
                String userId             = String.valueOf(GKApp.getPrefsValue(GKApp.KEY_LOGGED_IN_USERID, ""));
                userObject.setUserId(userId);
                userObject.populateFromDb();

                if(userObject.getAuthToken() == null || userObject.getAuthToken().trim().length() == 0) // no logged-in user, consume the push silently
                {
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }



                // The id must be present, be a String (getString returns null otherwise) and be
                // non-blank; if not, the push is dropped and its wake lock released.
                if(extras.get("id") ==null || extras.getString("id") == null || extras.getString("id").trim().length() == 0)
                {
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                String appointmentId = extras.getString("id");
                String action        = extras.getString("type");

                appointmentDetailsManager = new UserAppointmentDetailsManager(getApplicationContext(),this);
                appointmentDetailsManager.setAppointmentId(appointmentId);
                // Stored before sendRequest because the callbacks, not this method, finish
                // handling the push.
                wakefulIntentExtras = extras;
                wakefulIntent = intent;
                appointmentDetailsManager.sendRequest();
                Log.i(TAG, "Push received for appointment id "+appointmentId+" type =["+action+"] body=["+extras.getString("data")+"]");

            }
        }

    }


    private void sendAppointentNotification(GkUserAppointments object,Bundle origPushData) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, BookingFlowContainer.class);
        // These extras carry the appointment id, a refresh flag and UserBookingDetailsFragment's
        // name for BookingFlowContainer.
        notificationIntent.putExtra("action",0);
        notificationIntent.putExtra("id",object.getAppointmentId());
        notificationIntent.putExtra("intent_type", UserBookingDetailsFragment.class.getSimpleName());
        notificationIntent.putExtra("refresh",true);

        // Start times arrive as UTC text with a literal .000Z suffix and are re-shown in
        // Asia/Singapore time as dd-MMM-yy at hh:mm a.
        SimpleDateFormat dtFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
        dtFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat dtFormatLocal = new SimpleDateFormat("dd-MMM-yy 'at' hh:mm a");
        dtFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));

        String textString = null;
        String titleText      = null;
        String[] arrTimeSlots = null;

        // A type outside the four cases leaves the title and text null.
        switch (origPushData.getString("type"))
        {
            case "cancel":
                StringBuilder cancelledText = new StringBuilder();
                cancelledText.append("Your appointment");
                // If the start time does not parse, the message omits the " on <date>" part but is
                // still built.
                try
                {
                    cancelledText.append(" on ").append(dtFormatLocal.format(dtFormatUTC.parse(object.getStartDateTime())));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cancelledText.append(" was cancelled by "+object.getStoreName());
                textString = cancelledText.toString();
                titleText = "Your appointment was cancelled by "+object.getStoreName();
                break;

            case "reject":
                StringBuilder rejectedText = new StringBuilder();
                rejectedText.append("Your appointment");
                try
                {
                    rejectedText.append(" request on ").append(dtFormatLocal.format(dtFormatUTC.parse(object.getStartDateTime())));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                rejectedText.append(" has been rejected "+" by "+object.getStoreName());
                textString = rejectedText.toString();
                titleText = "Your appointment request was rejected by "+object.getStoreName();
                break;

            case "accept":
                StringBuilder acceptedText = new StringBuilder();
                acceptedText.append("Congratulations! Your appointment");
                try
                {
                    acceptedText.append(" request on ").append(dtFormatLocal.format(dtFormatUTC.parse(object.getStartDateTime())));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                acceptedText.append(" has been accepted by "+object.getStoreName());
                textString = acceptedText.toString();
                titleText = "Your appointment is now confirmed at "+object.getStoreName();

                break;

            case "reschedule":
                StringBuilder rescheduledText = new StringBuilder();
                rescheduledText.append(object.getStoreName()).append(" are busy");
                try
                {
                    rescheduledText.append(" on ").append(dtFormatLocal.format(dtFormatUTC.parse(object.getStartDateTime())));
                    // Exactly three slots are read; if fewer exist, get throws partway through and
                    // the later entries stay null, and a parse failure above leaves the array
                    // null.
                    arrTimeSlots = new String[3];
                    for(int i = 0; i< arrTimeSlots.length; i++)
                        arrTimeSlots[i] = "Time slot "+(i+1)+" : "+ UIUtils.convertTimeToSg(object.getTentativeTimeSlots().get(i),"dd-MMM',' EEEE 'at' hh:mm a");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                rescheduledText.append(", but they can take your appointment on the following times");
                textString = rescheduledText.toString();
                titleText  = "New time slots suggested by "+object.getStoreName()+" for your appointment";
                break;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_appt)
                        .setContentTitle(titleText)
                        .setContentText(textString)
                        .setAutoCancel(true);

        // The inbox layout listing the slots is used only when at least two slots were built;
        // otherwise, and for every other type, a big-text layout shows the message.
        if(arrTimeSlots != null && arrTimeSlots[1] != null)
        {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText(textString);
            inboxStyle.setBigContentTitle(titleText);

            for(int i = 0; i<arrTimeSlots.length; i++)
                inboxStyle.addLine(arrTimeSlots[i]);

            mBuilder.setStyle(inboxStyle);
        }
        else
        {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(textString).setBigContentTitle(titleText));
        }


        // Build a numeric notification id from the digits of the appointment id
        String appointmentId = object.getAppointmentId();
        // Starting from "1" keeps the string non-empty; non-digit characters fail parseInt and are
        // skipped, so "a7b3" yields "173" and an id with no digits yields 1.
        String digits = "1";
        for(int i = 0; i< appointmentId.toCharArray().length; i++)
        {
            try {
                Integer.parseInt(appointmentId.toCharArray()[i]+"");
                digits+= appointmentId.toCharArray()[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parsed as a double so long digit runs do not throw; intValue then clamps anything beyond
        // the int range to Integer.MAX_VALUE, so such ids share one notification slot.
        Double id = Double.parseDouble(digits);

        // The notification's id is the request code, so each notification opens its own appointment.
        mBuilder.setContentIntent(PendingIntent.getActivity(this, id.intValue(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(id.intValue(), mBuilder.build());


    }


    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse)
    {
        // Only the details request's response posts a notification; the appointment is looked up
        // by the id saved from the push.
        if(aClass.getSimpleName().equals(UserAppointmentDetailsManager.class.getSimpleName()))
            sendAppointentNotification(((AppointmentsManager)Data).getAppointmentById(wakefulIntentExtras.getString("id")),wakefulIntentExtras);

        // The push is handled: the receiver's wake lock is released.
        GcmBroadcastReceiver.completeWakefulIntent(wakefulIntent);
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode)
    {
        // No notification is posted on error; the saved extras are dropped.
        wakefulIntentExtras = null;
        GcmBroadcastReceiver.completeWakefulIntent(wakefulIntent);
    }
}
