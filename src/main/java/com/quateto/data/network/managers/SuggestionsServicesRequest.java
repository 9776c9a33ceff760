/*
 * Fetches the service name list with a bodyless GET and adds each entry as a SERVICE_NAME
 * suggestion to the shared SuggestionManager singleton used by the other suggestion requests.
 * Parsing happens in a Runnable posted to the Looper of the thread that called processResponse.
 * The body's own code field picks the path: 200 reads the data array and hands the listener every
 * suggestion the manager holds, any other code goes to the listener as an error, and a body
 * without code produces no callback.
 */
package com.quateto.data.network.managers;

import android.content.Context;
import android.os.Handler;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.SuggestionManager;
import com.quateto.data.objects.SuggestionObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsServicesRequest extends BaseNetworkRequestManager {
    public static final String INTENT_FILTER = "com.suggestions.search.merchant.updated";
    private SuggestionManager suggestionManager;

    @Override
    protected String getRequestBody() {
        return null;
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        this.endPointName = "user/search/serviceslist";
    }

    public SuggestionsServicesRequest(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        suggestionManager = SuggestionManager.getInstance();
    }

    public SuggestionsServicesRequest(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        suggestionManager = SuggestionManager.getInstance();
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, final Object rawData) throws JSONException {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try{
                    if(httpCode == 200){
                        JSONObject responseBody = new JSONObject(rawData.toString());
                        if(responseBody.has("code")){
                            switch (responseBody.getInt("code")) {
                                case 200:
                                    // A missing or non-array data value throws before any entry is
                                    // added and ends as INTERNAL_ERROR.
                                    JSONArray merchantServicesArr = responseBody.getJSONArray("data");

                                    for(int i=0; i<merchantServicesArr.length(); i++){
                                        JSONObject merchantServices = merchantServicesArr.getJSONObject(i);

                                        // Add to search Manager if item may be searched by user
                                        SuggestionObject suggestionObject = new SuggestionObject();
                                        // The id joins name and type with a space, so name Haircut
                                        // with type salon gives Haircut salon, and entries sharing
                                        // a name but not a type get distinct ids; both fields are
                                        // required.
                                        suggestionObject.setId(merchantServices.getString("name") + " " + merchantServices.getString("type"));
                                        // Loaded by that composite id before key, text and type
                                        // are set, so those three come from the response.
                                        suggestionObject.populateFromDb();
                                        // The name serves as both lookup key and display text.
                                        suggestionObject.setKey(merchantServices.getString("name"));
                                        suggestionObject.setText(merchantServices.getString("name"));
                                        suggestionObject.setSuggestionType(SuggestionObject.SuggestionType.SERVICE_NAME);
                                        suggestionManager.addSuggestion(suggestionObject);
                                    }

                                    // The list passed is of type ALL, so merchant and category
                                    // suggestions added earlier are included.
                                    if ( getDataListner() != null) {
                                        getDataListner().onSuccessResponse(SuggestionsServicesRequest.this.getClassName(), SuggestionsServicesRequest.this.getUniqueRequestId(), httpCode,
                                                responseBody.getInt("code"), suggestionManager.getsuggestionList(SuggestionObject.SuggestionType.ALL), rawData);
                                    }

                                    break;

                                default:
                                    if ( getDataListner() != null) {
                                        // The body's code is passed on as the error code.
                                        getDataListner().onErrorResponse(SuggestionsServicesRequest.this.getClassName(), SuggestionsServicesRequest.this.getUniqueRequestId(), responseBody.getInt("code"));
                                    }
                                    break;

                            }
                        }

                    }else {
                        // Non-200 HTTP statuses are left to the base class handler.
                        processGenericHttpCodes(httpCode);
                    }
                }catch (JSONException j){
                    // A parse error is reported as INTERNAL_ERROR.
                    j.printStackTrace();
                    if ( getDataListner() != null) {
                        getDataListner().onErrorResponse(SuggestionsServicesRequest.this.getClassName(), SuggestionsServicesRequest.this.getUniqueRequestId(), INTERNAL_ERROR);
                    }
                }
            }
        };

        // new Handler() needs a Looper on the calling thread; the Runnable runs later on that
        // thread.
        Handler handler =  new Handler();
        handler.post(run);
    }
}
