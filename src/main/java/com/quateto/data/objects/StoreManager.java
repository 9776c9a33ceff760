/*
 * Keeps one in-memory cache of stores for the whole process and keeps it in step with the
 * database: adding saves the store, replacing first deletes the cached store's rows, and clearing
 * deletes every cached store. Stores are matched with GkStoreObject.equals, that is, by id.
 */
package com.quateto.data.objects;

import java.util.ArrayList;
import java.util.List;

public class StoreManager {

    private ArrayList<GkStoreObject> storeList;

    static StoreManager storeManager = null;

    private StoreManager() {
        storeList = new ArrayList<>();
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static StoreManager getInstance() {
        if (storeManager == null) {
            storeManager = new StoreManager();
        }
        return storeManager;
    }
    public void addOrUpdateStore(GkStoreObject storeObject) {
        int storeIndex = -1;
        for (int index = 0; index < storeList.size(); index ++) {
            if (storeObject.equals(storeList.get(index))) {
                storeIndex = index;
            }
        }
        if (storeIndex >= 0) {
            // The old records go first, as they share the new store's id.
            storeList.get(storeIndex).removeFromDb();
            storeObject.saveToDb();
            storeList.remove(storeIndex);
            storeList.add(storeIndex, storeObject);
        } else {
            storeObject.saveToDb();
            storeList.add(storeObject);
        }
    }

    public void clearStores() {
        if (storeList != null) {
            for (GkStoreObject store : storeList) {
                store.removeFromDb();
            }
        }
        storeList.clear();
    }

    public List<GkStoreObject> getStores() {
        return storeList;
    }

    /**
     * A linear scan returns the first store with this id, or null; storeId must be non-null once
     * the cache holds stores.
     */
    public GkStoreObject getCachedStoreById(String storeId) {
        if (storeList == null) {
            storeList = new ArrayList<>();
        }
        for (int index = 0; index < storeList.size(); index ++) {
            if (storeId.equals(storeList.get(index).getId())) {
                return storeList.get(index);
            }
        }
        return null;
    }

}
