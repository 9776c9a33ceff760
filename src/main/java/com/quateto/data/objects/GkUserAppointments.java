/*
 * Maps one user appointment to the "user_appt" table, keyed by appointmentId. insertRecord and
 * updateRecord write the same twenty columns and turn null Boolean flags into false;
 * populateFromDb reads them back and treats a stored 1 as true and any other value as false. After
 * loading, the matching store is taken from the StoreManager cache rather than the database, so a
 * store that is not cached leaves storeObject null. Tentative time slots and storeObject live only
 * in memory, because neither record method writes them.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class GkUserAppointments extends GKDbObject {

    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String appointmentId;
    /**
     * Holds only a user id, even when it is set from a user object.
     */
    String userObject;
    /**
     * Start and end are kept as strings and stored as given; nothing here parses them or checks
     * their order.
     */
    String startDateTime;
    String endDateTime;
    /**
     * The Boolean flags may be null. The record methods store null as false, so after a reload the
     * flag is a definite false.
     */
    Boolean cancelled;
    Boolean rejected;
    Boolean completed;
    Boolean pending;
    Boolean rescheduled;
    Boolean merchantCreated;
    String promoId;
    String storeName;
    String storeId;
    String servicePrice;
    String currency;
    String serviceId;
    String serviceName;
    /**
     * claim starts at 0.
     */
    Integer claim = 0;
    /**
     * durationEditable and accepted follow the same null-to-false rule as the other flags.
     */
    Boolean durationEditable;
    Boolean accepted;
    /**
     * Null until first used; each slot method below creates it when needed, so
     * getTentativeTimeSlots never returns null.
     */
    ArrayList<String> tentativeTimeSlots;

    /**
     * Set from the StoreManager cache at the end of populateFromDb or through setStoreObject; it
     * is not persisted.
     */
    GkStoreObject storeObject;

    /**
     * Every flag falls back to false when null, so an inserted row never holds a null flag; claim,
     * ids, names and price go in as they are.
     */
    @Override
    protected void insertRecord() {
        ContentValues userApptsValues = new ContentValues();
        userApptsValues.put("appointmentId", getAppointmentId());
        userApptsValues.put("user_id", this.getUserObject());
        userApptsValues.put("appt_start", this.getStartDateTime());
        userApptsValues.put("appt_end", this.getEndDateTime());
        userApptsValues.put("cancelled", getCancelled() != null ? getCancelled() : false);
        userApptsValues.put("rejected", getRejected() != null ? getRejected() : false);
        userApptsValues.put("completed", getCompleted() != null ? getCompleted() : false);
        userApptsValues.put("pending", getPending() != null ? getPending() : false);
        userApptsValues.put("rescheduled", getRescheduled() != null ? getRescheduled() : false);
        userApptsValues.put("merchant_created", getMerchantCreated() != null ? getMerchantCreated() : false);
        userApptsValues.put("store_id", getStoreId());
        userApptsValues.put("store_name", getStoreName());
        userApptsValues.put("service_price", getServicePrice());
        userApptsValues.put("service_name", getServiceName());
        userApptsValues.put("service_currency", getCurrency());
        userApptsValues.put("service_id", getServiceId());
        userApptsValues.put("accepted", getAccepted() != null ? getAccepted() : false);
        userApptsValues.put("duration_editable", (getDurationEditable() != null ? getDurationEditable() : false));
        userApptsValues.put("claim", getClaim());
        userApptsValues.put("promo_id", getPromoId());
        db.insert(table, null, userApptsValues);
    }
    /**
     * Loads the row whose appointmentId matches this object's id, then links the cached store.
     */
    @Override
    public void populateFromDb() {
        Cursor cursor = db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);

        cursor.moveToFirst();

        // Flags are read as integers: a stored 1 becomes true and any other value false, matching
        // the true and false written by the record methods.
        while (!cursor.isAfterLast()) {
            setAppointmentId(cursor.getString(cursor.getColumnIndex("appointmentId")));
            setUserObject(cursor.getString(cursor.getColumnIndex("user_id")));
            setStartDateTime(cursor.getString(cursor.getColumnIndex("appt_start")));
            setEndDateTime(cursor.getString(cursor.getColumnIndex("appt_end")));
            setCancelled((cursor.getInt(cursor.getColumnIndex("cancelled")) == 1));
            setRejected((cursor.getInt(cursor.getColumnIndex("rejected")) == 1));
            setCompleted((cursor.getInt(cursor.getColumnIndex("completed")) == 1));
            setPending((cursor.getInt(cursor.getColumnIndex("pending")) == 1));
            setRescheduled((cursor.getInt(cursor.getColumnIndex("rescheduled")) == 1));
            setMerchantCreated((cursor.getInt(cursor.getColumnIndex("merchant_created")) == 1));
            setAccepted((cursor.getInt(cursor.getColumnIndex("accepted")) == 1));
            setStoreId(cursor.getString(cursor.getColumnIndex("store_id")));
            setStoreName(cursor.getString(cursor.getColumnIndex("store_name")));
            setServicePrice(cursor.getString(cursor.getColumnIndex("service_price")));
            setServiceName(cursor.getString(cursor.getColumnIndex("service_name")));
            setCurrency(cursor.getString(cursor.getColumnIndex("service_currency")));
            setServiceId(cursor.getString(cursor.getColumnIndex("service_id")));
            setDurationEditable((cursor.getInt(cursor.getColumnIndex("duration_editable")) == 1));
            setClaim(cursor.getInt(cursor.getColumnIndex("claim")));
            setPromoId(cursor.getString(cursor.getColumnIndex("promo_id")));

            super.populateFromDb();

            cursor.moveToNext();
        }

        cursor.close();

        // The lookup runs once, after the cursor is closed, with the store id read last. With no
        // cached match, storeObject becomes null. If storeId is null and the cache holds stores,
        // the equals call throws and the catch leaves storeObject unchanged.
        try {
            storeObject = StoreManager.getInstance().getCachedStoreById(getStoreId());
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Writes the same values as insertRecord to the row matched by appointmentId=?; the id column
     * is rewritten with the value it is matched on.
     */
    @Override
    protected void updateRecord() {
        ContentValues userApptsValues = new ContentValues();
        userApptsValues.put("appointmentId", getAppointmentId());
        userApptsValues.put("user_id", this.getUserObject());
        userApptsValues.put("appt_start", this.getStartDateTime());
        userApptsValues.put("appt_end", this.getEndDateTime());
        userApptsValues.put("cancelled", getCancelled() != null ? getCancelled() : false);
        userApptsValues.put("rejected", getRejected() != null ? getRejected() : false);
        userApptsValues.put("completed", getCompleted() != null ? getCompleted() : false);
        userApptsValues.put("pending", getPending() != null ? getPending() : false);
        userApptsValues.put("rescheduled", getRescheduled() != null ? getRescheduled() : false);
        userApptsValues.put("merchant_created", getMerchantCreated() != null ? getMerchantCreated() : false);
        userApptsValues.put("store_id", getStoreId());
        userApptsValues.put("store_name", getStoreName());
        userApptsValues.put("service_price", getServicePrice());
        userApptsValues.put("service_name", getServiceName());
        userApptsValues.put("service_currency", getCurrency());
        userApptsValues.put("service_id", getServiceId());
        userApptsValues.put("accepted", getAccepted() != null ? getAccepted() : false);
        userApptsValues.put("duration_editable", (getDurationEditable() != null ? getDurationEditable() : false));
        userApptsValues.put("claim", getClaim());
        userApptsValues.put("promo_id", getPromoId());

        db.update(table, userApptsValues, getIdentifierKeys(), getDBIdentifierValues());
    }

    @Override
    protected void setTable() {
        table = "user_appt";
    }

    /**
     * Reads look up each column by name with getColumnIndex, so this order does not have to match
     * the order used in the record methods.
     */
    @Override
    protected void setColumns() {
        columns = new String[]{
                "appointmentId",
                "user_id",
                "appt_start",
                "appt_end",
                "cancelled",
                "rejected",
                "completed",
                "pending",
                "rescheduled",
                "merchant_created",
                "store_id",
                "store_name",
                "service_price",
                "service_name",
                "service_currency",
                "service_id",
                "accepted",
                "duration_editable",
                "claim",
                "promo_id"
        };
    }

    /**
     * Must line up with the single placeholder in getIdentifierKeys.
     */
    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{getAppointmentId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "appointmentId=?";
    }

    public String getUserObject() {
        return userObject;
    }

    /**
     * Keeps only the user's id and not the object itself; a null user throws NullPointerException.
     */
    public void setUserObject(GKUserObject userObject) {
        this.userObject = userObject.getUserId();
    }

    /**
     * Used when loading, where the row holds only the id.
     */
    public void setUserObject(String objectId) {
        this.userObject = objectId;
    }

    public GkStoreObject getStoreObject() {
        return storeObject;
    }

    /**
     * Not saved, and populateFromDb overwrites it with the cached store.
     */
    public void setStoreObject(GkStoreObject storeObject) {
        this.storeObject = storeObject;
    }

    public Integer getClaim() {
        return claim;
    }

    public void setClaim(Integer claim) {
        this.claim = claim;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Boolean getRejected() {
        return rejected;
    }

    public void setRejected(Boolean rejected) {
        this.rejected = rejected;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public Boolean getRescheduled() {
        return rescheduled;
    }

    public void setRescheduled(Boolean rescheduled) {
        this.rescheduled = rescheduled;
    }

    public Boolean getMerchantCreated() {
        return merchantCreated;
    }

    public void setMerchantCreated(Boolean merchantCreated) {
        this.merchantCreated = merchantCreated;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * When the other appointment has a non-null id, equality means equal ids; when its id is null,
     * the superclass decides, even if this appointment has an id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GkUserAppointments) {
            GkUserAppointments objectAppointment = (GkUserAppointments) o;
            return (objectAppointment.getAppointmentId() != null)
                    ? objectAppointment.getAppointmentId().equals(getAppointmentId())
                    : super.equals(o);
        }
        return super.equals(o);
    }

    public Boolean getDurationEditable() {
        return durationEditable;
    }

    public void setDurationEditable(Boolean durationEditable) {
        this.durationEditable = durationEditable;
    }

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Adds the slot only if no equal string is present, keeping insertion order: with ["10:00"]
     * held, adding "10:00" changes nothing and adding "11:00" gives two entries. The scan runs to
     * the end even after a match.
     */
    public void addTentativeTimeSlot(String timeslot) {
        if(this.tentativeTimeSlots == null){
            this.tentativeTimeSlots = new ArrayList<>();
        }
        boolean timeSlotAdded = false;
        for(String slot: this.tentativeTimeSlots){
            if (slot.equals(timeslot)){
                timeSlotAdded = true;
            }
        }
        if(!timeSlotAdded){
            this.tentativeTimeSlots.add(timeslot);
        }

    }

    /**
     * Returns the live list and creates it when needed, so callers can change the slots directly.
     */
    public ArrayList<String> getTentativeTimeSlots() {
        if(this.tentativeTimeSlots == null){
            this.tentativeTimeSlots = new ArrayList<>();
        }
        return this.tentativeTimeSlots;
    }

    /**
     * Empties the list in place, so a list obtained earlier from getTentativeTimeSlots is emptied
     * too.
     */
    public void clearTentativeTimeSlots(){
        if(this.tentativeTimeSlots == null){
            this.tentativeTimeSlots = new ArrayList<>();
        }
        this.tentativeTimeSlots.clear();
    }
}
