/*
 * Receives the result of an internet check as a single flag.
 */
package com.quateto.data.interfaces;

public interface OnInternetCheckCallback {

    public void onInternetStatus(boolean IsInternetIsAvailable);
}
