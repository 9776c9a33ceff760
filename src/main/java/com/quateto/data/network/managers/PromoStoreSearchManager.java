/*
 * Fetches the merchant stores linked to the current promotion, using the store ids held in the
 * shared GKPromoObject instance. getRequestBody turns those ids into a query string.
 * processResponse first lets BaseSearchManager handle the response, then replaces the contents of
 * storeManager with the parsed stores and hands storeManager to the listener. A reply with no
 * stores marks the search as having no next page.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKPromoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoStoreSearchManager extends BaseSearchManager {

    GKPromoObject promo;

    public PromoStoreSearchManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        // Only the singleton reference is kept here; the query reads its stores each time it is
        // built, so it uses whatever ids the promo search last stored.
        promo = GKPromoObject.getInstance();
    }

    public PromoStoreSearchManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        promo = GKPromoObject.getInstance();
    }

    @Override
    protected String getRequestBody() {
        // Stores ["7", "9"] give "/singapore?store=7&store=9"; an empty list gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        if (promo.getStores().size() > 0)
            builder.append("/singapore?").append("store=").append(promo.getStores().get(0) + "");

        int counter = 0;
        for (String ids : promo.getStores()) {
            // The first id was already appended after "?", so only later ids add "&store=".
            if (counter > 0) {
                builder.append("&store=")
                        .append(ids);
            }
            counter++;
        }

        return builder.toString();
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user/merchant";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        // The base class handles the response before the store list is rebuilt below.
        super.processResponse(timeStamp, httpCode, rawData);
        switch (httpCode) {
            case 200:
                setFilterUpdated(false);
                JSONObject responseBody = new JSONObject(rawData.toString());
                if (responseBody.has("code")) {
                    switch (responseBody.getInt("code")) {
                        case 200:

                            JSONArray merchantStoreBasicArr = responseBody.getJSONArray("data");

                            // An empty page returns early, which leaves storeManager untouched and
                            // skips the listener.
                            if (merchantStoreBasicArr.length() <= 0) {
                                hasNextPage = false;
                                return;
                            }

                            // Clearing first means storeManager holds only this response's stores.
                            storeManager.clearStores();
                            for (int index = 0; index < merchantStoreBasicArr.length(); index++) {
                                JSONObject storeObj = merchantStoreBasicArr.getJSONObject(index);
                                storeManager.addOrUpdateStore(parseStoreWithoutServices(storeObj));
                            }

                            if (dataListner != null)
                                dataListner.onSuccessResponse(aClass, getUniqueRequestId(), 200, httpCode, storeManager, rawData);
                            break;
                    }
                }
                break;
            case 422:
            case 423:
            case 404:
            case 400:
            case 408:
            case 500:
            case 505:
            default:
                // Every status other than 200 falls through to the generic handler.
                processGenericHttpCodes(httpCode);
                break;
        }
    }
}
