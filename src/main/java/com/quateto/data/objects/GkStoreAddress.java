/*
 * Holds a store's postal address and map coordinates and maps them to store_address, whose id
 * column holds the store's id. insertRecord and updateRecord write the same nine columns that
 * setColumns lists, and populateFromDb reads them back by name. Every query and update is keyed by
 * that store id, which getDBIdentifierValues requires to be set. Latitude and longitude stay -1.0
 * until set or loaded.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The address of a store
 */
public class GkStoreAddress extends GKDbObject {
    /**
     * The id of the store whose address this is
     */
    String store;

    /**
     * The store id also serves as this address's key.
     */
    public String getStoreId() {
        return store;
    }

    public void setStore(GkStoreObject store) {
        this.store = store.getId();
    }

    public void setStore(String store) {
        this.store = store;
    }

    /**
     * The name of area in which the store is based
     */
    String area;
    /**
     * The name of the country in which the store is based
     */
    String country;
    /**
     * The unit number of the store
     */
    String unitNumber;
    /**
     * The region in which the store is located
     */
    String region;
    /*
    * The street address of the store
    * */
    String streetName;
    /*
    * The pincode of the area in which the store is located
    * */
    String pinCode;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("area", this.getArea());
        // The id column holds the store id, not a separate address id.
        values.put("id", this.getStoreId());
        values.put("country", this.getCountry());
        values.put("unit_no", this.getUnitNumber());
        values.put("region", this.getRegion());
        values.put("street_name", this.getStreetName());
        values.put("pincode", this.getPinCode());
        values.put("lat", this.getLatitude());
        values.put("lon", this.getLongitude());
        db.insert(table, null, values);
    }

    @Override
    protected void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("area", this.getArea());
        values.put("id", this.getStoreId());
        values.put("country", this.getCountry());
        values.put("unit_no", this.getUnitNumber());
        values.put("region", this.getRegion());
        values.put("street_name", this.getStreetName());
        values.put("pincode", this.getPinCode());
        values.put("lat", this.getLatitude());
        values.put("lon", this.getLongitude());
        // Updates the row whose id equals the current store id, rewriting every column including
        // id.
        db.update(table, values, this.getIdentifierKeys(), this.getDBIdentifierValues());
    }

    @Override
    public void populateFromDb() {
        // Each matching row overwrites the fields; with no row the object keeps its current
        // values.
        Cursor c = db.query(table, columns, this.getIdentifierKeys(), this.getDBIdentifierValues(), null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            this.setStore(c.getString(c.getColumnIndex("id")));
            this.setArea(c.getString(c.getColumnIndex("area")));
            this.setCountry(c.getString(c.getColumnIndex("country")));
            this.setRegion(c.getString(c.getColumnIndex("region")));
            this.setUnitNumber(c.getString(c.getColumnIndex("unit_no")));
            this.setStreetName(c.getString(c.getColumnIndex("street_name")));
            this.setPinCode(c.getString(c.getColumnIndex("pincode")));
            this.setLatitude(c.getDouble(c.getColumnIndex("lat")));
            this.setLongitude(c.getDouble(c.getColumnIndex("lon")));
            super.populateFromDb();

            c.moveToNext();
        }
        c.close();
    }

    @Override
    protected void setTable() {
        table = "store_address";
    }

    @Override
    protected void setColumns() {
        columns = new String[]{"area", "id", "country", "unit_no", "region", "street_name", "pincode", "lat", "lon"};
    }

    @Override
    protected String[] getDBIdentifierValues() {
        // A null store id is rejected before any query or update, so setStore must run before
        // populateFromDb.
        if (this.getStoreId() == null) {
            throw new IllegalStateException("Store Address Id is Null");
        }
        return new String[]{this.getStoreId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    /**
     * -1.0 marks coordinates not yet set; the fields are boxed, but they are only assigned from
     * primitive setters, so the unboxing getters never see null.
     */
    private Double latitude = -1.0;
    private Double longitude = -1.0;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object object) {
        // Addresses are equal when the other's store id is set and equals this one; otherwise the
        // base equals decides.
        if (object instanceof GkStoreAddress) {
            GkStoreAddress otherAddress = (GkStoreAddress) object;
            if (otherAddress.getStoreId() != null) {
                return otherAddress.getStoreId().equals(this.getStoreId());
            } else {
                return super.equals(object);
            }
        } else {
            return super.equals(object);
        }
    }
}
