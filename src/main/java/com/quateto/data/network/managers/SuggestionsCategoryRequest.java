/*
 * Fetches the category tree with a bodyless GET and turns it into search suggestions. The response
 * is a JSON array of groups, each with an optional subCategories array, and it is parsed later on
 * the Looper of the thread that called processResponse. Each group is saved through saveToDb, and
 * each of its items is attached to it and also added as a SERVICE_TYPE suggestion to the shared
 * SuggestionManager singleton. The listener then gets every suggestion the manager holds, not only
 * those from this response, so results from the merchant and service requests appear here too.
 */
package com.quateto.data.network.managers;

import android.content.Context;
import android.os.Handler;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKMasterCategoryGroup;
import com.quateto.data.objects.GKMasterCategoryItem;
import com.quateto.data.objects.SuggestionManager;
import com.quateto.data.objects.SuggestionObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsCategoryRequest extends BaseNetworkRequestManager {
    public static final String INTENT_FILTER = "com.suggestions.search.merchant.updated";
    /**
     * Process-wide singleton fetched in each constructor; the merchant and service requests add to
     * the same instance.
     */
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
        this.endPointName = "admin/category";
    }

    /**
     * Both constructors fix the method to GET and cache the suggestion manager; they differ only
     * in the listener passed to the base class.
     */
    public SuggestionsCategoryRequest(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        suggestionManager = SuggestionManager.getInstance();
    }

    public SuggestionsCategoryRequest(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        suggestionManager = SuggestionManager.getInstance();
    }

    @Override
    protected void processResponse(long timeStamp, int httpCode, final Object rawData) throws JSONException {
        // Parsing is deferred into this Runnable, so processResponse returns before any group is
        // stored and never throws the JSONException it declares; parse errors surface through the
        // catch below instead.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try{
                    if(httpCode == 200){

                        // String.valueOf turns a null rawData into the text null, which is not an
                        // array, so that case lands in the catch as INTERNAL_ERROR.
                        final JSONArray merchantCategoryGroupArr = new JSONArray(String.valueOf(rawData));

                        for(int i=0; i<merchantCategoryGroupArr.length(); i++){
                            JSONObject categoryGroup = merchantCategoryGroupArr.getJSONObject(i);
                            final GKMasterCategoryGroup group = new GKMasterCategoryGroup();
                            // The group id is required: a group without one throws, and groups
                            // handled before it stay saved with their items left in the suggestion
                            // manager, since nothing is rolled back.
                            group.setId(categoryGroup.getString("id"));
                            if(categoryGroup.has("name")){
                                group.setGroupName(categoryGroup.getString("name"));
                            }
                            if(categoryGroup.has("url_tag")){
                                group.setUrlTag(categoryGroup.getString("url_tag"));
                            }

                            // The group is saved before its sub-categories are read and attached
                            // below.
                            group.saveToDb();

                            // The instanceof test skips a subCategories value that is JSON null or
                            // an object, instead of letting getJSONArray throw.
                            if(categoryGroup.has("subCategories") && categoryGroup.get("subCategories") instanceof  JSONArray ) {
                                if(categoryGroup.getJSONArray("subCategories").length()>0){
                                    JSONArray subCategoryItems = categoryGroup.getJSONArray("subCategories");

                                    for(int j=0; j<subCategoryItems.length(); j++){
                                        JSONObject categoryItem = subCategoryItems.getJSONObject(j);
                                        final GKMasterCategoryItem masterCategoryItem = new GKMasterCategoryItem();
                                        if(categoryItem.has("name")){
                                            masterCategoryItem.setName(categoryItem.getString("name"));
                                        }
                                        if(categoryItem.has("id")){
                                            masterCategoryItem.setId(categoryItem.getString("id"));
                                        }
                                        if(categoryItem.has("url_tag")){
                                            masterCategoryItem.setTag(categoryItem.getString("url_tag"));
                                        }

                                        // An item's name, id and url_tag are each optional; the
                                        // item is linked to its group by the group id read above.
                                        masterCategoryItem.setGroupID(group.getId());
                                        group.addCategoryItem(masterCategoryItem);

                                        // Add to search Manager if item may be searched by user
                                        SuggestionObject suggestionObject = new SuggestionObject();
                                        // The suggestion mirrors the item: id to id, url_tag to
                                        // key, name to display text, so an item with url_tag
                                        // hair-cut and name Hair Cut becomes a suggestion keyed
                                        // hair-cut showing Hair Cut.
                                        suggestionObject.setId(masterCategoryItem.getId());
                                        suggestionObject.setKey(masterCategoryItem.getTag());
                                        suggestionObject.setText(masterCategoryItem.getName());
                                        suggestionObject.setSuggestionType(SuggestionObject.SuggestionType.SERVICE_TYPE);
                                        suggestionManager.addSuggestion(suggestionObject);
                                    }


                                }
                            }

                        }

                        // Both code arguments are 200 because this endpoint returns a bare array
                        // with no code field of its own.
                        if ( getDataListner() != null) {
                            getDataListner().onSuccessResponse(SuggestionsCategoryRequest.this.getClassName(), SuggestionsCategoryRequest.this.getUniqueRequestId(), httpCode,
                                    200, suggestionManager.getsuggestionList(SuggestionObject.SuggestionType.ALL), rawData);
                        }

                    }else {
                        // Any HTTP status other than 200 goes to the base class handler; this
                        // class makes no listener call for it.
                        processGenericHttpCodes(httpCode);
                    }
                }catch (JSONException j){
                    // A parse error is reported as INTERNAL_ERROR.
                    j.printStackTrace();
                    if ( getDataListner() != null) {
                        getDataListner().onErrorResponse(SuggestionsCategoryRequest.this.getClassName(), SuggestionsCategoryRequest.this.getUniqueRequestId(), INTERNAL_ERROR);
                    }
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so processResponse must run on a
        // thread that has one or this constructor throws; the Runnable then runs later on that
        // thread.
        Handler handler =  new Handler();
        handler.post(run);
    }
}
