package com.quateto.data.interfaces;

/**
 * Notified when the data set of the given class has been updated.
 */
public interface DataSetListner {

    /**
     * Only the updated class is passed, never the data itself.
     */
    public void onDataSetUpdated(Class clazz);
}
