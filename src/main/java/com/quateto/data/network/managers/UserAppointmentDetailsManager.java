/*
 * Fetches one appointment with an authorized GET, builds a GkUserAppointments from the data object
 * and adds it to the shared AppointmentsManager singleton. Unlike the suggestion requests, parsing
 * runs directly on the thread that calls processResponse. On success the listener receives the
 * manager itself rather than the single appointment. A body code other than 200 is reported as
 * error 1001, a non-200 HTTP status goes both to the base class handler and to the listener, and a
 * JSON error is rethrown to the caller with no listener call.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkUserAppointments;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAppointmentDetailsManager extends BaseNetworkRequestManager {
    GKUserObject userObject;

    public UserAppointmentDetailsManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        userObject = GKUserObject.getInstance();
        // The auth token is read once when the request is built.
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public UserAppointmentDetailsManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    AppointmentsManager manager;
    String appointmentId;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    @Override
    protected String getRequestBody() {
        // The appointment id is returned as the body text; the endpoint path below does not
        // include it.
        return appointmentId;
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        this.endPointName = "user/appointment/";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData)  throws JSONException {
        if(httpCode == 200){

            JSONObject responseBody = new JSONObject(rawData.toString());
            if(responseBody.has("code") && responseBody.getInt("code") == 200){
                final AppointmentsManager manager = AppointmentsManager.getInstance();
                try{
                    // Fields read with plain getString or getBoolean are required; any missing one
                    // ends the parse before the appointment is added.
                    JSONObject appointmentJson = responseBody.getJSONObject("data");
                    GkUserAppointments object = new GkUserAppointments();
                    object.setUserObject(userObject);
                    object.setAppointmentId(appointmentJson.getString("_id"));
                    object.setStartDateTime(appointmentJson.getString("start"));
                    object.setEndDateTime(appointmentJson.getString("end"));
                    object.setCancelled(appointmentJson.getBoolean("isCancelled"));
                    object.setRescheduled(appointmentJson.getBoolean("isRescheduled"));



                    // Tentative slots are read only for a rescheduled appointment, in reverse
                    // order: timeSlot3, then timeSlot2, then timeSlot1, and all three keys must be
                    // present.
                    if(object.getRescheduled() && appointmentJson.getJSONObject("tentativeTimeSlots") != null && appointmentJson.getJSONObject("tentativeTimeSlots").getString("timeSlot3") != null ){
                        JSONObject timeSlots = appointmentJson.getJSONObject("tentativeTimeSlots");
                        object.addTentativeTimeSlot(timeSlots.getString("timeSlot3"));
                        object.addTentativeTimeSlot(timeSlots.getString("timeSlot2"));
                        object.addTentativeTimeSlot(timeSlots.getString("timeSlot1"));
                    }

                    object.setRejected(appointmentJson.getBoolean("isRejected"));
                    object.setCompleted(appointmentJson.getBoolean("isCompleted"));
                    object.setPending(appointmentJson.getBoolean("isPending"));
                    object.setAccepted(appointmentJson.getBoolean("isAccepted"));
                    // isMerchantCreated, promotion and claim are optional; the other status flags
                    // are required.
                    if(appointmentJson.has("isMerchantCreated")){
                        object.setMerchantCreated(appointmentJson.getBoolean("isMerchantCreated"));
                    }
                    object.setServiceName(appointmentJson.getJSONObject("service").getString("name"));
                    // Price and currency are joined with a space, so price 25 and currency USD
                    // give 25 USD.
                    object.setServicePrice(appointmentJson.getJSONObject("service").getString("price") + " " + appointmentJson.getJSONObject("service").getString("currency"));
                    object.setServiceId(appointmentJson.getJSONObject("service").getString("service_id"));

                    object.setStoreName(appointmentJson.getJSONObject("store").getString("name"));
                    object.setStoreId(appointmentJson.getJSONObject("store").getString("store_id"));

                    if(appointmentJson.has("promotion") && appointmentJson.getJSONObject("promotion").has("promotion_id")){
                        object.setPromoId(appointmentJson.getJSONObject("promotion").getString("promotion_id"));
                    }

                    // The claim is stored only when a claim object holds a credits field, read as
                    // an int.
                    if(appointmentJson.has("claim") && appointmentJson.getJSONObject("claim").has("credits")){
                        object.setClaim(appointmentJson.getJSONObject("claim").getInt("credits"));
                    }

                    manager.addAppointment(object);
                }catch (JSONException j){
                    j.printStackTrace();
                    // Rethrown after logging, so the listener gets no call and the caller of
                    // processResponse must handle it.
                    throw j;
                }
                // The data argument is the singleton manager, which also holds appointments added
                // by other requests.
                getDataListner().onSuccessResponse(getClass(), getUniqueRequestId(), 200,
                        httpCode,manager,rawData);
            }else {
                // Any body code other than 200, or a missing code, becomes the fixed error 1001.
                getDataListner().onErrorResponse(getClass(), getUniqueRequestId(),1001);
            }
        }else {
            processGenericHttpCodes(httpCode);
            // The listener gets the raw HTTP status in addition to whatever the base class handler
            // does with it.
            getDataListner().onErrorResponse(getClass(), getUniqueRequestId(),httpCode);
        }
    }
}
