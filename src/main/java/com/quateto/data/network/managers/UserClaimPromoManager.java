/*
 * Claims a promo code by POSTing JSON to "user/promo/code". The body holds the code, the singleton
 * user's id and a nested service object with its id and price. setCode, setId and setPrice fill
 * those fields and must be called before the body is built; price is 0.0 until it is set. A reply
 * whose "code" is 200 passes its "data" object to the listener's success callback. Every other
 * "code" is sent to onErrorResponse as the error value.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClaimPromoManager extends BaseNetworkRequestManager{

	
	private String code;
	private String id;
	private float price;
	
	private GKUserObject userObject;
	
	public UserClaimPromoManager(Context context) {
		super(context);
		setRequestMethod(HTTPRequestType.POST);
		userObject = GKUserObject.getInstance();
		// The Authorization value is taken at construction, not when the request is sent.
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}
	
	public UserClaimPromoManager(Context context,OnDataListener dataSetListner){
		super(context,dataSetListner);
		setRequestMethod(HTTPRequestType.POST);
		userObject = GKUserObject.getInstance();
		addHeaderProperty("Authorization", userObject.getAuthToken());
	}

	@Override
	protected String getRequestBody() {
		JSONObject jsonObject;
		JSONObject serviceObject;
		String jsonData = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("claim_type", "direct_promo");
			jsonObject.put("promo_code", code);
			jsonObject.put("user_id", userObject.getUserId());
			
			serviceObject = new JSONObject();
			serviceObject.put("id", id);
			serviceObject.put("price", price);
			
			// The service fields are nested, e.g. {"id":"s1","price":9.5} under "service", not
			// placed at the top level.
			jsonObject.put("service", serviceObject);
			
			jsonData = jsonObject.toString();
			 
		} catch (JSONException e) {
			// On a JSONException, the empty string set above is returned as the body.
			e.printStackTrace();
		}
		return jsonData;
	}

	public void setContext(Context context) {
		
	}

	@Override
	protected void setClassName() {
		aClass = UserClaimPromoManager.class;
	}

	@Override
	protected void setEndPoint() {
		endPointName = "user/promo/code";
	}
	
	@Override
	protected void processResponse(long timeStamp, int httpCode,
			Object rawData) throws JSONException {
		int status;
		if(httpCode == HttpURLConnection.HTTP_OK){
			JSONObject responseJSONObject = new JSONObject(rawData.toString());
			// Only an HTTP 200 with a "code" field reaches the listener here; another status goes
			// through processGenericHttpCodes.
			if (responseJSONObject.has("code")) {
				status = responseJSONObject.getInt("code");
				switch (status) {
				case 200:
					// "data" must be a JSON object here, or getJSONObject throws a JSONException
					// out of processResponse.
					getDataListner().onSuccessResponse(aClass, getUniqueRequestId(),
							200, httpCode, responseJSONObject.getJSONObject("data"), rawData);
					break;
				// Code 5000 is reported exactly like the default case: the code itself goes to the
				// listener as the error value.
				case 5000:
					getDataListner()
							.onErrorResponse(aClass, getUniqueRequestId(),
									responseJSONObject.getInt("code"));
					break;
				default:
					getDataListner().onErrorResponse(aClass, getUniqueRequestId(),
							responseJSONObject.getInt("code"));
					break;
				}
			}
		} else {
			processGenericHttpCodes(httpCode);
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
