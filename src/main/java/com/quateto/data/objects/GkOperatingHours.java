/*
 * Holds one day's opening and closing hours for a store and maps them to store_operating_hrs,
 * where a row is found by the pair of store id and day name. The day is stored as the Day
 * constant's name and turned back into a constant by a switch when read. setDay also records
 * whether that day is today's weekday, so isCurrentDay reflects the moment setDay last ran.
 * populateFromDb, updateRecord and getDBIdentifierValues all need both store and day set first.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The periods when the store is open
 */
public class GkOperatingHours extends GKDbObject {
    /**
     * Constant names are the exact strings written to the day column and matched in
     * populateFromDb, so renaming one stops existing rows from being read back.
     */
    public enum Day {
        Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, Public_Holiday
    }

    /**
     * The store which these operating hours correspond to
     */
    private String store;

    //The day of the week on which this operating hour is valid
    private Day day;

    //The opening hours on that day
    long openingHrs = 0;
    //the closing hours on that day
    long closingHrs = 0;
    //true if the store is open on that day, false otherwise
    boolean isOpen;

    /**
     * Set only in setDay from the device clock and not recomputed afterwards.
     */
    boolean isCurrentDay;

    public String getStore() {
        return store;
    }

    public void setStore(GkStoreObject storeObject) {
        this.store = storeObject.getId();
    }

    public void setStore(String storeId) {
        this.store = storeId;
    }

    @Override
    public void populateFromDb() {
        // getDBIdentifierValues throws unless store and day are already set.
        Cursor c = db.query(table, columns, this.getIdentifierKeys(), this.getDBIdentifierValues(), null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Open means close_hrs is non-zero; for a row with close_hrs 0 the hours, store and
            // day keep their current values.
            this.setIsOpen(c.getInt(c.getColumnIndex("close_hrs")) != 0);
            if (this.isOpen()) {
                this.setClosingHrs(c.getLong(c.getColumnIndex("close_hrs")));
                this.setOpeningHrs(c.getLong(c.getColumnIndex("open_hrs")));
                this.setStore(c.getString(c.getColumnIndex("store_id")));
                // A day string that matches no case falls to default and keeps the current day.
                switch (c.getString(c.getColumnIndex("day"))) {
                    case "Monday":
                        this.setDay(Day.Monday);
                        break;
                    case "Tuesday":
                        this.setDay(Day.Tuesday);
                        break;
                    case "Wednesday":
                        this.setDay(Day.Wednesday);
                        break;
                    case "Thursday":
                        this.setDay(Day.Thursday);
                        break;
                    case "Friday":
                        this.setDay(Day.Friday);
                        break;
                    case "Saturday":
                        this.setDay(Day.Saturday);
                        break;
                    case "Sunday":
                        this.setDay(Day.Sunday);
                        break;
                    case "Public_Holiday":
                        this.setDay(Day.Public_Holiday);
                        break;
                    default:
                        break;
                }

                super.populateFromDb();
            }
            c.moveToNext();
        }
        c.close();
    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("close_hrs", getClosingHrs());
        values.put("open_hrs", getOpeningHrs());
        // isOpen is written as 1 or 0, and day as the constant name, so a null day throws here.
        values.put("isOpen", isOpen() ? 1 : 0);
        values.put("day", this.getDay().toString());
        values.put("store_id", this.getStore());
        db.insert(table, null, values);
    }

    @Override
    protected void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("close_hrs", getClosingHrs());
        values.put("open_hrs", getOpeningHrs());
        values.put("isOpen", isOpen() ? 1 : 0);
        values.put("day", this.getDay().toString());
        values.put("store_id", this.getStore());
        db.update(table, values, this.getIdentifierKeys(), this.getDBIdentifierValues());
    }

    @Override
    protected void setTable() {
        this.table = "store_operating_hrs";
    }

    @Override
    protected void setColumns() {
        this.columns = new String[]{"close_hrs", "open_hrs", "isOpen", "day", "store_id"};
    }

    @Override
    protected String[] getDBIdentifierValues() {
        // Both parts of the key are required; the NullPointerException stops populateFromDb and
        // updateRecord before any query runs.
        if (this.getStore() == null || this.getDay() == null) {
            throw new NullPointerException("StoreId or operating day is Null");
        }
        return new String[]{this.getStore(), this.getDay().toString()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "store_id=? AND day=?";
    }

    public Day getDay() {
        return day;
    }

    /**
     * The field is assigned before isCurrentDay is computed, so a null day is stored and then
     * throws NullPointerException.
     */
    public void setDay(Day day) {
        this.day = day;
        // Compares the full English weekday name, for example "Friday", with the constant name,
        // ignoring case. Public_Holiday never matches.
        isCurrentDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis())).toLowerCase().equalsIgnoreCase(this.getDay().toString().toLowerCase());
    }

    public long getOpeningHrs() {
        return openingHrs;
    }

    public void setOpeningHrs(long openingHrs) {
        this.openingHrs = openingHrs;
    }

    public long getClosingHrs() {
        return closingHrs;
    }

    public void setClosingHrs(long closingHrs) {
        this.closingHrs = closingHrs;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof GkOperatingHours) {
            GkOperatingHours other = ((GkOperatingHours) object);
            // With store and day both set on the other object, equality means the same store and
            // day; otherwise the base equals decides.
            if (other.getStore() != null && other.getDay() != null) {
                return other.getDay().equals(this.getDay()) && other.getStore().equals(this.getStore());
            } else {
                return super.equals(object);
            }
        } else {
            return super.equals(object);
        }
    }
}
