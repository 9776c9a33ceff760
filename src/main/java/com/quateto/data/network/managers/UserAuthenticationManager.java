/*
 * Logs a user in by POSTing the singleton user's username and password as JSON to "user/login". A
 * successful token reply stores the user id, the bearer token and the verification flags on that
 * same singleton. It then starts a UserProfileManager request with this manager as its listener,
 * so the caller's listener hears of success only once the profile request reports back. Failures
 * at either stage reach the caller's listener tagged with this class and this request's id.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationManager extends BaseNetworkRequestManager implements OnDataListener{
	
	GKUserObject userObject;
	String sourceEvent;

	public UserAuthenticationManager(Context context) {
		super(context);
		setRequestMethod(HTTPRequestType.POST);
		
		userObject = GKUserObject.getInstance();
	}
	
	public UserAuthenticationManager(Context context, OnDataListener dataSetListner) {
		super(context,dataSetListner);
		setRequestMethod(HTTPRequestType.POST);
		
		userObject = GKUserObject.getInstance();
	}

	public void setSourceEvent(String sourceEvent) {
		this.sourceEvent = sourceEvent;
	}

	@Override
	protected String getRequestBody() {
		JSONObject requestJSONObject = new JSONObject();
		String bodyString = null;
		
		try {
			requestJSONObject.put("username", userObject.getUsername());
			requestJSONObject.put("password", userObject.getPassword());
			requestJSONObject.put("grant_type", "password");
			
			// "scope" is added only when both the Facebook token and the Facebook id are non-null;
			// if either is null, a plain password login is sent.
			if(userObject.getFacebookToken() != null && userObject.getFacbookId() != null)
				requestJSONObject.put("scope", "facebook_access");
			
			bodyString = requestJSONObject.toString();
		} catch (JSONException e) {
			// On a JSONException, bodyString is still null, and null is what gets returned as the
			// body.
			e.printStackTrace();
		}
		
		return bodyString;
	}

	@Override
	protected void setClassName() {
		aClass = this.getClass();
	}

	@Override
	protected void setEndPoint() {
		endPointName = "user/login";
	}

	@Override
	protected void processResponse(long timeStamp, int httpCode,
			Object rawData) throws JSONException {
		
		if(httpCode == HttpURLConnection.HTTP_OK){
			JSONObject responseJSONObject = new JSONObject(rawData.toString());
			
			if(responseJSONObject.has("access_token")){
				userObject.setUserId(responseJSONObject.getString("user_id"));
				// The token is stored with the "Bearer " prefix, so managers that copy
				// getAuthToken() into their Authorization header can use it as is.
				userObject.setAuthToken("Bearer "+responseJSONObject.getString("access_token"));
				userObject.setIsPhoneVerified(responseJSONObject.getBoolean("phone_verified"));
				userObject.setIsEmailVerified(responseJSONObject.getBoolean("email_verified"));
				userObject.setIsTempPass(responseJSONObject.getBoolean("is_temp_pass"));
				
				// The login result is not reported yet; the profile request's outcome comes back
				// through onSuccessResponse or onErrorResponse below and is forwarded from there.
				UserProfileManager profileManager = new UserProfileManager(getContext(),this);
				profileManager.sendRequest();
			}
			else if (responseJSONObject.has("status") && (responseJSONObject.getInt("status") == 5100)) {
				// Server status 5100 maps to error code 1002; any other reply without
				// "access_token" maps to 1001.
				getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), 1002);
			}	
			else
				getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), 1001);
			
		}
		else{			
			
			processGenericHttpCodes(httpCode);
			getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), httpCode);	
		}
	}

	@Override
	public void onSuccessResponse(Class aClass, long requestCode,
			int responseCode, int HTTP_status, Object response, Object rawResponse) {
		// Re-labels the profile result so the caller sees this class, this request's id and code
		// 200, while keeping the profile manager's response objects.
		getDataListner().onSuccessResponse(this.getClass(),getUniqueRequestId(), 200, HttpURLConnection.HTTP_OK,response,rawResponse);
	}

	@Override
	public void onErrorResponse(Class aClass, long requestCode, int HTTP_status) {
		// Only errors from a class whose simple name is UserProfileManager are forwarded; errors
		// from any other class are dropped here.
		if(aClass.getSimpleName().equals(UserProfileManager.class.getSimpleName()))
			getDataListner().onErrorResponse(this.getClass(),getUniqueRequestId(), HTTP_status);
	}

}
