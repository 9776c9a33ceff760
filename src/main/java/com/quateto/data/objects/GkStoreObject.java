/*
 * Maps one store to the "store" table and manages its child records (service groups, operating
 * hours and an address), which are written, removed and loaded with it. Photo ids and service
 * categories are held as lists in memory but stored as comma-joined strings, and are split again
 * when read. saveToDb writes the store row through the superclass and then each child;
 * removeFromDb deletes the child rows before the store row. populateFromDb loads the row by id
 * and, if dbRecord is set afterwards, rebuilds the address, the hours for eight days and the
 * service groups, taking new children only when their store matches this id.
 */
package com.quateto.data.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GkStoreObject extends GKDbObject {

    private String id;
    private String storeDesc;
    private String storeName;
    private String merchantTeamId;
    private String urlTag;

    /**
     * The lists start empty, so the join methods and saveToDb can iterate without null checks; the
     * add methods still recreate a list if it is null.
     */
    private ArrayList<GKStoreServiceGroup> serviceGroups = new ArrayList<>();
    private List<GkOperatingHours> operatingHours = new ArrayList<>();
    private ArrayList<String> storeServiceItems = new ArrayList<>();
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Stays null until setStoreAddress accepts an address whose store id matches; saveToDb skips
     * it while it is null.
     */
    private GkStoreAddress storeAddress;

    /**
     * A group that equals one already held replaces it at the same position, and that replacement
     * skips the store id check. A group with no equal entry is appended only if its store id
     * equals this store's id, so groups of other stores are dropped without notice. The scan keeps
     * the last matching index. The new group's store id must be non-null for the append check.
     */
    public void addServiceGroups(GKStoreServiceGroup serviceGroup) {
        if (serviceGroups == null) {
            serviceGroups = new ArrayList<>();
        }

        int serviceGroupIndex = -1;
        for (int index = 0; index < serviceGroups.size(); index++) {
            if (serviceGroups.get(index).equals(serviceGroup)) {
                serviceGroupIndex = index;
            }
        }
        if (serviceGroupIndex < 0) {
            if (serviceGroup.getStoreId().equals(getId())) {
                serviceGroups.add(serviceGroup);
            }
        } else {
            serviceGroups.remove(serviceGroupIndex);
            serviceGroups.add(serviceGroupIndex, serviceGroup);
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreDesc() {
        return storeDesc;
    }

    public void setStoreDesc(String storeDesc) {
        this.storeDesc = storeDesc;
    }

    /**
     * Joins the trimmed photo ids with commas: [" p1", "p2 "] gives "p1,p2". An empty list gives
     * an empty string, which populateFromDb reads back as no photos.
     */
    public String getPhotos() {
        StringBuilder sb = new StringBuilder();
        for (String potoId : photos) {
            sb.append(potoId.trim());
            if (photos.indexOf(potoId) < photos.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Appends without trimming or removing duplicates; trimming happens only when getPhotos joins
     * the list.
     */
    public void addPhotos(String photoid) {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photoid);
    }

    public String getMerchantTeamId() {
        return merchantTeamId;
    }

    public void setMerchantTeamId(String merchantTeamId) {
        this.merchantTeamId = merchantTeamId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getUrlTag() {
        return urlTag;
    }

    public void setUrlTag(String urlTag) {
        this.urlTag = urlTag;
    }

    /**
     * Returns the live list, so changes made by callers reach what saveToDb writes.
     */
    public List<GkOperatingHours> getOperatingHours() {
        return operatingHours;
    }

    /**
     * Same rule as addServiceGroups: an equal entry is replaced at its index, and a new one is
     * appended only when its store equals this id.
     */
    public void addOperatingHours(GkOperatingHours operatingHour) {
        if (operatingHours == null) {
            operatingHours = new ArrayList<>();
        }

        int operatingHourIndex = -1;
        for (int index = 0; index < operatingHours.size(); index++) {
            if (operatingHours.get(index).equals(operatingHour)) {
                operatingHourIndex = index;
            }
        }
        if (operatingHourIndex < 0) {
            if (operatingHour.getStore().equals(getId())) {
                operatingHours.add(operatingHour);
            }
        } else {
            operatingHours.remove(operatingHourIndex);
            operatingHours.add(operatingHourIndex, operatingHour);
        }

    }

    /**
     * Live list, not a copy.
     */
    public ArrayList<GKStoreServiceGroup> getServiceGroups() {
        return serviceGroups;
    }

    public GkStoreAddress getStoreAddress() {
        return storeAddress;
    }

    /**
     * An address for another store is ignored and the current one stays in place; a null argument
     * or an address with a null store id throws NullPointerException.
     */
    public void setStoreAddress(GkStoreAddress storeAddress) {
        if (storeAddress.getStoreId().equals(getId())) {
            this.storeAddress = storeAddress;
        }
    }

    /**
     * Adds one category, or several when the string holds commas: "a,b" adds "a" and "b". Items
     * are not trimmed or de-duplicated, and String.split drops trailing empty pieces, so "a," adds
     * only "a".
     */
    public void addStoreServiceCategory(String itemsString) {
        if (storeServiceItems == null) {
            storeServiceItems = new ArrayList<>();
        }
        if (itemsString.contains(",")) {
            String[] itemsArray = itemsString.split(",");
            for (int index = 0; index < itemsArray.length; index ++) {
                storeServiceItems.add(itemsArray[index]);
            }
        } else {
            storeServiceItems.add(itemsString);
        }
    }

    /**
     * Joins the categories with commas and no trimming, which reverses addStoreServiceCategory;
     * the result is stored in the group_name column.
     */
    public String getStoreServiceItems() {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < storeServiceItems.size(); i++) {
            sb.append(storeServiceItems.get(i));
            if (i != storeServiceItems.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * The store row is written first, then each service group and operating-hours entry saves
     * itself, followed by the address if one is set.
     */
    @Override
    public void saveToDb() {
        super.saveToDb();

        for (GKStoreServiceGroup serviceGroup : serviceGroups) {
            serviceGroup.saveToDb();
        }

        for (GkOperatingHours operatinghrItem : operatingHours) {
            operatinghrItem.saveToDb();
        }

        if (storeAddress != null) storeAddress.saveToDb();
    }

    /**
     * Photos and categories are flattened into comma-joined strings; child records are written
     * separately by saveToDb.
     */
    @Override
    protected void insertRecord() {
        ContentValues cv = new ContentValues();
        cv.put("id", getId());
        cv.put("name", getStoreName());
        cv.put("desc", getStoreDesc());
        cv.put("url_tag", getUrlTag());
        cv.put("photos", getPhotos());
        cv.put("team_id", getMerchantTeamId());
        cv.put("group_name", getStoreServiceItems());
        db.insert(table, null, cv);
    }

    /**
     * Writes the same columns as insertRecord to the row matched by id=?, including the id column
     * itself.
     */
    @Override
    protected void updateRecord() {
        ContentValues cv = new ContentValues();
        cv.put("id", getId());
        cv.put("name", getStoreName());
        cv.put("desc", getStoreDesc());
        cv.put("url_tag", getUrlTag());
        cv.put("photos", getPhotos());
        cv.put("team_id", getMerchantTeamId());
        cv.put("group_name", getStoreServiceItems());
        db.update(table, cv, getIdentifierKeys(), getDBIdentifierValues());
    }

    @Override
    protected void setTable() {
        this.table = "store";
    }

    @Override
    protected void setColumns() {
        columns = new String[]{
                "id",
                "name",
                "desc",
                "url_tag",
                "photos",
                "team_id",
                "group_name"
        };
    }

    /**
     * Bound to the single ? placeholder of getIdentifierKeys, so the two must stay in step.
     */
    @Override
    protected String[] getDBIdentifierValues() {
        return new String[]{getId()};
    }

    @Override
    protected String getIdentifierKeys() {
        return "id=?";
    }

    /**
     * Two stores are equal when the other one has a non-null id that matches this id; otherwise
     * the superclass decides. StoreManager relies on this to find the cached store to replace.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GkStoreObject) {
            GkStoreObject storeObject = (GkStoreObject) o;
            if (storeObject.getId() != null && storeObject.getId().equals(getId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Child rows go first: the address row by this id, the operating hours by store_id, then every
     * service group.
     */
    @Override
    public void removeFromDb() {
        db.delete("store_address", "id=?", new String[]{getId()});
        db.delete("store_operating_hrs", "store_id=?", new String[]{getId()});
        // Collect the store's service groups so each can remove its own records
        Cursor storeServiceGroupCursor = db.query("store_service_grp",
                new String[]{"id"},
                "store_id=?",
                new String[]{getId()}, null, null, null);
        // Only the group ids are read, and each stub group deletes its own rows. The in-memory
        // list is replaced by these stubs and emptied once they are gone.
        storeServiceGroupCursor.moveToFirst();
        serviceGroups = new ArrayList<>();
        while (!storeServiceGroupCursor.isAfterLast()) {
            GKStoreServiceGroup storeServiceGroup = new GKStoreServiceGroup();
            storeServiceGroup.setServiceGroupId(storeServiceGroupCursor.getString(storeServiceGroupCursor.getColumnIndex("id")));
            serviceGroups.add(storeServiceGroup);

            storeServiceGroupCursor.moveToNext();
        }
        storeServiceGroupCursor.close();

        for (GKStoreServiceGroup storeServiceGroup : serviceGroups) {
            storeServiceGroup.removeFromDb();
        }

        serviceGroups.clear();

        // The superclass removes the store row itself last.
        super.removeFromDb();
    }

    /**
     * Reads the row that matches this store's id. Operating hours and service groups already held
     * are not cleared, so repeated calls rely on the add methods replacing equal entries.
     */
    @Override
    public void populateFromDb() {

        Cursor cursor = db.query(table, columns, getIdentifierKeys(), getDBIdentifierValues(), null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            setId(cursor.getString(cursor.getColumnIndex("id")));
            setStoreDesc(cursor.getString(cursor.getColumnIndex("desc")));
            setUrlTag(cursor.getString(cursor.getColumnIndex("url_tag")));
            setStoreName(cursor.getString(cursor.getColumnIndex("name")));
            setMerchantTeamId(cursor.getString(cursor.getColumnIndex("team_id")));
            // The stored categories and photos replace any already held.
            storeServiceItems = new ArrayList<>(Arrays.asList(TextUtils.split(cursor.getString(cursor.getColumnIndex("group_name")), ",")));
            String photosString = cursor.getString(cursor.getColumnIndex("photos"));
            String[] photosArray = TextUtils.split(photosString, ",");
            photos = new ArrayList<>();
            for (String photo : photosArray) {
                addPhotos(photo);
            }
            super.populateFromDb();
            cursor.moveToNext();
        }
        cursor.close();

        // Load the related address, operating hours and service groups of a stored record
        if (dbRecord) {
            GkStoreAddress storeAddress = new GkStoreAddress();

            storeAddress.setStore(this);
            storeAddress.populateFromDb();
            // A stored address row is kept only if its store id equals this id.
            if (storeAddress.dbRecord) {
                setStoreAddress(storeAddress);
            }

            // All eight days, public holiday included, are looked up one at a time; a day with no
            // stored row is left out.
            ArrayList<GkOperatingHours.Day> days = new ArrayList<>();
            days.add(GkOperatingHours.Day.Monday);
            days.add(GkOperatingHours.Day.Tuesday);
            days.add(GkOperatingHours.Day.Wednesday);
            days.add(GkOperatingHours.Day.Thursday);
            days.add(GkOperatingHours.Day.Friday);
            days.add(GkOperatingHours.Day.Saturday);
            days.add(GkOperatingHours.Day.Sunday);
            days.add(GkOperatingHours.Day.Public_Holiday);

            for (GkOperatingHours.Day day : days) {
                GkOperatingHours operatingHours = new GkOperatingHours();
                operatingHours.setDay(day);
                operatingHours.setStore(this);
                operatingHours.populateFromDb();
                if (operatingHours.dbRecord) {
                    addOperatingHours(operatingHours);
                }
            }

            // The cursor variable is reused for the service-group ids. Each stub group is then
            // filled from its own rows and passed through addServiceGroups, which keeps a new
            // group only if its store id equals this id.
            cursor = db.query("store_service_grp",
                    new String[]{"id"},
                    "store_id=?",
                    new String[]{getId()}, null, null, null);
            cursor.moveToFirst();
            ArrayList<GKStoreServiceGroup> storeServiceGroups = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                GKStoreServiceGroup storeServiceGroup = new GKStoreServiceGroup();
                storeServiceGroup.setServiceGroupId(cursor.getString(cursor.getColumnIndex("id")));
                storeServiceGroups.add(storeServiceGroup);

                cursor.moveToNext();
            }
            cursor.close();

            for (GKStoreServiceGroup storeServiceGroup : storeServiceGroups) {
                storeServiceGroup.populateFromDb();
                addServiceGroups(storeServiceGroup);
            }
        }


    }
}
