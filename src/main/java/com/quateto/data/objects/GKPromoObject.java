/*
 * Shared in-memory holder for a promo title and a list of store strings.
 */
package com.quateto.data.objects;

import java.util.ArrayList;

public class GKPromoObject {
    private static GKPromoObject instance;
    private String title;

    private ArrayList<String> stores = new ArrayList<String>();

    private GKPromoObject(){

    }

    public static GKPromoObject getInstance(){
        if (instance == null) {
            instance = new GKPromoObject();
        }
        return instance;
    }

    public ArrayList<String> getStores() {
        return stores;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The given list is kept by reference, so clearStores or later changes to it affect the
     * caller's list too.
     */
    public void setStores(ArrayList<String> stores) {
        this.stores = stores;
    }

    public void clearStores(){
        stores.clear();
    }

    public void setTitle(String s) {
        this.title = s;
    }
}
