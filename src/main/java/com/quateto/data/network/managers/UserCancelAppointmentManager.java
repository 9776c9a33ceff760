/*
 * Cancels an appointment by sending an authorized PUT with an empty body to "user/appointment/"
 * followed by the appointment id. setAppointments puts the id into the path. A reply with HTTP 200
 * and a "code" of 200 reports success with an empty string as the response object. Any other
 * "code" goes to onErrorResponse. Other HTTP statuses go to processGenericHttpCodes.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkUserAppointments;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCancelAppointmentManager extends BaseNetworkRequestManager {

	GkUserAppointments appointments;
	GKUserObject userObject;
	
	
	public UserCancelAppointmentManager(Context context) {
		super(context);
		setRequestMethod(HTTPRequestType.PUT);
		userObject = GKUserObject.getInstance();
		// The token is read once, at construction, so a token set on the user object later does
		// not reach this header.
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	public UserCancelAppointmentManager(Context context,
			OnDataListener dataSetListner) {
		super(context,dataSetListner);
		setRequestMethod(HTTPRequestType.PUT);
		userObject = GKUserObject.getInstance();
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	@Override
	protected String getRequestBody() {

		return "";
	}

	@Override
	protected void setClassName() {
		aClass = this.getClass();
	}

	@Override
	protected void setEndPoint() {
		endPointName = "user/appointment/";
	}

	@Override
	protected void processResponse(long timeStamp, int httpCode,
			Object rawData) throws JSONException {
		if(httpCode == HttpURLConnection.HTTP_OK){
			
			JSONObject responseJSONObject = new JSONObject(rawData.toString());
			
			// If "code" is missing, the else branch's getInt throws a JSONException, which leaves
			// processResponse.
			if (responseJSONObject.has("code") && responseJSONObject.getInt("code") == 200)
				getDataListner().onSuccessResponse(this.getClass(), getUniqueRequestId(), 200, httpCode,"", rawData);
			else
				getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), responseJSONObject.getInt("code"));
		}
		else
			processGenericHttpCodes(httpCode);
	}
	
	public GkUserAppointments getAppointments() {
		return appointments;
	}

	public void setAppointments(GkUserAppointments appointments) {
		this.appointments = appointments;
		// Id 42 gives "user/appointment/42"; a second call replaces the id.
		this.endPointName = "user/appointment/" + appointments.getAppointmentId();
	}
}
