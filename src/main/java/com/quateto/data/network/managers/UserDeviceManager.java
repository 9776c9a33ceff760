/*
 * Registers or unregisters this device's push registration id for the current user. It POSTs
 * {"token": id, "type": "android"} to "user/<userId>/device/register" or ".../unregister".
 * getUserDeviceManager hands out one shared instance. registerDevice and unregisterDevice set the
 * request type, rebuild the endpoint and send. The Authorization header is added while the body is
 * built, so it carries the user's token as it stands when getRequestBody runs. Replies whose
 * "code" is 200 or 5200 count as success; any other "code" is an error.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceManager extends BaseNetworkRequestManager {

	/**
	 * Picks which of the two device paths setEndPoint builds.
	 */
	public static enum RequestType {register, unregister};
	
	private static final String KEY_TOKEN = "token";
	private static final String KEY_TYPE = "type";
	private static final String VALUE_ANDROID = "android";
	/**
	 * A single shared instance. Later calls to getUserDeviceManager reuse it and replace its
	 * registration id, listener and user.
	 */
	private static UserDeviceManager userDeviceManager;
	private String registrationID;
	private GKUserObject userObject;
	private RequestType requestType;
	
	private UserDeviceManager(Context context, String registrationID) {
		super(context);
		userObject = GKUserObject.getInstance();
		setRequestMethod(HTTPRequestType.POST);
		setRegistrationID(registrationID);
	}
	
	private UserDeviceManager(Context context, OnDataListener dataSetListner,
			String registrationID) {
		super(context, dataSetListner);
		userObject = GKUserObject.getInstance();
		setRequestMethod(HTTPRequestType.POST);
		setRegistrationID(registrationID);
	}

	public static UserDeviceManager getUserDeviceManager(Context context,
			OnDataListener dataSetListner, String registrationID) {
		if (userDeviceManager == null) {
			userDeviceManager = new UserDeviceManager(context, dataSetListner,
					registrationID);
		} else {
			userDeviceManager.setRegistrationID(registrationID);
			userDeviceManager.setDataListner(dataSetListner);
			userDeviceManager.userObject = GKUserObject.getInstance();
			// setContext is empty in this class, so the shared instance keeps the context it was
			// first built with.
			userDeviceManager.setContext(context);
		}

		return userDeviceManager;
	}

	@Override
	protected String getRequestBody() {
		JSONObject jsonObject = new JSONObject();
		String jsonData = "";
		try {
			jsonObject.put(KEY_TOKEN, registrationID);
			jsonObject.put(KEY_TYPE, VALUE_ANDROID);
			
			// Adding the header here rather than in the constructor picks up a token that changed
			// between uses of the shared instance.
			addHeaderProperty("Authorization", userObject.getAuthToken());
			
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	public void setContext(Context context) {

	}

	@Override
	protected void setClassName() {
		aClass = UserDeviceManager.class;
	}

	@Override
	protected void setEndPoint() {
		// When requestType is null, i.e. before registerDevice or unregisterDevice has run,
		// endPointName is left as it was. The user id is read at call time; a user id of "7" gives
		// "user/7/device/register".
		if(requestType!=null){
			switch (requestType) {
			case register:
				endPointName		=	"user/"+userObject.getUserId()+"/device/register";
				break;
				
			case unregister:
				endPointName		=	"user/"+userObject.getUserId()+"/device/unregister";
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	protected void processResponse(long timeStamp, int httpCode, Object rawData)
			throws JSONException {

		if (httpCode == HttpURLConnection.HTTP_OK) {
			JSONObject responseObject = new JSONObject(rawData.toString());
			if (responseObject.has("code")) {
				switch (responseObject.getInt("code")) {
				case 200:
				// 5200 is treated like 200, and the listener gets the reply's own code (200 or
				// 5200) as the response code, with a null response object.
				case 5200:
					getDataListner().onSuccessResponse(aClass, getUniqueRequestId(),
							responseObject.getInt("code"), httpCode,null, rawData);
					break;
				default:
					getDataListner().onErrorResponse(aClass, getUniqueRequestId(),
							responseObject.getInt("code"));
					break;
				}
			}
		} else {
			processGenericHttpCodes(httpCode);
		}
	}

	public void setRegistrationID(String registrationID) {
		this.registrationID = registrationID;
	}

	public String getRegistrationID() {
		return registrationID;
	}

	public void registerDevice(){
		// The type must be set before setEndPoint so that the path matches the request; only then
		// is it sent.
		requestType	=	RequestType.register;
		setEndPoint();
		sendRequest();
	}
	
	public void unregisterDevice(){
		requestType	=	RequestType.unregister;
		setEndPoint();
		sendRequest();
	}
	
	public RequestType getRequestType() {
		return requestType;
	}
	
}
