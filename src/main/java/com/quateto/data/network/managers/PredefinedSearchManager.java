/*
 * Runs a category search on user/search/merchants with GET. The request sends the group's URL tag,
 * one subcategory per chosen filter and the paging values as a query string. Each successful page
 * is parsed into the StoreManager and the listener is notified. The base class updates paging
 * first, so fetchNextPage can request the following page. Adding a new filter clears earlier
 * results through setFilterUpdated(true).
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKMasterCategoryGroup;
import com.quateto.data.objects.GKMasterCategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredefinedSearchManager extends BaseSearchManager {

    GKMasterCategoryGroup group;
    /**
     * getFilters returns this list itself, and changes made through it do not call
     * setFilterUpdated.
     */
    ArrayList<GKMasterCategoryItem> filters = new ArrayList<GKMasterCategoryItem>();

    public PredefinedSearchManager(Context context) {
        super(context);
    }

    public PredefinedSearchManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
    }

    public GKMasterCategoryGroup getGroup() {
        return group;
    }

    public void setGroup(GKMasterCategoryGroup group) {
        this.group = group;
    }


    /**
     * Duplicates are found with equals and skipped. Only a new item is appended, and it triggers
     * setFilterUpdated(true), which empties the stored results and marks more pages as available.
     */
    public void addFilter(GKMasterCategoryItem item) {
        int itemIndex = -1;
        for (GKMasterCategoryItem categoryItem : filters) {
            if (categoryItem.equals(item)) {
                itemIndex = filters.indexOf(item);
            }
        }

        if (!(itemIndex >= 0)) {
            filters.add(item);
            setFilterUpdated(true);
        }
    }

    public ArrayList<GKMasterCategoryItem> getFilters() {
        return filters;
    }

    @Override
    protected String getRequestBody() {

        // group must be set first, since its URL tag starts the string. With tag c, filters a and
        // b and the defaults, the result is
        // ?category=c&subcategory=a&subcategory=b&page_size=10&page_num=1, because page 0 is sent
        // as 1.
        StringBuilder builder = new StringBuilder();
        builder.append("?").append("category=").append(group.getUrlTag());

        for (GKMasterCategoryItem i : filters) {
            builder.append("&subcategory=").append(i.getTag());
        }

        builder.append("&page_size=").append(pageSize)

                .append("&page_num=").append(pageNumber == 0 ? 1 : pageNumber);

        return builder.toString();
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
        // The base call updates the paging fields before the stores are parsed.
        super.processResponse(timeStamp, httpCode, rawData);

        if (httpCode == 200) {
            setFilterUpdated(false);
            JSONObject responseBody = new JSONObject(rawData.toString());

            if (responseBody.has("code")) {
                switch (responseBody.getInt("code")) {
                    case 200:
                        // An empty page ends paging, and the listener is still called.
                        JSONArray merchantStoreBasicArr = responseBody.getJSONArray("data");
                        if (merchantStoreBasicArr.length() <= 0) {
                            hasNextPage = false;
                        }

                        // Each store is parsed and merged into the StoreManager; a JSONException
                        // in one store stops the loop and skips the listener call.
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
