/*
 * Signs up a new user by POSTing the profile held in the GKUserObject singleton to "user". When
 * the server accepts, it stores the new id and verification flags and then starts a
 * UserAuthenticationManager with itself as that manager's listener. The authentication callbacks
 * record a signup analytics event named by source. They then report to this manager's own
 * listener, so the caller hears one final result for the whole sign-up and sign-in sequence.
 * setSource is expected before the request, since source names the tracked event.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.R;
import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKUserObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles user sign up, then authenticates the new user.
 */
public class UserRegistrationManager extends BaseNetworkRequestManager implements OnDataListener {

    /**
     * JSON keys for the sign-up body. The referral key is written inline in getRequestBody.
     */
    private static final String KEY_EMAIL = "email",
            KEY_PASSWORD = "password",
            KEY_FIRSTNAME = "firstname",
            KEY_LASTNAME = "lastname",
            KEY_PHONE = "phone",
            KEY_BIRTHDAY = "birthday",
            KEY_GENDER = "gender",
            KEY_PROFILE_PIC = "profilePic",
            KEY_FB_TOKEN = "facebook";



    GKUserObject userObject;
    /**
     * Event name passed to the analytics trackMap call; it stays null unless setSource is called.
     */
    private String source;

    public UserRegistrationManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.POST);
        userObject = GKUserObject.getInstance();

    }

    public UserRegistrationManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.POST);
        userObject = GKUserObject.getInstance();

    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected String getRequestBody() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Email, first name, last name and phone are required. A null throws
            // NullPointerException, which the JSONException catch below does not stop. Empty
            // strings pass, because only null is checked.
            if (userObject.getEmail() != null) {
                jsonObject.put(KEY_EMAIL, userObject.getEmail());
            } else {
                throw new NullPointerException("Email address cannot be null");
            }
            if (userObject.getFirstname() != null) {
                jsonObject.put(KEY_FIRSTNAME, userObject.getFirstname());
            } else {
                throw new NullPointerException("firstname cannot be null");
            }

            if (userObject.getLastname() != null) {
                jsonObject.put(KEY_LASTNAME, userObject.getLastname());
            } else {
                throw new NullPointerException("lastname cannot be null");
            }
            if (userObject.getPhoneNumber() != null) {
                jsonObject.put(KEY_PHONE, userObject.getPhoneNumber());
            } else {
                throw new NullPointerException("phone cannot be null");
            }

            // The remaining fields are optional and are added only when they are non-null.
            if (userObject.getReferreId() != null) {
                jsonObject.put("referral_id", userObject.getReferreId());
            }

            if (userObject.getBithday() != null) {
                jsonObject.put(KEY_BIRTHDAY, userObject.getBithday());
            }

            if (userObject.getGender() != null) {
                jsonObject.put(KEY_GENDER, userObject.getGender());
            }

            if (userObject.getPicture() != null) {
                jsonObject.put(KEY_PROFILE_PIC, userObject.getPicture());
            }
            if (userObject.getPassword() != null) {
                jsonObject.put(KEY_PASSWORD, userObject.getPassword());
            }

            if (userObject.getFacebook() != null) {
                jsonObject.put(KEY_FB_TOKEN, userObject.getFacebook());
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, giving a null body.
        return null;
    }

    @Override
    protected void setClassName() {
        aClass = this.getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        if (httpCode == 200) {
            JSONObject responseObject = new JSONObject(rawData.toString());

            // The body wraps its own "code"; an HTTP 200 with an inner code other than 200 is
            // still a failure.
            if (responseObject.has("code") && responseObject.getInt("code") == 200) {

                responseObject = responseObject.getJSONObject("data");

                // Only the id and the three flags come from the response. The other profile fields
                // keep the values that were sent.
                userObject.setUserId(responseObject.getString("_id"));
                userObject.setIsPhoneVerified(responseObject.getBoolean("phone_verified"));
                userObject.setIsEmailVerified(responseObject.getBoolean("email_verified"));
                userObject.setIsTempPass(responseObject.getBoolean("is_temp_pass"));
                // This manager is the listener, so the authentication result arrives in
                // onSuccessResponse or onErrorResponse below. The caller is not notified until
                // then.
                UserAuthenticationManager authManager = new UserAuthenticationManager(getContext(), this);

                authManager.sendRequest();

            } else {

                // Inner failures are reported as error code 1001, not the server's inner code.
                getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), 1001);
            }

        } else {
            // For non-200 HTTP codes, generic handling runs and the listener also receives the raw
            // HTTP code.
            processGenericHttpCodes(httpCode);
            getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), httpCode);
        }
    }

    /**
     * Records a "success" signup event. It then forwards the authentication data and raw response
     * under this class and request id, with both codes fixed at 200.
     */
    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put(getContext().getString(R.string.strEventSignup), "success");
        GKMixpanel.getInstance(getContext()).getMixpanel().trackMap(source, eventMap);
        getDataListner().onSuccessResponse(this.getClass(), getUniqueRequestId(), 200, 200, Data, rawResponse);
    }

    /**
     * A "fail" event is recorded for every error callback. The error reaches this manager's
     * listener only when the reporting class has the same simple name as
     * UserAuthenticationManager.
     */
    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put(getContext().getString(R.string.strEventSignup), "fail");
        GKMixpanel.getInstance(getContext()).getMixpanel().trackMap(source, eventMap);

        if (aClass.getSimpleName().equals(UserAuthenticationManager.class.getSimpleName())) {
            getDataListner().onErrorResponse(this.getClass(), getUniqueRequestId(), errorCode);
        }
    }
}
