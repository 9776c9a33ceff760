/*
 * Models one service a store offers and maps it to a row of the store_service_item table keyed by
 * its id, with promotions linked through the store_promo table and a master service stored on its
 * own. populateFromDb fills the fields from that row, rebuilds the promotion list from store_promo
 * and then loads the master service. saveToDb saves through the base class first, then each held
 * promotion and the master service. removeFromDb deletes the linked promotions before the row
 * itself. Every query uses the inherited db with the table and columns that setTable and
 * setColumns assign.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A service offered by a store
 */
public class GKStoreServices extends GKDbObject {

    /**
     * Value that insertRecord and updateRecord write to the master_service_id column;
     * populateFromDb and setMasterService both fill it with the master service id.
     */
    public String getSubCategoryMasterId() {
        return subCategoryMasterId;
    }

    /**
     * Kept apart from masterServiceId, but the master_service_id column is written from this
     * field, not from masterServiceId.
     */
    private String subCategoryMasterId;

    /**
     * Row key in the id column; also the key for store_promo lookups, for promotion matching and
     * for equals.
     */
    private String storeServiceId;
    /**
     * Id of the owning store, stored in store_id.
     */
    private String store;
    /**
     * The group to which this service belongs
     */
    private String serviceGroup;
    /**
     * Id of the subcategory to which the service belongs
     */
    private String subCategoryId;
    /*
    * Name of the subcategory to which the service belongs
    * */
    private String subCategoryName;
    /**
     * The service name
     */
    private String serviceName;
    /**
     * A description of what this service is or does
     */
    private String serviceDescription;
    /**
     * Cost of the service
     */
    private float price;
    /**
     * The currency of the price number
     */
    private String currency;
    /**
     * How long the service takes
     */
    private int serviceDuration;
    /**
     * True if the service is recommended, false otherwise.
     */
    private boolean isRecommended;
    /**
     * The id of the master service that this service implements.
     */
    private String masterServiceId;
    /**
     * The master service that this service implements.
     */
    private GKMasterService masterService;
    /**
     * Starts as an empty list; addPromotionForService still recreates it if it has become null.
     */
    private List<GKServicePromotion> servicePromotions = new ArrayList<>();

    /**
     * Adds a promotion to the list of those available to this store service
     *
     * @param promotion the service promotion to be added
     */
    public void addPromotionForService(GKServicePromotion promotion) {
        // Finds where a promotion equal to the new one is already held; if several are equal the
        // last one found wins, and -1 means none.
        int promoIndex = -1;
        if (servicePromotions == null) {
            servicePromotions = new ArrayList<>();
        }
        for (GKServicePromotion servicePromotion : servicePromotions) {
            if (servicePromotion.equals(promotion)) {
                promoIndex = servicePromotions.indexOf(servicePromotion);
            }
        }
        // A promotion for a different store service is ignored without any signal, and one whose
        // getStoreService() returns null throws NullPointerException here.
        if (promotion.getStoreService().equals(getStoreServiceId())) {

            // Replacing keeps the list order: with [A, B] and a new promotion equal to B, index 1
            // is found, B's stored record is removed, and the new one takes index 1, giving [A,
            // new].
            if (promoIndex >= 0) {
                servicePromotions.get(promoIndex).removeFromDb();
                servicePromotions.remove(promoIndex);
                servicePromotions.add(promoIndex, promotion);
            } else {
                servicePromotions.add(promotion);
            }
        }
    }

    public void setSubCategoryMasterId(String subCategoryMasterId) {
        this.subCategoryMasterId = subCategoryMasterId;
    }

    public String getServiceGroup() {
        return serviceGroup;
    }

    /**
     * When setting a new service group, the id of the new group
     * should be passed
     *
     * @param serviceGroupId the id of the service group
     */
    public void setServiceGroup(String serviceGroupId) {
        this.serviceGroup = serviceGroupId;
    }

    /**
     * The service group that this service belongs to
     *
     * @param serviceGroup the service group to use
     */
    public void setServiceGroup(GKStoreServiceGroup serviceGroup) {
        this.serviceGroup = serviceGroup.getServiceGroupId();
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    /**
     * The id of the subCategory this service belongs to
     * @param subCategoryId the id of the sub category to use
     */
    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(int serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public String getMasterServiceId() {
        return masterServiceId;
    }

    /**
     * Sets the master service that describes this service, along with its id
     *
     * @param masterService the master service that describes this service
     */
    public void setMasterServiceId(GKMasterService masterService) {
        // Unlike the String overload, this also keeps the object itself, so saveToDb will save it.
        this.masterServiceId = masterService.getMasterServiceId();
        this.masterService = masterService;
    }

    public void setMasterServiceId(String masterServiceId) {
        this.masterServiceId = masterServiceId;
    }

    /**
     * Sets the master service that describes this service, along with its id
     * and the subcategory master id
     *
     * @param masterService the master service that describes this service
     */
    public void setMasterService(GKMasterService masterService) {
        // Also copies the master service id into subCategoryMasterId, which is the value
        // insertRecord and updateRecord write to master_service_id.
        this.masterService = masterService;
        this.setMasterServiceId(masterService.getMasterServiceId());
        this.setSubCategoryMasterId(masterService.getMasterServiceId());
    }

    public GKMasterService getMasterService() {
        return masterService;
    }

    public String getStoreServiceId() {
        return storeServiceId;
    }

    public void setStoreServiceId(String storeServiceId) {
        this.storeServiceId = storeServiceId;
    }

    public String getStore() {
        return store;
    }

    public void setStore(GkStoreObject store) {
        this.store = store.getId();
    }

    public void setStore(String store) {
        this.store = store;
    }

    @Override
    public void populateFromDb() {
        // Selects by id; each matching row overwrites the fields, so the last row wins, and with
        // no row the fields keep their current values.
        Cursor c = db.query(table, columns, this.getIdentifierKeys(), this.getDBIdentifierValues(), null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            this.setServiceGroup(c.getString(c.getColumnIndex("service_group_id")));
            this.setStoreServiceId(c.getString(c.getColumnIndex("id")));
            this.setStore(c.getString(c.getColumnIndex("store_id")));
            this.setSubCategoryName(c.getString(c.getColumnIndex("subcategory_name")));
            this.setSubCategoryId(c.getString(c.getColumnIndex("subcategory_id")));
            // The one master_service_id column feeds both subCategoryMasterId and masterServiceId.
            this.setSubCategoryMasterId(c.getString(c.getColumnIndex("master_service_id")));
            this.setServiceName(c.getString(c.getColumnIndex("name")));
            this.setServiceDescription(c.getString(c.getColumnIndex("description")));
            this.setPrice(c.getFloat(c.getColumnIndex("price")));
            this.setCurrency(c.getString(c.getColumnIndex("currency")));
            this.setMasterServiceId(c.getString(c.getColumnIndex("master_service_id")));
            this.setServiceDuration(c.getInt(c.getColumnIndex("duration")));

            super.populateFromDb();
            c.moveToNext();
        }
        c.close();
        // Only promotion ids are read from store_promo; each promotion fills itself later through
        // its own populateFromDb.
        c = db.query("store_promo", new String[]{"promo_id"}, "store_service_id=?", new String[]{this.getStoreServiceId()}, null, null, null);
        c.moveToFirst();
        ArrayList<GKServicePromotion> promoList = new ArrayList<>();
        while (!c.isAfterLast()) {
            GKServicePromotion promo = new GKServicePromotion();
            promo.setOfferId(c.getString(c.getColumnIndex("promo_id")));
            promoList.add(promo);
            c.moveToNext();
        }
        c.close();
        // Clearing first makes the list follow the database; each promotion goes through
        // addPromotionForService, so only those whose store service equals this id are kept, and
        // an equal later one replaces an earlier one and calls removeFromDb on it.
        servicePromotions.clear();
        for (GKServicePromotion promo : promoList) {
            promo.populateFromDb();
            addPromotionForService(promo);
        }
        // The master service is reloaded even when masterServiceId is null, then setMasterService
        // resets both ids from the loaded object.
        GKMasterService masterService = new GKMasterService();
        masterService.setMasterServiceId(getMasterServiceId());
        masterService.populateFromDb();
        this.setMasterService(masterService);
    }

    @Override
    public void saveToDb() {
        // Saves this row first, then the children, each through its own saveToDb.
        super.saveToDb();
        for (GKServicePromotion promo : servicePromotions) {
            promo.saveToDb();
        }
        // masterService stays null until setMasterService, setMasterServiceId(GKMasterService) or
        // populateFromDb sets it.
        if (this.getMasterService() != null) {
            this.getMasterService().saveToDb();
        }
    }

    @Override
    protected void insertRecord() {
        // Column names must match setColumns and the names read in populateFromDb;
        // master_service_id takes subCategoryMasterId.
        ContentValues values = new ContentValues();
        values.put("service_group_id", this.getServiceGroup());
        values.put("id", this.getStoreServiceId());
        values.put("store_id", this.getStore());
        values.put("subcategory_name", this.getSubCategoryName());
        values.put("subcategory_id", this.getSubCategoryId());
        values.put("master_service_id", this.getSubCategoryMasterId());
        values.put("name", this.getServiceName());
        values.put("description", this.getServiceDescription());
        values.put("price", getPrice());
        values.put("duration", this.getServiceDuration());
        values.put("currency", this.getCurrency());
        db.insert(table, null, values);
    }

    @Override
    protected void updateRecord() {
        // Writes the same values as insertRecord, including id itself, to the row matched by the
        // current id.
        ContentValues values = new ContentValues();
        values.put("service_group_id", this.getServiceGroup());
        values.put("id", this.getStoreServiceId());
        values.put("store_id", this.getStore());
        values.put("subcategory_name", this.getSubCategoryName());
        values.put("subcategory_id", this.getSubCategoryId());
        values.put("master_service_id", this.getSubCategoryMasterId());
        values.put("name", this.getServiceName());
        values.put("description", this.getServiceDescription());
        values.put("price", getPrice());
        values.put("duration", this.getServiceDuration());
        values.put("currency", this.getCurrency());
        db.update(table, values, this.getIdentifierKeys(), this.getDBIdentifierValues());
    }

    @Override
    protected void setTable() {
        table = "store_service_item";
    }

    @Override
    protected void setColumns() {
        // populateFromDb reads by column name, so every column it reads must be in this list.
        columns = new String[]{"service_group_id", "id", "store_id", "subcategory_name", "subcategory_id", "master_service_id", "name", "description", "price", "duration", "currency"};
    }

    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{this.getStoreServiceId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    @Override
    public boolean equals(Object object) {
        // Two services are equal when the other's id is set and equals this id; with no id on the
        // other, the base equals decides.
        if (object instanceof GKStoreServices) {
            GKStoreServices serviceItem = (GKStoreServices) object;
            if (serviceItem.getStoreServiceId() != null) {
                return serviceItem.getStoreServiceId().equals(this.getStoreServiceId());
            }
            return super.equals(object);
        }
        return super.equals(object);
    }

    @Override
    public void removeFromDb() {
        // Promotions to delete are read again from store_promo rather than taken from memory; each
        // new promotion carries only its offer id.
        Cursor c = db.query("store_promo", new String[]{"promo_id"}, "store_service_id=?", new String[]{this.getStoreServiceId()}, null, null, null);
        c.moveToFirst();
        servicePromotions = new ArrayList<>();
        while (!c.isAfterLast()) {
            GKServicePromotion promo = new GKServicePromotion();
            promo.setOfferId(c.getString(c.getColumnIndex("promo_id")));
            servicePromotions.add(promo);
            c.moveToNext();
        }
        c.close();
        for (GKServicePromotion promo : servicePromotions) {
            promo.removeFromDb();
        }
        servicePromotions.clear();
        // The row itself is removed last, after its promotions.
        super.removeFromDb();
    }

    /**
     * @return the list of service promos that are available fo this storeservice
     */
    public List<GKServicePromotion> getServicePromotions() {
        // Returns the live list, so changes made by callers alter this service's promotions.
        return servicePromotions;
    }
}
