/*
 * Reports a request's outcome, identified by class and request id, with data on success.
 */
package com.quateto.data.interfaces;

public interface OnDataListener {
    public void onSuccessResponse(Class clazz, long requestId, int status, int responseCode,
                                  Object data,Object actualResponseData);

    public void onErrorResponse(Class clazz, long requestId, int status);
}
