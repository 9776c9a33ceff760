/*
 * One category item stored in category_item under its id, with group_id naming the category group
 * it belongs to. It writes all four columns on insert and update, loads them back by id in
 * populateFromDb, and counts as equal to another item with the same non-null id.
 * GKMasterCategoryGroup uses the group id to decide whether to accept the item.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

public class GKMasterCategoryItem extends GKDbObject {
    String tag;
    String name;
    String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Must match the owning group's id for the group to keep this item; it is also the value
     * written to group_id.
     */
    String groupID;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("group_id", getGroupID());
        values.put("name", getName());
        values.put("tag", getTag());
        db.insert(
                table,
                null,
                values
        );
    }

    @Override
    protected void updateRecord() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("group_id", getGroupID());
        values.put("name", getName());
        values.put("tag", getTag());
        db.update(
                table,
                values,
                getIdentifierKeys(),
                getDBIdentifierValues()
        );
    }

    @Override
    protected void setTable() {
        this.table = "category_item";
    }

    @Override
    protected void setColumns() {
        this.columns = new String[]{
                "id",
                "group_id",
                "name",
                "tag"
        };
    }

    @Override
    protected String[] getDBIdentifierValues() {

        // Only the id identifies the row, so two items with the same id but different group ids
        // share one row.
        return new String[]{getId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GKMasterCategoryItem) {
            GKMasterCategoryItem categoryItem = (GKMasterCategoryItem) obj;
            if (categoryItem.getId() != null && categoryItem.getId().equals(getId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * The id must be set first; every field, the id included, is overwritten from the matched row,
     * and with no match the fields and record flag stay as they were.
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

            setId(c.getString(c.getColumnIndex("id")));
            setGroupID(c.getString(c.getColumnIndex("group_id")));
            setTag(c.getString(c.getColumnIndex("tag")));
            setName(c.getString(c.getColumnIndex("name")));
            super.populateFromDb();
            c.moveToNext();
        }
        c.close();
    }

}
