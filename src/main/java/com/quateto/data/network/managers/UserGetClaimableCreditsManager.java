/*
 * Asks how much credit the current user can claim toward a service. It sends a GET to
 * "user/credits/claimable" with a query built from the user id, service id, price and team id.
 * setId, setPrice and setTeamId supply those values before sending. A reply whose "code" is 200
 * hands the listener the integer "maxCreditClaimable" from "data". Every other "code" goes to
 * onErrorResponse.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for getting the Promo claim credits
 */
public class UserGetClaimableCreditsManager extends BaseNetworkRequestManager{

	private String id;
	private float price;
	private String teamId;
	
	private GKUserObject userObject;
	
	public UserGetClaimableCreditsManager(Context context) {
		super(context);
		setRequestMethod(HTTPRequestType.GET);
		userObject = GKUserObject.getInstance();
		// The Authorization value is captured once, here, rather than per request.
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}
	
	public UserGetClaimableCreditsManager(Context context,OnDataListener dataSetListner){
		super(context,dataSetListner);
		setRequestMethod(HTTPRequestType.GET);
		userObject = GKUserObject.getInstance();
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	@Override
	protected String getRequestBody() {
		// With user "u1", id "s9", price 25.0f and team "t2", this gives
		// "?user_id=u1&service_id=s9&service_price=25.0&team_id=t2". Values are appended without
		// URL encoding, and an unset string appears as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		builder.append("user_id=").append(userObject.getUserId()).append("&");
		builder.append("service_id=").append(id).append("&");
		builder.append("service_price=").append(price).append("&");
		builder.append("team_id=").append(teamId);
		
		return builder.toString();
	}

	public void setContext(Context context) {
		
	}

	@Override
	protected void setClassName() {
		aClass = UserGetClaimableCreditsManager.class;
	}

	@Override
	protected void setEndPoint() {
		endPointName = "user/credits/claimable";
	}

	@Override
	protected void processResponse(long timeStamp, int httpCode,
			Object rawData) throws JSONException {
		int status;
		// The listener is called only for an HTTP 200 reply that has a "code" field; in every
		// other case no callback is made.
		if(httpCode == HttpURLConnection.HTTP_OK){
			JSONObject responseJSONObject = new JSONObject(rawData.toString());
			if (responseJSONObject.has("code")) {
				status = responseJSONObject.getInt("code");
				switch (status) {
				case 200:
					// The response object is the boxed int from data.maxCreditClaimable; if that
					// field is missing, getInt throws a JSONException out of processResponse.
					getDataListner().onSuccessResponse(aClass, getUniqueRequestId(),
							200, httpCode, responseJSONObject.getJSONObject("data").getInt("maxCreditClaimable"), rawData);
					break;
				default:
					getDataListner().onErrorResponse(aClass, getUniqueRequestId(),
							responseJSONObject.getInt("code"));
					break;
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	
}
