/*
 * Runs a free-text merchant search by POSTing a JSON body holding the query to
 * user/search/merchants, then loads every returned store into the StoreManager. Results come as
 * one unpaged list: the base class leaves hasNextPage false for this class, and this class parses
 * the data array and notifies the listener.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreetextSearchManager extends BaseSearchManager {

    String query;

    /**
     * The method is switched to POST after the base constructor has set GET, so this call must
     * stay after super.
     */
    public FreetextSearchManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.POST);
    }

    public FreetextSearchManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.POST);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    protected String getRequestBody() {

        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();

            // A null query makes JSONObject.put remove the key, so the body is then an empty
            // object.
            jsonBody.put("query", getQuery());


            return jsonBody.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user/search/merchants";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        // The base call runs first and, matching this class by name, sets hasNextPage to false; it
        // neither parses the data nor notifies the listener.
        super.processResponse(timeStamp, httpCode, rawData);
        if (httpCode == 200) {
            setFilterUpdated(false);
            JSONObject responseBody = new JSONObject(rawData.toString());

            if (responseBody.has("code")) {
                switch (responseBody.getInt("code")) {
                    case 200:
                        JSONArray merchantStoreBasicArr = responseBody.getJSONArray("data");
                        // An empty result clears the total, so fetchNextPage will not page; the
                        // listener is still called with the StoreManager and the raw data.
                        if (merchantStoreBasicArr.length() <= 0) {
                            hasNextPage = false;
                            totalNumberOfRecords = 0;

                            if (dataListner != null) {
                                dataListner.onSuccessResponse(aClass, getUniqueRequestId(), 200, httpCode, storeManager, rawData);
                            }
                            break;
                        }

                        // Stores are added or updated in the StoreManager, which
                        // setFilterUpdated(false) does not clear, so they join any stores it
                        // already holds.
                        for (int index = 0; index < merchantStoreBasicArr.length(); index++) {
                            JSONObject storeObj = merchantStoreBasicArr.getJSONObject(index);
                            storeManager.addOrUpdateStore(parseStoreWithoutServices(storeObj));
                        }

                        if (dataListner != null) {
                            dataListner.onSuccessResponse(aClass, getUniqueRequestId(), 200, httpCode, storeManager, rawData);
                        }

                        break;
                }
            }

        } else {
            processGenericHttpCodes(httpCode);
        }
    }
}
