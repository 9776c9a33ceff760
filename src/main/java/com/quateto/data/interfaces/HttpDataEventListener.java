/*
 * Receives timestamped HTTP events: request sent, response code received, then body received.
 */
package com.quateto.data.interfaces;

public interface HttpDataEventListener {
    public void onRequestSent(long time);

    public void onResponseReceived(long time, int responseCode);

    public void onDataReceived(long time, int status, Object data);
}
