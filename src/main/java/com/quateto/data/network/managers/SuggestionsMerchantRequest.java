/*
 * Fetches the merchant store list with a bodyless GET and adds each store as a STORE_NAME
 * suggestion to the shared SuggestionManager singleton. The response is parsed in a Runnable
 * posted to the calling thread's Looper. The body is an object whose own code field decides the
 * outcome: 200 means the data array is read and the listener gets every suggestion the manager
 * holds, of any type; any other code is passed to the listener as the error code.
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

public class SuggestionsMerchantRequest extends BaseNetworkRequestManager {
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
        this.endPointName = "user/search/merchantslist";
    }

    public SuggestionsMerchantRequest(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        suggestionManager = SuggestionManager.getInstance();
    }

    public SuggestionsMerchantRequest(Context context, OnDataListener dataSetListner) {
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
                        // A body without a code field leads to no listener call at all.
                        if(responseBody.has("code")){
                            switch (responseBody.getInt("code")) {
                                case 200:
                                    // data must be an array, or the catch below reports
                                    // INTERNAL_ERROR before any store is added.
                                    JSONArray merchantStoresArr = responseBody.getJSONArray("data");

                                    for(int i=0; i<merchantStoresArr.length(); i++){
                                        JSONObject merchantStore = merchantStoresArr.getJSONObject(i);

                                        // Add to search Manager if item may be searched by user
                                        SuggestionObject suggestionObject = new SuggestionObject();
                                        // _id, url_tag_lower and name are all required; a store
                                        // missing one stops the loop, keeps earlier stores in the
                                        // manager and is reported as INTERNAL_ERROR.
                                        suggestionObject.setId(merchantStore.getString("_id"));
                                        // populateFromDb runs once the id is set and before key,
                                        // text and type are written, so those three come from this
                                        // response.
                                        suggestionObject.populateFromDb();
                                        suggestionObject.setKey(merchantStore.getString("url_tag_lower"));
                                        suggestionObject.setText(merchantStore.getString("name"));
                                        suggestionObject.setSuggestionType(SuggestionObject.SuggestionType.STORE_NAME);
                                        suggestionManager.addSuggestion(suggestionObject);
                                    }

                                    // The second code is the body's code, which is 200 on this
                                    // branch.
                                    getDataListner().onSuccessResponse(SuggestionsMerchantRequest.this.getClassName(), SuggestionsMerchantRequest.this.getUniqueRequestId(), httpCode,
                                            responseBody.getInt("code"), suggestionManager.getsuggestionList(SuggestionObject.SuggestionType.ALL), rawData);

                                    break;

                                default:
                                    if ( getDataListner() != null) {
                                        // A body code differing from the HTTP status, such as HTTP
                                        // 200 with code 404, is reported as error 404.
                                        getDataListner().onErrorResponse(SuggestionsMerchantRequest.this.getClassName(), SuggestionsMerchantRequest.this.getUniqueRequestId(), responseBody.getInt("code"));
                                    }
                                    break;

                            }
                        }

                    }else {
                        // Non-200 HTTP statuses go to the base class handler only.
                        processGenericHttpCodes(httpCode);
                    }
                }catch (JSONException j){
                    // A parse error is reported as INTERNAL_ERROR.
                    j.printStackTrace();
                    if ( getDataListner() != null) {
                        getDataListner().onErrorResponse(SuggestionsMerchantRequest.this.getClassName(), SuggestionsMerchantRequest.this.getUniqueRequestId(), INTERNAL_ERROR);
                    }
                }
            }
        };

        // Binds to the calling thread's Looper; processResponse must be called on a thread that
        // has one.
        Handler handler =  new Handler();
        handler.post(run);
    }
}
