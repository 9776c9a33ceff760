/*
 * Turns merchant-search replies into store objects in the StoreManager and tracks paging for the
 * searches built on it. Subclasses set the endpoint and request body, and their processResponse
 * calls this class's version first. That call reads the paging fields from a successful reply; the
 * subclass then parses the data array with parseStoreWithoutServices and notifies the listener.
 * Paging state is the page number, page size, total records and hasNextPage, and fetchNextPage
 * advances it before sending the next request. Setting the filter flag to true empties the stored
 * results and marks more pages as available, so a changed search starts from an empty store list.
 */
package com.quateto.data.network.managers;

import android.content.Context;
import android.util.Log;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GkOperatingHours;
import com.quateto.data.objects.GkStoreAddress;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defaults to GET requests with an empty endpoint, and getRequestBody returns null here, so a
 * subclass that needs parameters overrides it.
 */
public class BaseSearchManager extends BaseNetworkRequestManager {

    /**
     * Shared with subclasses, which also force it to false when a page comes back empty; callers
     * read it through hasNextPage().
     */
    protected boolean hasNextPage = false;
    /**
     * Taken from StoreManager.getInstance() in both constructors and again at the start of each
     * processResponse, so parsed stores go to the instance that call returns at that time.
     */
    protected StoreManager storeManager;
    /**
     * Total matching records as last reported by a paged response; it stays zero until then, and
     * fetchNextPage sends nothing while it is zero.
     */
    int totalNumberOfRecords = 0;
    /**
     * Page last reported or requested; 0 means no page yet, which PredefinedSearchManager sends as
     * page 1.
     */
    int pageNumber = 0;
    /**
     * Page size sent with the first request; the server's page_size replaces it after each paged
     * response.
     */
    int pageSize = 10;
    /**
     * Set when the search criteria change and cleared by every HTTP 200 reply.
     */
    private boolean filterUpdated = false;

    /**
     * Both constructors pick GET and fetch the StoreManager; a subclass that needs another method
     * sets it after calling super, as FreetextSearchManager does.
     */
    public BaseSearchManager(Context context) {
        super(context);
        setRequestMethod(HTTPRequestType.GET);
        storeManager = StoreManager.getInstance();
    }

    public BaseSearchManager(Context context, OnDataListener dataSetListner) {
        super(context, dataSetListner);
        setRequestMethod(HTTPRequestType.GET);
        storeManager = StoreManager.getInstance();
    }

    public boolean isFilterUpdated() {
        return filterUpdated;
    }

    /**
     * Passing true marks more pages as available and empties the StoreManager's stores, so results
     * from earlier criteria are not mixed in; passing false only clears the flag and keeps the
     * stores.
     */
    public void setFilterUpdated(boolean filterUpdated) {
        this.filterUpdated = filterUpdated;

        if (filterUpdated) {
            resetCounters();
            storeManager.clearStores();
        }
    }

    @Override
    protected String getRequestBody() {
        return null;
    }

    /**
     * Stores the runtime class, so log tags, listener callbacks and the free-text check in
     * processResponse see the subclass rather than this class.
     */
    @Override
    protected void setClassName() {
        aClass = getClass();
    }

    /**
     * Only marks more pages as available; the next paged response overwrites pageNumber, pageSize
     * and the total.
     */
    protected void resetCounters() {
        hasNextPage = true;
    }

    /**
     * Empty here; each subclass sets its own path.
     */
    @Override
    protected void setEndPoint() {
        endPointName = "";
    }

    /**
     * Updates paging state only and neither parses stores nor calls the listener. Subclasses
     * therefore call it first and handle the data array themselves afterwards.
     */
    @Override
    protected void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException {
        // Fetched again here, so the subclass code that runs after this call adds stores to the
        // current instance.
        storeManager = StoreManager.getInstance();

        if (httpCode == 200) {
            // Any successful reply marks the current criteria as served; passing false leaves the
            // stored results in place.
            setFilterUpdated(false);
            JSONObject responseBody = new JSONObject(rawData.toString());

            if (responseBody.has("code")) {
                switch (responseBody.getInt("code")) {
                    case 200:
                        // Free text search results are not paged
                        if (aClass.getSimpleName().equalsIgnoreCase(FreetextSearchManager.class.getSimpleName())) {
                            hasNextPage = false;
                        } else {
                            // The free-text check compares simple class names, so every other
                            // subclass reads these three paging fields. getInt throws
                            // JSONException if one is missing, and that exception leaves this
                            // method.
                            totalNumberOfRecords = responseBody.getInt("total_num_records");
                            pageSize = responseBody.getInt("page_size");
                            pageNumber = responseBody.getInt("page_num");
                            // More pages remain while the records covered so far are fewer than
                            // the total. With page size 10 and 25 records, page 2 gives 20 < 25,
                            // which is true; page 3 gives 30 < 25, which is false.
                            hasNextPage = pageNumber * pageSize < totalNumberOfRecords;
                            JSONArray merchantStoreBasicArr = responseBody.getJSONArray("data");
                            // An empty data array ends paging even when the counts say more
                            // records exist.
                            if (merchantStoreBasicArr.length() <= 0) {
                                hasNextPage = false;
                                break;
                            }
                        }
                        break;
                }
            }
        } else {
            // Non-200 HTTP codes go to the shared handler, and this method does not call the
            // listener for them.
            processGenericHttpCodes(httpCode);
        }


    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /**
     * Builds one store from a search result. setBasicStoreDetails creates the object, so it must
     * run first, and each later step fills one part of it. A JSONException from any step outside
     * the per-day hours leaves this method. In the subclasses it then leaves processResponse, so
     * the loop over the remaining stores ends too.
     */
    protected GkStoreObject parseStoreWithoutServices(JSONObject store) throws JSONException {

        //set Basic Store Details
        GkStoreObject dbStore = setBasicStoreDetails(store);

        //set Store Address
        dbStore = setStoreAddress(dbStore, store);

        //setOperating Hours
        dbStore = addOperatingHrsInfo(dbStore, store);

        //add Store Photos
        dbStore = addStorePhotos(dbStore, store);

        //add Service Category
        dbStore = addServiceCatergory(dbStore, store);

        return dbStore;
    }

    /**
     * _id is required because getString throws when it is missing; url_tag_lower, name and
     * description are copied only when present. A merchant_team object without team_info also
     * throws.
     */
    protected GkStoreObject setBasicStoreDetails(JSONObject store) throws JSONException {

        GkStoreObject dbStore = new GkStoreObject();
        dbStore.setId(store.getString("_id"));
        if (store.has("merchant_team")) {
            if (store.getJSONObject("merchant_team").getString("team_info") != null)
                dbStore.setMerchantTeamId(store.getJSONObject("merchant_team").getString("team_info"));
        }
        if (store.has("url_tag_lower")) {
            dbStore.setUrlTag(store.getString("url_tag_lower"));
        }
        if (store.has("name")) {
            dbStore.setStoreName(store.getString("name"));
        }
        if (store.has("description")) {
            dbStore.setStoreDesc(store.getString("description"));
        }
        return dbStore;
    }

    /**
     * Always attaches an address, even an empty one. geo_point is read as [latitude, longitude],
     * and an empty array leaves both unset.
     */
    protected GkStoreObject setStoreAddress(GkStoreObject dbStore, JSONObject store) throws JSONException {
        GkStoreAddress storeAddress = new GkStoreAddress();

        if (store.has("geo_point")) {
            if (store.getJSONArray("geo_point").length() > 0) {
                storeAddress.setLatitude(store.getJSONArray("geo_point").getDouble(0));
                storeAddress.setLongitude(store.getJSONArray("geo_point").getDouble(1));
            }
        }
        // Each address field is optional and copied only when its key exists; the pin code is
        // looked up under the key pinCode.
        if (store.has("address")) {
            JSONObject address = store.getJSONObject("address");
            if (address.has("area")) {
                storeAddress.setArea(address.getString("area"));
            }
            if (address.has("country")) {
                storeAddress.setCountry(address.getString("country"));
            }
            if (address.has("street_name")) {
                storeAddress.setStreetName(address.getString("street_name"));
            }
            if (address.has("unit_number")) {
                storeAddress.setUnitNumber(address.getString("unit_number"));
            }
            if (address.has("region")) {
                storeAddress.setRegion(address.getString("region"));
            }
            if (address.has("pinCode")) {
                storeAddress.setPinCode(address.getString("pinCode"));
            }
        }
        // The link is set in both directions, so the address and its store refer to each other.
        storeAddress.setStore(dbStore);
        dbStore.setStoreAddress(storeAddress);

        return dbStore;
    }

    /**
     * Without an operating_hours object the store gets no hours entries. With one, eight identical
     * blocks handle the keys mon, tue, wed, thur, fri, sat, sund and public_holiday. Each block
     * adds an entry unless it throws: a missing key or a missing is_open means closed, and opening
     * and closing hours are read only for open days.
     */
    protected GkStoreObject addOperatingHrsInfo(GkStoreObject dbStore, JSONObject store) throws JSONException {

        if (store.has("operating_hours")) {

            JSONObject operatingHrsInfo = store.getJSONObject("operating_hours");


            // Each day has its own try block. A JSONException, such as a day value that is not an
            // object or hours that are not numbers, drops only that day's entry, and parsing moves
            // on to the next day.
            try {
                String dayname = "mon";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Monday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        // optBoolean gives false for any value it cannot read as true, so such a
                        // day counts as closed.
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    // Hours are read only for open days, so a closed day keeps the values
                    // GkOperatingHours was constructed with.
                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                // The entry is added only after the whole day has parsed, so a failure above
                // leaves no half-filled entry on the store.
                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                String dayname = "tue";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Tuesday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {
            }

            try {
                String dayname = "wed";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Wednesday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                String dayname = "thur";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Thursday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                String dayname = "fri";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Friday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                String dayname = "sat";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Saturday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                // The Sunday key is sund and the Thursday key above is thur; response keys must
                // match these spellings exactly or the day is stored as closed.
                String dayname = "sund";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Sunday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);

                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

            try {
                // Stored as an eighth entry with Day.Public_Holiday and parsed by the same rules
                // as the weekdays.
                String dayname = "public_holiday";
                GkOperatingHours operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Public_Holiday);
                operatingHoursItem.setStore(dbStore);

                if (operatingHrsInfo.has(dayname)) {
                    JSONObject dayItem = operatingHrsInfo.getJSONObject(dayname);
                    if (dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    } else {
                        operatingHoursItem.setIsOpen(false);
                    }

                    if (operatingHoursItem.isOpen()) {

                        if (dayItem.has("hrs_open")) {

                            if (dayItem.get("hrs_open") != null) {
                                operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));
                            }
                        }

                        if (dayItem.has("hrs_close")) {
                            if (dayItem.get("hrs_close") != null) {
                                operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                            }
                        }
                    }
                } else {
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            } catch (JSONException e) {

            }

        }

        return dbStore;
    }

    /**
     * Photos are read only when photos is a JSON array; any other type, or a missing key, adds
     * nothing.
     */
    protected GkStoreObject addStorePhotos(GkStoreObject dbStore, JSONObject store) throws JSONException {

        if (store.has("photos") && store.get("photos") instanceof JSONArray) {
            if (store.getJSONArray("photos").length() > 0) {
                for (int index = 0; index < store.getJSONArray("photos").length(); index++) {
                    dbStore.addPhotos(store.getJSONArray("photos").getString(index));
                }
            }
        }

        return dbStore;
    }

    /**
     * Adds the category of each service entry that has one. A services value that is not an array
     * is ignored. An element that is not an object throws JSONException, which ends the parse of
     * the whole store.
     */
    protected GkStoreObject addServiceCatergory(GkStoreObject dbStore, JSONObject store) throws JSONException {

        if (store.has("services") && store.get("services") instanceof JSONArray) {
            if (store.getJSONArray("services").length() > 0) {
                for (int index = 0; index < store.getJSONArray("services").length(); index++) {

                    JSONObject item = store.getJSONArray("services").getJSONObject(index);

                    if (item.has("category")) {
                        if (item.getString("category") != null) {
                            dbStore.addStoreServiceCategory(item.getString("category"));
                        }
                    }
                }
            }
        }

        return dbStore;
    }

    protected GkStoreObject addExpertReviews(GkStoreObject dbStore, JSONObject store) throws JSONException {

        if (store.has("blog_url") && store.get("blog_url") instanceof JSONArray) {
            if (store.getJSONArray("blog_url").length() > 0) {
                for (int index = 0; index < store.getJSONArray("services").length(); index++) {

                    JSONObject item = store.getJSONArray("services").getJSONObject(index);

                    if (item.has("category")) {
                        if (item.getString("category") != null) {
                            dbStore.addStoreServiceCategory(item.getString("category"));
                        }
                    }
                }
            }
        }

        return dbStore;
    }

    /**
     * Set from total_num_records on paged responses, and set to zero when a free-text search
     * returns no stores.
     */
    public int getTotalNumberOfRecords() {
        return totalNumberOfRecords;
    }

    /**
     * Requests the next page only while a total is known and the pages so far cover fewer records
     * than that. pageNumber is advanced before sendRequest, so a request body built from it sees
     * the new page. Example: total 25 and page size 10, after page 2, gives 20 < 25, so page 3 is
     * requested; after page 3, 30 < 25 fails and nothing is sent.
     */
    public void fetchNextPage() {

        if (totalNumberOfRecords > 0) {
            if (pageSize * pageNumber < totalNumberOfRecords) {
                pageNumber += 1;
                sendRequest();
                Log.d(aClass.getSimpleName(), "Fetching Next Page");
            }
        }

    }
}
