/*
 * A category group stored in category_group, keyed by id, that also holds its category items from
 * category_item linked by group_id. populateFromDb loads the group row and then each item of the
 * group, saving each back as it is added; populateFromDbWithTag first finds the group by its tag.
 * removeFromDb deletes the items before the group row.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class GKMasterCategoryGroup extends GKDbObject {
    private String groupName;
    private String id;
    private String urlTag;

    /**
     * Held in order of first addition, with one entry per item id.
     */
    private ArrayList<GKMasterCategoryItem> masterCategoryItems = new ArrayList<>();

    /**
     * Items whose group id differs from this group's id are ignored; accepted items are saved
     * before being stored, and one with a known id replaces the old entry at its position. Both
     * the item's id and group id must be non-null.
     */
    public void addCategoryItem(GKMasterCategoryItem item) {
        int itemIndex = -1;
        for (int index = 0; index < masterCategoryItems.size(); index++) {
            if (item.getId().equals(masterCategoryItems.get(index).getId())) {
                itemIndex = index;
            }
        }
        if (!item.getGroupID().equals(getId())) {
            return;
        }
        if (itemIndex >= 0) {
            item.saveToDb();
            masterCategoryItems.remove(itemIndex);
            masterCategoryItems.add(itemIndex, item);
        } else {
            item.saveToDb();
            masterCategoryItems.add(item);
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrlTag() {
        return urlTag;
    }

    public void setUrlTag(String urlTag) {
        this.urlTag = urlTag;
    }

    @Override
    public void removeFromDb() {
        // Items are removed by group_id, with this group's id as the only argument, before the
        // group row itself.
        db.delete(
                "category_item",
                "group_id=?",
                getDBIdentifierValues()
        );
        super.removeFromDb();
    }

    @Override
    protected void insertRecord() {
        ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("name", getGroupName());
        values.put("tag", getUrlTag());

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
        values.put("name", getGroupName());
        values.put("tag", getUrlTag());
        db.update(
                table,
                values,
                getIdentifierKeys(),
                getDBIdentifierValues()
        );
    }

    /**
     * Item ids are collected and the cursor closed before each item queries for itself. The item
     * list is cleared first, so afterwards it mirrors the table rather than adding to earlier
     * contents.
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

            setGroupName(c.getString(c.getColumnIndex("name")));
            setId(c.getString(c.getColumnIndex("id")));
            setUrlTag(c.getString(c.getColumnIndex("tag")));
            super.populateFromDb();
            c.moveToNext();
        }
        c.close();
        // Uses the id as set by the row above, so if no group row matched, items are still read
        // for the id the caller set.
        c = db.query("category_item",
                new String[]{"id"},
                "group_id=?",
                new String[]{getId()},
                null,
                null,
                null);
        c.moveToFirst();
        ArrayList<GKMasterCategoryItem> categoryItems = new ArrayList<>();
        while (!c.isAfterLast()) {
            GKMasterCategoryItem categoryItem = new GKMasterCategoryItem();
            categoryItem.setId(c.getString(c.getColumnIndex("id")));
            categoryItems.add(categoryItem);
            c.moveToNext();
        }
        c.close();
        masterCategoryItems.clear();

        for (GKMasterCategoryItem categoryItem : categoryItems) {
            categoryItem.populateFromDb();
            addCategoryItem(categoryItem);
        }
    }

    @Override
    protected void setTable() {
        this.table = "category_group";
    }

    @Override
    protected void setColumns() {
        this.columns = new String[]{
                "id",
                "name",
                "tag"
        };
    }

    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{getId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    /**
     * Groups are equal when the other's id is non-null and equal to this one; otherwise the
     * inherited comparison decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GKMasterCategoryGroup) {
            GKMasterCategoryGroup masterCategoryGroup = (GKMasterCategoryGroup) obj;
            if (masterCategoryGroup.getId() != null && masterCategoryGroup.getId().equals(getId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * Returns the first item with the given id, or null.
     */
    public GKMasterCategoryItem getItemById(String id) {
        for (GKMasterCategoryItem item : masterCategoryItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
    /**
     * With no row for the tag the id is left as it was, and the final populateFromDb runs with
     * that id; if several rows share the tag, the last one's id is used.
     */
    public void populateFromDbWithTag(){
        Cursor c = db.query(
                table,
                columns,
                "tag=?",
                new String[]{getUrlTag()},
                null,
                null,
                null
        );
        c.moveToFirst();
        while (!c.isAfterLast()) {

            setGroupName(c.getString(c.getColumnIndex("name")));
            setId(c.getString(c.getColumnIndex("id")));
            setUrlTag(c.getString(c.getColumnIndex("tag")));
            super.populateFromDb();
            c.moveToNext();
        }
        c.close();
        populateFromDb();
    }

}
