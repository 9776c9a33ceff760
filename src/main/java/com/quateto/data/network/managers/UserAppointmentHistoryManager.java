/*
 * Fetches the user's appointment history with an authorized GET and adds each entry to the shared
 * AppointmentsManager singleton, which is then handed to the listener. Entries carry fewer fields
 * than in the detail request: id, start and end times, status flags and the service name only.
 * Error handling matches the detail request: a body code other than 200 is error 1001, and a
 * non-200 HTTP status goes to both the base class handler and the listener.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.AppointmentsManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkUserAppointments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAppointmentHistoryManager extends BaseNetworkRequestManager {
    GKUserObject userObject;

    public UserAppointmentHistoryManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        userObject = GKUserObject.getInstance();
        // The auth token is read once at construction.
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public UserAppointmentHistoryManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }


    @Override
    protected String getRequestBody() {
        return "";
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        this.endPointName = "user/appointments/history";
    }

    /**
     * Set to the singleton only when a successful response arrives; null before that.
     */
    AppointmentsManager manager;

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        if(httpCode == 200){

            JSONObject responseBody = new JSONObject(rawData.toString());
            if(responseBody.has("code") && responseBody.getInt("code") == 200){
                manager = AppointmentsManager.getInstance();
                // An empty array adds nothing and is still reported as success.
                JSONArray appointmentArray = responseBody.getJSONArray("data");

                for(int i=0; i<appointmentArray.length(); i++){
                    JSONObject appointmentJson = appointmentArray.getJSONObject(i);
                    GkUserAppointments object = new GkUserAppointments();
                    object.setUserObject(userObject);
                    // Every field except isMerchantCreated is required; a missing one throws out
                    // of processResponse, leaving entries handled earlier in the manager.
                    object.setAppointmentId(appointmentJson.getString("_id"));
                    object.setStartDateTime(appointmentJson.getString("start"));
                    object.setEndDateTime(appointmentJson.getString("end"));
                    object.setCancelled(appointmentJson.getBoolean("isCancelled"));
                    object.setRescheduled(appointmentJson.getBoolean("isRescheduled"));
                    object.setRejected(appointmentJson.getBoolean("isRejected"));
                    object.setCompleted(appointmentJson.getBoolean("isCompleted"));
                    object.setPending(appointmentJson.getBoolean("isPending"));
                    object.setAccepted(appointmentJson.getBoolean("isAccepted"));
                    if(appointmentJson.has("isMerchantCreated")){
                        object.setMerchantCreated(appointmentJson.getBoolean("isMerchantCreated"));
                    }
                    // service must be an object with a name.
                    object.setServiceName(appointmentJson.getJSONObject("service").getString("name"));

                    manager.addAppointment(object);

                }


                if ( getDataListner() != null) {
                    // Uses aClass as recorded by setClassName, where the error paths call
                    // getClass() directly.
                    getDataListner().onSuccessResponse(aClass, getUniqueRequestId(), 200,
                            200,manager,rawData);

                }
            }else {
                getDataListner().onErrorResponse(getClass(), getUniqueRequestId(),1001);
            }
        }else {
            processGenericHttpCodes(httpCode);
            // The raw HTTP status is sent to the listener after the base class handler runs.
            getDataListner().onErrorResponse(getClass(), getUniqueRequestId(),httpCode);
        }
    }
}
