/*
 * Looks up a promotion with a bodiless GET to the promo search endpoint and writes the result into
 * the shared GKPromoObject instance. On a successful reply it replaces that instance's title and
 * store id list and passes the instance to the listener. PromoStoreSearchManager later reads the
 * same store list, so this request's response must arrive before that one builds its query.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKPromoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoSearchManager extends BaseNetworkRequestManager {

    GKPromoObject promo;

    public PromoSearchManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
    }

    public PromoSearchManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
    }

    /**
     * A GET request carries no body, so null is returned.
     */
    @Override
    protected String getRequestBody() {
        return null;
    }

    public void setPromo(GKPromoObject promo) {
        this.promo = promo;
    }

    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    @Override
    protected void setEndPoint() {
        endPointName = "user/search/promo";
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {

        switch (httpCode) {
            case 200:
                // The promo is only updated when both the HTTP status and the JSON "code" field
                // are 200; any other inner code ends without a listener callback.
                JSONObject responseBody = new JSONObject(rawData.toString());
                if (responseBody.has("code")) {
                    switch (responseBody.getInt("code")) {
                        case 200:
                            JSONObject data = responseBody.getJSONObject("data");

                            if (data != null) {
                                // Results go into the shared singleton rather than the promo
                                // field. Clearing its stores first keeps ids from an earlier
                                // search out of this result.
                                GKPromoObject promo = GKPromoObject.getInstance();
                                promo.clearStores();
                                promo.setTitle(data.getString("title"));
                                JSONArray stores = data.getJSONArray("store_id");
                                if (stores.length() > 0) {
                                    for (int i = 0; i < stores.length(); i++) {
                                        // Each element is turned into a string, so a numeric id
                                        // such as 12 is stored as "12".
                                        promo.getStores().add(stores.get(i).toString());
                                    }
                                }

                                // The listener receives the singleton itself, so later changes to
                                // it are visible through this reference.
                                if (dataListner != null)
                                    dataListner.onSuccessResponse(aClass, getUniqueRequestId(), 200, httpCode, promo, rawData);
                            }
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
                // Every status other than 200, including the codes listed, goes to the base
                // class's generic handler.
                processGenericHttpCodes(httpCode);
                break;
        }
    }
}
