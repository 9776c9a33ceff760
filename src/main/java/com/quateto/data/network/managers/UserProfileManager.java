/*
 * Reads and updates the signed-in user's profile through the user endpoint, using the shared
 * GKUserObject singleton as both the source of request data and the target of parsed results. Both
 * constructors start in GET mode and attach an Authorization header taken from the singleton's
 * auth token. getProfile sends a GET. updateProfile switches to PUT with the user's id in the
 * endpoint, and getRequestBody then serialises the populated profile fields. processResponse
 * copies the returned data fields back into the singleton, saves it, and passes the singleton to
 * the listener. A successful PUT also returns the manager to GET mode.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKUserObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles user Profile Data
 * if a fb id is sent attaches the picture too
 */
public class UserProfileManager extends BaseNetworkRequestManager {

    /**
     * Shared profile singleton; every read and every parsed response goes through this one
     * instance.
     */
    GKUserObject userObject;

    public UserProfileManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);

        userObject = GKUserObject.getInstance();
        // The token is read from the singleton once, when the manager is built.
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    public UserProfileManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);

        userObject = GKUserObject.getInstance();
        addHeaderProperty("Authorization", userObject.getAuthToken());
    }

    @Override
    protected String getRequestBody() {
        // PUT yields a JSON body; GET and any other method yield the user id followed by
        // "?private=true".
        switch (getRequestMethod()) {
            case PUT:
                JSONObject jsonObject = new JSONObject();
                try {
                    userObject = GKUserObject.getInstance();


                    // Null or empty strings are left out, so a PUT only carries fields that hold a
                    // value. For example, a phone number of "" produces no "phone" key.
                    if (GKUserObject.getInstance().getEmail() != null && GKUserObject.getInstance().getEmail().length() > 0) {
                        jsonObject.put("email", userObject.getEmail());

                    }

                    if (userObject.getPhoneNumber() != null && userObject.getPhoneNumber().length() > 0) {
                        jsonObject.put("phone", userObject.getPhoneNumber());
                    }

                    if (userObject.getFirstname() != null && userObject.getFirstname().length() > 0) {
                        jsonObject.put("firstname", userObject.getFirstname());
                    }

                    if (userObject.getLastname() != null && userObject.getLastname().length() > 0) {
                        jsonObject.put("lastname", userObject.getLastname());
                    }

                    if (userObject.getGender() != null && userObject.getGender().length() > 0) {
                        jsonObject.put("gender", userObject.getGender());
                    }

                    if (userObject.getPicture() != null && userObject.getPicture().length() > 0) {
                        jsonObject.put("profilePc", userObject.getPicture());
                    }

                    // Only null is checked here, so a facebook value is sent even when it is
                    // empty.
                    if (userObject.getFacebook() != null) {
                        jsonObject.put("facebook", userObject.getFacebook());
                    }

                    return jsonObject.toString();

                } catch (JSONException e) {

                }
                // Reached only after a JSONException, giving an empty body.
                return "";
            case GET:
                return userObject.getUserId() + "?private=true";
            default:
                return userObject.getUserId() + "?private=true";
        }

    }

    @Override
    protected void setClassName() {
        aClass = this.getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user/";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        // Only HTTP 200 is parsed. Other codes go to processGenericHttpCodes, and this method does
        // not call the listener itself.
        if (httpCode == 200) {

            // After a successful PUT the method and endpoint go back to GET and "user/". A failed
            // PUT leaves both as they were.
            if (getRequestMethod().equals(HTTPRequestType.PUT)) {
                setRequestMethod(HTTPRequestType.GET);
                endPointName = "user/";
            }

            JSONObject responseObject = new JSONObject(rawData.toString());
            if (responseObject.has("code") && responseObject.getInt("code") == 200) {

                responseObject = responseObject.getJSONObject("data");

                // email, first_name, _id, phone_number and the three verification booleans are
                // read with get methods, which throw JSONException if the key is absent.
                // last_name, gender, birthday, intercom_id and facebook are optional.
                userObject.setEmail(responseObject.getString("email"));
                userObject.setFirstname(responseObject.getString("first_name"));
                if (responseObject.has("last_name")) {
                    userObject.setLastname(responseObject.getString("last_name"));
                }
                userObject.setUserId(responseObject.getString("_id"));
                userObject.setPhoneNumber(responseObject.getString("phone_number"));

                // optJSONObject returns null when referal_code is absent or is not an object, so
                // the code is set only when it is a nested object with a code key.
                if (responseObject.optJSONObject("referal_code") != null && responseObject.getJSONObject("referal_code").has("code")) {
                    userObject.setReferralCode(responseObject.getJSONObject("referal_code").getString("code"));
                }

                if (responseObject.has("gender")) {
                    userObject.setGender(responseObject.getString("gender"));
                }

                if (responseObject.has("facebook")) {
                    userObject.setPicture("https://graph.facebook.com/" + responseObject.getJSONObject("facebook").getString("id") + "/picture?type=large");
                }

                if (responseObject.has("birthday")) {
                    userObject.setBithday(responseObject.getString("birthday"));
                }

                if (responseObject.has("intercom_id")) {
                    userObject.setIntercomId(responseObject.getString("intercom_id"));
                }

                userObject.setIsEmailVerified(responseObject.getBoolean("email_verified"));
                userObject.setIsPhoneVerified(responseObject.getBoolean("phone_verified"));
                userObject.setIsTempPass(responseObject.getBoolean("is_temp_pass"));

                // The singleton is saved before the listener hears about it, and the listener
                // receives the singleton itself as the data object.
                userObject.saveToDb();
                getDataListner().onSuccessResponse(this.getClass(), getUniqueRequestId(), 200, httpCode, userObject, rawData);

            } else {
                getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), responseObject.getInt("code"));
            }
        } else {
            processGenericHttpCodes(httpCode);
        }

    }


    /**
     * Calls setEndPoint so the endpoint is "user/" again, even if an earlier update left it
     * otherwise.
     */
    public void getProfile() {
        setRequestMethod(HTTPRequestType.GET);
        setEndPoint();
        sendRequest();
    }

    /**
     * The endpoint becomes user/ plus the id, e.g. user/abc, whatever an earlier request left;
     * processResponse sets it back to user/ after a 200 response.
     */
    public void updateProfile() {
        setRequestMethod(HTTPRequestType.PUT);
        endPointName = "user/" + userObject.getUserId();
        sendRequest();
    }
}
