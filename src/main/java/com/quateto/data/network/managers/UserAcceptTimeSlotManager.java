/*
 * Sends an authorized PUT that accepts or rejects a proposed time slot for an appointment. The
 * caller sets the choice and the slot text, and calls setAppointments to aim the request at that
 * appointment's reschedule path, before the body is built. A 200 HTTP status with body code 200 is
 * reported as success with an empty data string; any other body code goes to the listener as the
 * error code.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkUserAppointments;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAcceptTimeSlotManager extends BaseNetworkRequestManager {
    String timeSlotText;
    Boolean isAccepted;
    GKUserObject userObject;

    public UserAcceptTimeSlotManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.PUT);
        userObject = GKUserObject.getInstance();
        // The token is read once here, so a token changed after construction is not sent.
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public UserAcceptTimeSlotManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.PUT);
        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public String getTimeSlotText() {
        return timeSlotText;
    }

    public void setTimeSlotText(String timeSlotText) {
        this.timeSlotText = timeSlotText;
    }

    public Boolean getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(Boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    @Override
    protected String getRequestBody() {
        try{
            JSONObject requestBody = new JSONObject();

            // isAccepted is a Boolean unboxed here, so it must be set first or this throws
            // NullPointerException; with true and slot 10:00-11:00 the body is
            // {"action":"accept","timeslot":"10:00-11:00"}.
            requestBody.put("action", getIsAccepted()? "accept": "reject");
            requestBody.put("timeslot", getTimeSlotText());
            return requestBody.toString();
        }catch(JSONException j){
            j.printStackTrace();
        }
        // Reached only when building the JSON fails; the request then carries an empty body.
        return "";
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        // Only a default path; setAppointments replaces it with the per-appointment one.
        this.endPointName = "user/appointment/";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        if(httpCode == 200){

            JSONObject responseBody = new JSONObject(rawData.toString());
            if(responseBody.has("code") && responseBody.getInt("code") == 200){
                // The arguments pass 200 before httpCode; both equal 200 on this branch.
                getDataListner().onSuccessResponse(getClass(), getUniqueRequestId(), 200,
                        httpCode,"",rawData);
            }else {
                // A body without code makes getInt throw JSONException out of processResponse to
                // its caller.
                getDataListner().onErrorResponse(getClass(), getUniqueRequestId(),responseBody.getInt("code"));
            }

        }else {
            processGenericHttpCodes(httpCode);
        }
    }

    GkUserAppointments appointments;

    public GkUserAppointments getAppointments() {
        return appointments;
    }

    /**
     * For an appointment id "abc" the path becomes "user/appointment/abc/reschedule"; a second
     * call replaces the id.
     */
    public void setAppointments(GkUserAppointments appointments) {
        this.appointments = appointments;
        endPointName = "user/appointment/" + appointments.getAppointmentId() + "/reschedule";
    }
}
