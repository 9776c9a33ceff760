/*
 * Fetches one store's profile with a GET request and turns the JSON reply into a GkStoreObject
 * with its child objects. processResponse checks the HTTP code and the body's own "code", then
 * parseStoreDetails fills the object in a fixed order: basic details, address, operating hours,
 * photos, then service groups with their services and promotions. The parsed store goes into the
 * StoreManager singleton, and the listener gets that manager together with the raw reply. Child
 * objects get back-references to the store or their parent, so the result is a linked graph rather
 * than a flat record.
 */
package com.quateto.data.network.managers;

import android.content.Context;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.objects.GKAdditionalServicePromo;
import com.quateto.data.objects.GKMasterService;
import com.quateto.data.objects.GKServicePromotion;
import com.quateto.data.objects.GKStoreServiceGroup;
import com.quateto.data.objects.GKStoreServices;
import com.quateto.data.objects.GkOperatingHours;
import com.quateto.data.objects.GkStoreAddress;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProfileRequestManager extends BaseNetworkRequestManager {

    /**
     * Returned as the request body by getRequestBody, so it stays null until setStoreId is called.
     */
    String storeId;
    /**
     * Shared StoreManager singleton. Each successful parse is written here, and the same instance
     * is passed to the listener on success.
     */
    StoreManager storeManager;

    /**
     * Builds a GET request with no listener. processResponse checks dataListner for null before
     * each callback, so a reply can still be parsed and stored without anyone being notified.
     */
    public StoreProfileRequestManager(Context context){
        super(context);

        this.setRequestMethod(HTTPRequestType.GET);
        storeManager = StoreManager.getInstance();

    }

    /**
     * Same setup as the other constructor, but with a listener that receives the success and error
     * callbacks from processResponse.
     */
    public StoreProfileRequestManager(Context context, OnDataListener dataSetListener) {
        super(context, dataSetListener);

        this.setRequestMethod(HTTPRequestType.GET);
        storeManager = StoreManager.getInstance();
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @Override
    protected String getRequestBody() {
        // The store id is the whole body; no JSON wrapping is applied here.
        return storeId;
    }

    @Override
    protected void setClassName() {
        // The runtime class is passed as the first argument of every listener callback, so a
        // listener shared by several requests can tell which one answered.
        aClass = this.getClass();
    }

    @Override
    protected void setEndPoint() {
        this.endPointName = "user/merchant/singapore/";
    }

    @Override
    protected void processResponse(long uniqueId, int code, Object data) throws JSONException {

        // The body is only parsed for HTTP 200. Every other HTTP status goes to
        // processGenericHttpCodes without looking at the payload.
        if(code == 200){
            // data is converted with toString, so it may be any object whose string form is JSON.
            // A body that is not a JSON object throws JSONException out of this method.
            JSONObject jdata = new JSONObject(data.toString());

            if(jdata.has("code")){

                // Only a body "code" of 200 stores the store. Any other value is passed to the
                // listener as the error code; a body with no "code" key reports INTERNAL_ERROR.
                switch (jdata.getInt("code")){
                    case 200:
                        // "data" is required here. If it is missing, getJSONObject throws, nothing
                        // is stored and no callback runs. The same happens for any uncaught
                        // JSONException inside parseStoreDetails.
                        JSONObject store = jdata.getJSONObject("data");
                        // The store is added before the listener runs, so the StoreManager passed
                        // in the callback already holds the new or updated store.
                        storeManager.addOrUpdateStore(parseStoreDetails(store));
                        if(dataListner != null){
                            // Passes both codes: first the body's "code" (always 200 here), then
                            // the HTTP code, followed by the manager and the unparsed reply.
                            dataListner.onSuccessResponse(aClass, getUniqueRequestId(), jdata.getInt("code"),code, storeManager, data);
                        }
                        break;
                    default:
                        if(dataListner != null){
                            dataListner.onErrorResponse(aClass, getUniqueRequestId(), jdata.getInt("code"));
                        }
                        break;
                }

            }else {
                // A 200 reply without a "code" key is handled the same way as an HTTP failure.
                processGenericHttpCodes(code);
            }
        }else {
            /**
             * handle error conditions
             *
             */
            processGenericHttpCodes(code);
        }

    }

    /**
     * Each step returns the same GkStoreObject it was given, so the order only decides which
     * exception stops the parse first. A JSONException in any step except the per-day hour blocks
     * aborts the whole store.
     */
    private GkStoreObject parseStoreDetails(JSONObject store) throws JSONException {

        GkStoreObject dbStore = setBasicStoreDetails(store);

        dbStore = setStoreAddress(dbStore,store);

        // parse operating hrs
        dbStore = addOperatingHrsInfo(dbStore,store);

        dbStore = addStorePhotos(dbStore,store);

        dbStore = parseStoreServices(dbStore,store);

        return dbStore;

    }

    /**
     * Creates the GkStoreObject. "_id" is required: getString throws if it is missing, while the
     * remaining fields are optional and copied only when present.
     */
    protected GkStoreObject setBasicStoreDetails(JSONObject store) throws JSONException{
        GkStoreObject dbStore = new GkStoreObject();
        dbStore.setId(store.getString("_id"));
        // If "merchant_team" is present it must be an object with a "team_info" key. Otherwise
        // getJSONObject or getString throws instead of the field being skipped.
        if(store.has("merchant_team")
                && store.getJSONObject("merchant_team").getString("team_info") != null)

            dbStore.setMerchantTeamId(store.getJSONObject("merchant_team").getString("team_info"));

        if(store.has("url_tag_lower"))
            dbStore.setUrlTag(store.getString("url_tag_lower"));

        if(store.has("name"))
            dbStore.setStoreName(store.getString("name"));

        if(store.has("business_info"))
            dbStore.setStoreDesc(store.getString("business_info"));

        return dbStore;

    }

    /**
     * Always creates an address and links it to the store in both directions, even when the reply
     * has neither "geo_point" nor "address". In that case the address is empty.
     */
    protected GkStoreObject setStoreAddress(GkStoreObject dbStore, JSONObject store) throws JSONException{
        GkStoreAddress storeAddress = new GkStoreAddress();

        // Index 0 is read as latitude and index 1 as longitude. For example, [1.29, 103.85] gives
        // latitude 1.29 and longitude 103.85. Only a non-empty array is read.
        if(store.has("geo_point") && store.getJSONArray("geo_point").length() > 0) {
            storeAddress.setLatitude(store.getJSONArray("geo_point").getDouble(0));
            storeAddress.setLongitude(store.getJSONArray("geo_point").getDouble(1));
        }

        if(store.has("address")){
            JSONObject address = store.getJSONObject("address");

            if(address.has("area"))
                storeAddress.setArea(address.getString("area"));

            if(address.has("country"))
                storeAddress.setCountry(address.getString("country"));

            if(address.has("street_name"))
                storeAddress.setStreetName(address.getString("street_name"));

            if(address.has("unit_number"))
                storeAddress.setUnitNumber(address.getString("unit_number"));

            if(address.has("region"))
                storeAddress.setRegion(address.getString("region"));

            if(address.has("pinCode"))
                storeAddress.setPinCode(address.getString("pinCode"));

        }

        // Sets both sides of the link so that the address can reach its store and the store its
        // address.
        storeAddress.setStore(dbStore);
        dbStore.setStoreAddress(storeAddress);
        return dbStore;

    }

    /**
     * Adds up to eight GkOperatingHours entries, in order: Monday to Sunday, then public holidays.
     * If "operating_hours" is absent, no entries are added at all, not even closed ones.
     */
    protected GkStoreObject addOperatingHrsInfo(GkStoreObject dbStore, JSONObject store) throws JSONException{

        if(store.has("operating_hours")) {
            JSONObject opertingHrsInfo = store.getJSONObject("operating_hours");


            // Each day has its own try block and the same steps, and only the key and the Day
            // value change. A JSONException inside one block drops that day's entry only, and the
            // following days are still parsed.
            String dayname = "mon";
            GkOperatingHours operatingHoursItem;
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Monday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        // optBoolean returns false when the value can't be read as a boolean, so a
                        // malformed flag marks the day closed instead of throwing.
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    // Hours are read only for open days. A closed day keeps whatever opening and
                    // closing values GkOperatingHours starts with, even if the reply contains
                    // them.
                    if(operatingHoursItem.isOpen()) {
                        // has() is true for a JSON null value as well. getLong then throws on it,
                        // and the catch below drops the whole day even though is_open was true.
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }

                // The entry is added only after every read for the day has succeeded. A day key
                // that is missing still yields an entry, marked closed.
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Tuesday Operating Hours parsing
            dayname = "tue";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Tuesday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Wednesday operating hrs parsing
            dayname = "wed";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Wednesday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Thursday operating hrs parsing
            dayname = "thur";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Thursday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }

                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Friday operating hrs parsing
            dayname = "fri";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Friday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Saturday operating hrs parsing
            dayname = "sat";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Saturday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            //Sunday operating hrs parsing
            dayname = "sund";
            try {
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Sunday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }

            // Public Holidays
            try {
                // Public holidays use the same reading rules as the weekdays and are added last,
                // after Sunday.
                dayname = "public_holiday";
                operatingHoursItem = new GkOperatingHours();
                operatingHoursItem.setDay(GkOperatingHours.Day.Public_Holiday);
                operatingHoursItem.setStore(dbStore);

                if(opertingHrsInfo.has(dayname)){
                    JSONObject dayItem = opertingHrsInfo.getJSONObject(dayname);
                    if(dayItem.has("is_open")) {
                        operatingHoursItem.setIsOpen(dayItem.optBoolean("is_open"));
                    }else{
                        operatingHoursItem.setIsOpen(false);
                    }

                    if(operatingHoursItem.isOpen()) {
                        if(dayItem.has("hrs_open") && dayItem.get("hrs_open") != null) {
                            operatingHoursItem.setOpeningHrs(dayItem.getLong("hrs_open"));

                        }
                        if(dayItem.has("hrs_close") && dayItem.get("hrs_close") != null) {
                            operatingHoursItem.setClosingHrs(dayItem.getLong("hrs_close"));
                        }
                    }

                }else{
                    operatingHoursItem.setIsOpen(false);
                }
                dbStore.addOperatingHours(operatingHoursItem);
            }catch (JSONException je){

            }
        }

        return dbStore;
    }

    /**
     * Runs only when "photos" is an array. Each element is read with getString and added in array
     * order; an empty array or any other type adds nothing.
     */
    protected GkStoreObject addStorePhotos(GkStoreObject dbStore, JSONObject store) throws JSONException{

        if(store.has("photos") && store.get("photos") instanceof JSONArray){
            if( store.getJSONArray("photos").length()>0) {
                for (int j = 0; j < store.getJSONArray("photos").length(); j++) {
                    dbStore.addPhotos(store.getJSONArray("photos").getString(j));
                }
            }
        }

        return dbStore;
    }

    /**
     * Collects only the "category" string of each "services" element, without building service
     * groups. addServiceGroupsToStore adds categories the same way while building groups.
     */
    protected GkStoreObject addServiceCatergory(GkStoreObject dbStore, JSONObject store) throws JSONException{

        if(store.has("services") && store.get("services") instanceof JSONArray){
            if( store.getJSONArray("services").length()>0) {
                for (int j = 0; j < store.getJSONArray("services").length(); j++) {
                    JSONObject item = store.getJSONArray("services").getJSONObject(j);

                    if(item.has("category") && item.getString("category") != null){
                        dbStore.addStoreServiceCategory(item.getString("category"));
                    }
                }
            }
        }

        return dbStore;
    }


    /**
     * Each element of "services" becomes one service group, in array order. An element that is not
     * a JSON object makes getJSONObject throw, which aborts the whole store parse.
     */
    protected GkStoreObject parseStoreServices(GkStoreObject store, JSONObject storeJsonObj) throws JSONException {

        if(storeJsonObj.has("services") && storeJsonObj.get("services") instanceof JSONArray){
            if( storeJsonObj.getJSONArray("services").length()>0) {
                for (int j = 0; j < storeJsonObj.getJSONArray("services").length(); j++) {
                    // The same store object is returned each time; the reassignment does not
                    // change which object the later groups are added to.
                    store =  addServiceGroupsToStore(store,storeJsonObj.getJSONArray("services").getJSONObject(j));
                }
            }
        }

        return store;
    }

    private GkStoreObject addServiceGroupsToStore(GkStoreObject store, JSONObject serviceCategory) throws JSONException {

        GKStoreServiceGroup serviceGroup = new GKStoreServiceGroup();

        // A category without "_id" is skipped entirely: no group is created and its category name
        // is not added to the store.
        if (serviceCategory.has("_id")) {

            serviceGroup.setServiceGroupId(serviceCategory.getString("_id"));

            if(serviceCategory.has("category")){
                serviceGroup.setGroupName(serviceCategory.getString("category"));
                // The category name is stored twice: as the group's name and in the store's own
                // category list. Duplicate names across groups are passed on as they are.
                store.addStoreServiceCategory(serviceCategory.getString("category"));
            }

            if(serviceCategory.has("master_service_group_id"))
                serviceGroup.setMasterGroupId(serviceCategory.getString("master_service_group_id"));

            // Despite the setter's name, it receives the whole store object, so the group points
            // back to the store itself.
            serviceGroup.setStoreId(store);
            if(serviceCategory.has("offered_service")
                    && serviceCategory.get("offered_service") instanceof JSONArray
                    && serviceCategory.getJSONArray("offered_service").length() > 0){

                for (int k=0; k<serviceCategory.getJSONArray("offered_service").length();k++) {
                    // Each offered service is parsed with references to both the store and this
                    // group, then added to the group in array order.
                    serviceGroup.addStoreServices(parseStoreService(store, serviceGroup, serviceCategory.getJSONArray("offered_service").getJSONObject(k)));

                }

            }

            // The group is added to the store only after all its services have parsed; a
            // JSONException in any service leaves the group out and aborts the parse.
            store.addServiceGroups(serviceGroup);
        }

        return store;

    }

    /**
     * Builds one service linked to its group and store. Every field except the master service and
     * offers is copied only when its key exists, so missing keys leave the defaults of
     * GKStoreServices.
     */
    private GKStoreServices parseStoreService(GkStoreObject dbObject, GKStoreServiceGroup serviceGroup, JSONObject offeredService) throws JSONException {

        GKStoreServices service = new GKStoreServices();
        service.setServiceGroup(serviceGroup);

        // Other Details
        service.setStore(dbObject);

        // A master service is created only when "master_service_id" is present. Without it,
        // getMasterService stays unset, and the promotions built below take that unset value as
        // their primary service.
        if(offeredService.has("master_service_id")) {
            // Fields for Primary Service
            GKMasterService masterService = new GKMasterService();
            masterService.setMasterServiceId(offeredService.getString("master_service_id"));

            if (offeredService.has("sub_category"))
                masterService.setName(offeredService.getString("sub_category"));

            // Copied from the master service, so if "sub_category" is absent this is whatever
            // getName returns for an unnamed GKMasterService.
            service.setSubCategoryName(masterService.getName());
            service.setMasterService(masterService);
        }

        if(offeredService.has("_id"))
            service.setStoreServiceId(offeredService.getString("_id"));

        if(offeredService.has("sub_category_id"))
            service.setSubCategoryId(offeredService.getString("sub_category_id"));

        if(offeredService.has("name"))service.setServiceName(offeredService.getString("name"));

        // getLong coerces a numeric price to a whole number, so a fractional value such as 12.5 is
        // stored as 12.
        if(offeredService.has("price"))service.setPrice(offeredService.getLong("price"));

        if(offeredService.has("duration"))
            service.setServiceDuration(offeredService.getInt("duration"));

        if(offeredService.has("currency"))
            service.setCurrency(offeredService.getString("currency"));

        if(offeredService.has("is_recommended"))
            service.setIsRecommended(offeredService.getBoolean("is_recommended"));

        // Offers are parsed only when they form a non-empty array. Each is built after the
        // service's own fields are set, so a promotion can read the master service from it.
        if(offeredService.has("offers")
                && offeredService.get("offers") instanceof JSONArray
                && offeredService.getJSONArray("offers").length() > 0){

            for (int k = 0; k<offeredService.getJSONArray("offers").length();k++){
                service.addPromotionForService(parseServiceOffers(dbObject, service,offeredService.getJSONArray("offers").getJSONObject(k)));
            }
        }
        return service;

    }

    /**
     * Method used for parsing and adding service promotion to list of offers
     * @param serviceOffer
     * @throws JSONException
     */

    private GKServicePromotion parseServiceOffers(GkStoreObject storeObject, GKStoreServices service, JSONObject serviceOffer) throws JSONException {
        // Creates a promotion linked to its service and to that service's master service; offer
        // fields are copied only when present.
        GKServicePromotion promotion = new GKServicePromotion();
        promotion.setStoreService(service);
        promotion.setPrimaryService(service.getMasterService());

        if(serviceOffer.has("offer_id"))promotion.setOfferId(serviceOffer.getString("offer_id"));

        if(serviceOffer.has("description"))promotion.setPromoDescription(serviceOffer.getString("description"));

        if(serviceOffer.has("title"))promotion.setPromotionTitle(serviceOffer.getString("title"));

        // Only the exact value "time" sets TIME_BASED. Any other offer_type, or none, leaves the
        // type as GKServicePromotion sets it.
        if(serviceOffer.has("offer_type") && serviceOffer.getString("offer_type").equals("time"))promotion.setPromotionType(GKServicePromotion.PromotionType.TIME_BASED);

        if(serviceOffer.has("discount_percentage"))promotion.setDiscountPercentage(serviceOffer.getInt("discount_percentage"));

        // Adding additional services
        if(serviceOffer.has("additional_services") && serviceOffer.get("additional_services") instanceof JSONArray && serviceOffer.getJSONArray("additional_services").length() > 0){
            // Must run after offer_id is read above, because each additional promo copies the
            // offer id from this promotion.
            promotion = parseAdditionalServicePromo(promotion, serviceOffer.getJSONArray("additional_services"));
        }

        return promotion;
    }

    /**
     * Turns each element of the array into a GKAdditionalServicePromo on the given promotion and
     * returns that same promotion. An empty array adds nothing.
     */
    public GKServicePromotion parseAdditionalServicePromo(GKServicePromotion promotion, JSONArray additionalServices) throws JSONException {
        for (int i = 0; i< additionalServices.length(); i++){
            JSONObject additionalPromo = additionalServices.getJSONObject(i);
            GKAdditionalServicePromo promo = new GKAdditionalServicePromo();

            // Unlike most fields in this class, "service_id" and "discount_percentage" are
            // required. If either is missing, getString or getInt throws and the whole store parse
            // stops.
            promo.setMasterService(additionalPromo.getString("service_id"));
            promo.setDiscountPercentage(additionalPromo.getInt("discount_percentage"));
            // Ties each additional promo to its parent offer through the offer id. If "offer_id"
            // was absent, this copies whatever the promotion holds without one.
            promo.setPromoId(promotion.getOfferId());
            promotion.addAditionalServicePromos(promo);
        }

        return promotion;
    }

    protected GkStoreObject addExpertReviews(GkStoreObject dbStore, JSONObject store) throws JSONException{

        if(store.has("blog_url") && store.get("blog_url") instanceof JSONArray){
            if( store.getJSONArray("blog_url").length()>0) {
                for (int j = 0; j < store.getJSONArray("services").length(); j++) {
                    JSONObject item = store.getJSONArray("services").getJSONObject(j);

                    if(item.has("category") && item.getString("category") != null){
                        dbStore.addStoreServiceCategory(item.getString("category"));
                    }
                }
            }
        }

        return dbStore;
    }
}
