/*
 * A master service row in master_services, keyed by id, holding a name, description and
 * whole-number duration. It follows the GKDbObject pattern: populateFromDb reads the row for the
 * set id, and saving updates or inserts the four columns.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

public class GKMasterService extends GKDbObject {
    /**
     * Stored in the table's id column and used as the only identifier.
     */
    private String masterServiceId;
    private String name;
    private String description;
    /**
     * Stored and read as an integer column; no unit is fixed here.
     */
    private int duration;


    public String getMasterServiceId() {
        return masterServiceId;
    }

    public void setMasterServiceId(String masterServiceId) {
        this.masterServiceId = masterServiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The id must be set before calling. super is called inside the loop, so the record flag
     * becomes true only when a row is found; with no row the fields keep their values.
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
            super.populateFromDb();
            setMasterServiceId(c.getString(c.getColumnIndex("id")));
            setName(c.getString(c.getColumnIndex("name")));
            setDescription(c.getString(c.getColumnIndex("description")));
            setDuration(c.getInt(c.getColumnIndex("duration")));
            c.moveToNext();
        }
        c.close();

    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("id", getMasterServiceId());
        values.put("name", getName());
        values.put("description", getDescription());
        values.put("duration", getDuration());
        db.insert(
                table,
                null,
                values
        );
    }

    /**
     * The id is written along with the other columns, but the WHERE clause matches on that same
     * id, so the row keeps its key.
     */
    @Override
    protected void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("id", getMasterServiceId());
        values.put("name", getName());
        values.put("description", getDescription());
        values.put("duration", getDuration());
        db.update(
                table,
                values,
                getIdentifierKeys(),
                getDBIdentifierValues()
        );
    }

    @Override
    protected void setTable() {
        this.table = "master_services";
    }

    @Override
    protected void setColumns() {
        this.columns = new String[]{
                "id",
                "name",
                "description",
                "duration"
        };
    }

    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{getMasterServiceId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    /**
     * Compares by master service id only; the other service's id must be non-null, since equals is
     * called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GKMasterService) {
            GKMasterService masterService = (GKMasterService) obj;
            return masterService.getMasterServiceId().equals(getMasterServiceId());
        }
        return super.equals(obj);
    }

}
