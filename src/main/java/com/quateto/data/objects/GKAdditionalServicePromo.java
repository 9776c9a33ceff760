/*
 * A discount promotion tied to a master service, stored in additional_service_promo and keyed by
 * promo id and master service id together. populateFromDb fills the promo id, discount and master
 * service id from that row; populateAssociatedService has to come after it, since it looks up the
 * store service by the master service id. Saving goes through the GKDbObject insert-or-update
 * path.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class GKAdditionalServicePromo extends GKDbObject {
    private String promoId;
    /**
     * Filled only by populateAssociatedService; null until then.
     */
    private GKStoreServices service;
    private String master_service_id;
    private int discountPercentage;

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }


    public GKStoreServices getService() {
        return service;
    }


    public void setMasterService(String service) {
        this.master_service_id= service;
    }
    public String getMasterServiceId(){
        return master_service_id;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Both identifiers must be set before the query. If several rows match, the last one's values
     * stay; if none match, the fields and the record flag are left unchanged.
     */
    @Override
    public void populateFromDb() {
        Cursor c = db.query(
                table,
                columns,
                getIdentifierKeys(),
                getDBIdentifierValues(),
                null,
                null,
                null
        );
        c.moveToFirst();
        while (!c.isAfterLast()) {

            setDiscountPercentage(c.getInt(c.getColumnIndex("discount")));
            setPromoId(c.getString(c.getColumnIndex("promo_id")));
            setMasterService(c.getString(c.getColumnIndex("master_service_id")));
            super.populateFromDb();
            c.moveToNext();
        }
        c.close();

    }
    /**
     * A fresh service object is made on each call and given the id of the last store_service_item
     * row with this master service id; with no row its id stays unset.
     */
    public void populateAssociatedService(){
        Cursor c = db.query(
                "store_service_item",
                new String[]{"id", "master_service_id" },
                "master_service_id=?",
                new String[]{getMasterServiceId()},
                null,
                null,
                null
        );
        c.moveToFirst();
        service = new GKStoreServices();
        while(!c.isAfterLast()){
            service.setStoreServiceId(c.getString(c.getColumnIndex("id")));
            c.moveToNext();
        }
        c.close();
        try{
            service.populateFromDb();
        } catch (Exception e){
            // When the service cannot load itself, the loaded stores are searched and the last
            // service whose master service id matches wins; if none matches, service stays the
            // unloaded object made above.
            e.printStackTrace();
            // Fall back to the services of the loaded stores
            StoreManager storeManager = StoreManager.getInstance();
            List<GkStoreObject> stores = storeManager.getStores();
            for (GkStoreObject storeObject: stores) {
                for(GKStoreServiceGroup serviceGroup: storeObject.getServiceGroups()) {
                    for(GKStoreServices services: serviceGroup.getStoreServices()){
                        if (services.getMasterServiceId().equals(getMasterServiceId())) {
                            service = services;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("master_service_id", getMasterServiceId());
        values.put("discount", getDiscountPercentage());
        values.put("promo_id", getPromoId());
        db.insert(table, null, values);
    }

    @Override
    protected void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("master_service_id", getMasterServiceId());
        values.put("discount", getDiscountPercentage());
        values.put("promo_id", getPromoId());
        db.update(table, values, getIdentifierKeys(), getDBIdentifierValues());
    }

    @Override
    protected void setTable() {
        this.table = "additional_service_promo";
    }

    @Override
    protected void setColumns() {
        this.columns = new String[]{
                "master_service_id",
                "discount",
                "promo_id"
        };
    }

    /**
     * Order must match the two placeholders in getIdentifierKeys: promo id first, then master
     * service id.
     */
    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{getPromoId(), getMasterServiceId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "promo_id=? AND master_service_id=?";
    }

    /**
     * Two promos are equal when their promo ids and services are equal; if the other promo lacks a
     * service or a promo id, equality falls back to the inherited comparison.
     */
    @Override
    public boolean equals(Object obj){
        if (obj instanceof GKAdditionalServicePromo){
            GKAdditionalServicePromo additionalServicePromo = (GKAdditionalServicePromo) obj;

            if (additionalServicePromo.getService() == null || additionalServicePromo.getPromoId() == null){
                return super.equals(obj);
            }
            return additionalServicePromo.getPromoId().equals(getPromoId()) &&
                    additionalServicePromo.getService().equals(getService());
        }
        return super.equals(obj);
    }
}
