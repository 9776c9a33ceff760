/*
 * Base for request managers: a subclass supplies its class, endpoint, request body and response
 * parsing, and this class sends the request and reports results to an OnDataListener. sendRequest
 * uses the last known connectivity state to either start a background RequestHandler at once or
 * queue it until an asynchronous connectivity check answers in onInternetStatus. The dummnyCheck
 * flag, set by each sendRequest, tells onInternetStatus which of those two paths the answer
 * belongs to. Results come back through the HttpDataEventListener callbacks, and JSON failures and
 * connection exceptions reach the listener as INTERNAL_ERROR.
 */
package com.quateto.data.network.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quateto.data.R;
import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.HttpDataEventListener;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.interfaces.OnInternetCheckCallback;
import com.quateto.data.network.ConnectivityProvider;
import com.quateto.data.network.QuateToHttpConnectionManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;

public abstract class BaseNetworkRequestManager implements HttpDataEventListener, OnInternetCheckCallback {
    /**
     * Static, so every subclass shares one value; the first constructor overwrites it with the
     * simple name of the class being built.
     */
    protected static String TAG = null;
    protected static String KEY_BODY = "Body";
    protected static String KEY_HEADER = "Header";
    /**
     * Negative, so it cannot be confused with an HTTP status code passed to onErrorResponse.
     */
    public static Integer INTERNET_ERROR = -1000;
    public static Integer INTERNAL_ERROR = -2000;
    /**
     * Instances
     */
    protected OnDataListener dataListner;
    protected String endPointName;
    /**
     * The most recent task; replaced on every sendRequest.
     */
    RequestHandler handler;
    protected Class aClass;
    /**
     * Set to the current time in milliseconds when a task starts its background work, or when a
     * delayed request fails for lack of internet.
     */
    private Long uniqueRequestId;
    /**
     * Request Info
     */
    private HashMap<String, String> header;
    /**
     * Request Map & Info
     */
    private HashMap<String, Object> requestHolder = null;
    private HTTPRequestType requestMethod;
    private String baseURL = null;
    /**
     * Misc Instances
     */
    private boolean dummnyCheck = true;
    // One task per delayed request, in the order the status checks answer.
    private LinkedList<RequestHandler> delayedHandlers = new LinkedList<>();
    /**
     * Static and shared by all managers; fetched again on each sendRequest.
     */
    private static ConnectivityProvider interetConnectivityProvier;

    private Context context;
    private QuateToHttpConnectionManager connectionManager;

    public void setDataListner(OnDataListener dataListener) {
        this.dataListner = dataListener;
    }

    protected Context getContext() {
        return context;
    }

    public BaseNetworkRequestManager(Context context) {
        this.context = context.getApplicationContext();
        // Must run before TAG is set, because getClassName returns the aClass the subclass assigns
        // here.
        setClassName();
        TAG = getClassName().getSimpleName();
        setEndPoint();
        Log.i(TAG, "Initialized");

        requestHolder = new HashMap<>();
        connectionManager = new QuateToHttpConnectionManager(this);
        baseURL = context.getString(R.string.baseURL);
        // Every request carries a JSON content type; subclasses add further headers through
        // addHeaderProperty.
        addHeaderProperty("Content-Type", "application/json");
    }

    /**
     * Same setup as the other constructor plus the listener, but TAG is not assigned here.
     */
    public BaseNetworkRequestManager(Context context, OnDataListener dataSetListner) {
        this.context = context.getApplicationContext();
        setDataListner(dataSetListner);
        setClassName();
        setEndPoint();

        requestHolder = new HashMap<>();
        connectionManager = new QuateToHttpConnectionManager(this);
        baseURL = context.getString(R.string.baseURL);
        addHeaderProperty("Content-Type", "application/json");
    }

    public void sendRequest() {
        // A new task per call, since an AsyncTask can be executed only once and its body is
        // captured at construction.
        handler = new RequestHandler();
        interetConnectivityProvier = ConnectivityProvider.getInstance(context);
        if (interetConnectivityProvier.getLastKnowInternetState()) {
            Log.e(aClass.getSimpleName(), "Sending Immediate Request");
            dummnyCheck = true;
            // On the immediate path the status check still runs, but with dummnyCheck true its
            // answer is only logged.
            interetConnectivityProvier.getCurrentInternetStatus(this);
            handler.execute();
        } else {
            Log.e(aClass.getSimpleName(), "SENDING DEALYED REQUEST");
            dummnyCheck = false;
            // Queued before the check starts, so the task is already there when onInternetStatus
            // polls for it.
            delayedHandlers.add(handler);
            interetConnectivityProvier.getCurrentInternetStatus(this);
        }
    }

    protected void addHeaderProperty(String key, String value) {
        if (header == null) header = new HashMap<>();
        header.put(key, value);
    }


    @Override
    public void onInternetStatus(boolean connected) {
        // The flag holds whatever the latest sendRequest set, so an answer still pending is
        // handled according to the most recent call's path.
        if (dummnyCheck) {
            Log.d(aClass.getSimpleName(), "Dummy Check Result - " + connected);
        }
        //if dummy is not true
        else {
            Log.e(aClass.getSimpleName(), "Internet Status - Processing Delayed Request "+connected);
            // Takes the oldest queued task, pairing each answer with one delayed request in order.
            RequestHandler delayed = delayedHandlers.poll();
            if (connected) {
                delayed.execute();
            } else {
                // The id is set here because the task never runs and so never sets it itself.
                setUniqueRequestId(System.currentTimeMillis());
                if (dataListner != null)
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), INTERNET_ERROR);
            }
        }
    }

    public void setRequestMethod(HTTPRequestType requestMethod) {
        this.requestMethod = requestMethod;
    }

    protected HTTPRequestType getRequestMethod() {
        return requestMethod;
    }

    public void setUniqueRequestId(Long uniqueRequestId) {
        this.uniqueRequestId = uniqueRequestId;
    }

    public Long getUniqueRequestId() {
        return uniqueRequestId;
    }

    public Class getClassName() {
        return aClass;
    }

    @Override
    public void onRequestSent(long timestamp) {

    }

    @Override
    public void onResponseReceived(long timeStamp, int httpCode) {
    }

    @Override
    public void onDataReceived(long timeStamp, int httpCode, Object rawData) {
        // A parse failure in the subclass becomes an INTERNAL_ERROR for the listener instead of
        // propagating.
        try {
            processResponse(timeStamp, httpCode, rawData);
        } catch (JSONException e) {
            e.printStackTrace();
            if (dataListner != null) {
                dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), INTERNAL_ERROR);
            }
        }
    }

    /**
     * Collapses status codes into a few groups: 400 to 404 give 400, 500 to 502 give 500, 503 and
     * 504 give 503, and any other code gives INTERNAL_ERROR; for example 401 is reported as 400.
     * Nothing is reported if no listener is set.
     */
    protected void processGenericHttpCodes(int httpCode) {
        if (dataListner != null) {
            switch (httpCode) {
                case 400:
                case 401:
                case 402:
                case 403:
                case 404:
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), HttpURLConnection.HTTP_BAD_REQUEST);
                    break;
                case 500:
                case 501:
                case 502:
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), HttpURLConnection.HTTP_INTERNAL_ERROR);
                    break;
                case 503:
                case 504:
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), HttpURLConnection.HTTP_UNAVAILABLE);
                    break;
                default:
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), INTERNAL_ERROR);
                    break;
            }
        }
    }

    public OnDataListener getDataListner() {
        return dataListner;
    }

    /**
     * Abstract Methods
     */
    protected abstract void setClassName();

    protected abstract void setEndPoint();

    protected abstract String getRequestBody();

    /**
     * Subclasses parse rawData here and may fall back on processGenericHttpCodes for error codes.
     */
    protected abstract void processResponse(long timeStamp, int httpCode, Object rawData) throws JSONException;

    //Background task that sends the request through the connection manager
    class RequestHandler extends AsyncTask<Void, Void, Void> {
        // Built when the request is made, so it carries the state (such as the page) of that moment.
        private final String requestBody = getRequestBody();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on the task's worker thread, so the id reflects when the request actually
                // started.
                setUniqueRequestId(System.currentTimeMillis());
                // A null endpoint sends to the base URL alone; otherwise the endpoint string is
                // appended to the base URL with no separator added.
                connectionManager.connect(requestMethod, endPointName == null ? baseURL : baseURL + endPointName, header, requestBody);
            } catch (Exception e) {
                e.printStackTrace();
                if (dataListner != null) {
                    // Called from the worker thread, not the main thread.
                    dataListner.onErrorResponse(getClassName(), getUniqueRequestId(), INTERNAL_ERROR);
                }
            }
            return null;
        }
    }
}
