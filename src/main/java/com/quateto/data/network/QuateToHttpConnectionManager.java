package com.quateto.data.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quateto.data.constants.HTTPRequestType;
import com.quateto.data.interfaces.HttpDataEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Every connect does blocking network I/O and reads the full response, so it has to run off the
 * main thread.
 */
public class QuateToHttpConnectionManager {

    private HttpDataEventListener dataListener;
    private final String LOG_TAG = "ConnectionManager";

    public QuateToHttpConnectionManager(HttpDataEventListener dataListner) {
        // Required, because every step reports through this listener.
        if (dataListner == null) {
            throw new NullPointerException("HTTP DataEvent Listner is null");
        } else {
            this.dataListener = dataListner;
        }
    }

    /**
     * This method performs PUT Method
     *
     * @param url            A {@link URL} object for connecting to server.
     * @param headerProperty Headers will be used while sending the request.
     * @param requestBody    This is the Json body of the request
     * @return the connection the request was written to
     * @throws IOException
     */
    private HttpURLConnection put(URL url, HashMap<String, String> headerProperty,
                                  String requestBody) throws IOException {

        Log.i(LOG_TAG, "Connecting PUT Method for" + url.toString());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setReadTimeout(10000);
        httpConnection.setConnectTimeout(15000);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod(HTTPRequestType.PUT.name());

        // this set header properties

        if (headerProperty.get("Content-Type") != null) {
            httpConnection.addRequestProperty("Content-type",
                    headerProperty.get("Content-Type"));
        } else {
            httpConnection.addRequestProperty("Content-type",
                    "application/json;charset=UTF-8");
        }

        // Skips "Content-Type" so it is not added twice.
        for (String key : headerProperty.keySet()) {
            if (!"Content-Type".equals(key)) {
                httpConnection.addRequestProperty(key,
                        headerProperty.get(key));
            }
        }

        // The writer uses the platform default charset, whatever the Content-Type says. An empty
        // body is still written when requestBody is null.
        OutputStreamWriter streamWriter = new OutputStreamWriter(
                httpConnection.getOutputStream());
        // the add the requestBody
        if (requestBody != null) {
            streamWriter.write(requestBody);
        } else {
            streamWriter.write("");
        }

        // Closing flushes the body. onRequestSent fires after that and before any response is
        // read.
        streamWriter.close();
        dataListener.onRequestSent(System.currentTimeMillis());
        return httpConnection;
    }

    /**
     * This method performs DELETE Method
     *
     * @param url            A {@link URL} object for connecting to server.
     * @param headerProperty Headers will be used while sending the request.
     * @param requestBody    This is the Json body of the request
     * @return the connection the request was written to
     * @throws IOException
     */
    private HttpURLConnection delete(URL url, HashMap<String, String> headerProperty,
                                     String requestBody) throws IOException {
        Log.i(LOG_TAG, "Connecting DELETE Method for" + url.toString());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setReadTimeout(10000);
        httpConnection.setConnectTimeout(15000);
        // DELETE is sent with a body, the same way as PUT and POST.
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod(HTTPRequestType.DELETE.name());

        // this set header properties
        if (headerProperty.get("Content-Type") != null) {
            httpConnection.addRequestProperty("Content-type",
                    headerProperty.get("Content-Type"));
        } else {
            httpConnection.addRequestProperty("Content-type",
                    "application/json;charset=UTF-8");
        }

        for (String key : headerProperty.keySet()) {
            if (!"Content-Type".equals(key)) {
                httpConnection.addRequestProperty(key,
                        headerProperty.get(key));
            }
        }

        OutputStreamWriter streamWriter = new OutputStreamWriter(
                httpConnection.getOutputStream());
        // the add the requestBody
        if (requestBody != null) {
            streamWriter.write(requestBody);
        } else {
            streamWriter.write("");
        }

        streamWriter.close();
        dataListener.onRequestSent(System.currentTimeMillis());
        return httpConnection;
    }

    /**
     * This method performs POST Method
     *
     * @param url            A {@link URL} object for connecting to server.
     * @param headerProperty Headers will be used while sending the request.
     * @param requestBody    This is the Json body of the request
     * @return the connection the request was written to
     * @throws IOException
     */
    private HttpURLConnection post(URL url, HashMap<String, String> headerProperty,
                                   String requestBody) throws IOException {
        Log.i(LOG_TAG, "Connecting PUT Method for" + url.toString());
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setReadTimeout(10000);
        httpConnection.setConnectTimeout(15000);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod(HTTPRequestType.POST.name());

        // this set header properties
        if (headerProperty.get("Content-Type") != null) {
            httpConnection.addRequestProperty("Content-type",
                    headerProperty.get("Content-Type"));
        } else {
            httpConnection.addRequestProperty("Content-type",
                    "application/json;charset=UTF-8");
        }

        for (String key : headerProperty.keySet()) {
            if (!"Content-Type".equals(key)) {
                httpConnection.addRequestProperty(key,
                        headerProperty.get(key));
            }
        }

        OutputStreamWriter streamWriter = new OutputStreamWriter(
                httpConnection.getOutputStream());
        // the add the requestBody
        if (requestBody != null) {
            streamWriter.write(requestBody);
        } else {
            streamWriter.write("");
        }

        streamWriter.close();
        dataListener.onRequestSent(System.currentTimeMillis());
        return httpConnection;
    }

    /*
     * This method performs GET Method
	 *
	 * @param url
	 *            A {@link URL} object for connecting to server.
	 * @param headerProperty
	 *            Headers will be used while sending the request.
	 * @return the prepared connection
	 * @throws IOException
	 */
    private HttpURLConnection get(URL url, HashMap<String, String> headerProperty)
            throws IOException {

        // GET has no body. The request goes out only when getResponse asks for the response code,
        // after onRequestSent has already fired.
        Log.i(LOG_TAG, "Connecting GET Method for" + url.toString());

        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setReadTimeout(10000);
        httpConnection.setConnectTimeout(15000);
        httpConnection.setRequestMethod(HTTPRequestType.GET.name());

        // this set header properties
        if (headerProperty.get("Content-Type") != null) {
            httpConnection.addRequestProperty("Content-type",
                    headerProperty.get("Content-Type"));
        } else {
            httpConnection.addRequestProperty("Content-type",
                    "application/json;charset=UTF-8");
        }

        // ........Set HTTP headers........
        for (String key : headerProperty.keySet()) {
            if (!"Content-Type".equals(key)) {
                httpConnection.addRequestProperty(key,
                        headerProperty.get(key));
            }
        }
        dataListener.onRequestSent(System.currentTimeMillis());
        return httpConnection;
    }

    /**
     * This method send a http connection request based on the type of call passed as an argument.
     *
     * @param httpRequestType is an enum {@link HTTPRequestType}
     * @param requestUrl      is a string of the URL on which request is send
     * @param requestHeaders  are a hash map of parameter to be send in request header
     * @param requestBody     are the request json body which is send if needed
     * @throws Exception is thrown if http connection has failed
     */
    public void connect(final HTTPRequestType httpRequestType,
                        String requestUrl, HashMap<String, String> requestHeaders,
                        String requestBody)
            throws Exception {
        // A null URL is only logged; the listener gets no callback.
        if (requestUrl != null) {
            switch
                    (httpRequestType) {
                case POST:
                    URL _url = new URL(requestUrl);
                    getResponse(post(_url, requestHeaders, requestBody));
                    break;
                case PUT:
                    _url = new URL(requestUrl);
                    getResponse(put(_url, requestHeaders, requestBody));
                    break;
                case GET:
                    if (requestBody != null) {
                        _url = new URL(requestUrl + requestBody);
                    } else {
                        _url = new URL(requestUrl);
                    }
                    getResponse(get(_url, requestHeaders));
                    break;
                case DELETE:
                    _url = new URL(requestUrl);
                    getResponse(delete(_url, requestHeaders, requestBody));
                    break;
                default:
                    Log.e(LOG_TAG, "This Method is not supported by HTTP Protocols" + httpRequestType);
                    break;
            }

        } else {
            Log.e(LOG_TAG, "Failed to Connect as the requestURL is null");
        }


    }

    /**
     * This method is used to read the data received from the server
     *
     * @param connection HttpURLConnection
     * @throws Exception
     */
    private void getResponse(HttpURLConnection connection)
            throws Exception {
        // For GET this is the call that actually sends the request, and it blocks until the status
        // line arrives.
        dataListener.onResponseReceived(System.currentTimeMillis(), connection.getResponseCode());
        final Integer responseCode = connection.getResponseCode();
        BufferedReader reader = null;
        final StringBuilder res = new StringBuilder();
        try {

            // HttpURLConnection throws here for error status codes, so a 4xx or 5xx ends up in the
            // catch below with an empty body.
            reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String line = "";

            // until No info from server
            while ((line = reader.readLine()) != null) {
                // Lines are joined without their line breaks.
                res.append(line);
            }
            // Deliver the response on the main thread
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {

                            // If the listener throws, it is called again with 500 and an empty
                            // body.
                            try {

                                dataListener.onDataReceived(
                                        System.currentTimeMillis(),
                                        responseCode, res.toString());
                            } catch (Exception e1) {
                                dataListener.onDataReceived(
                                        System.currentTimeMillis(), 500, "");
                            }

                        }
                    });
        } catch (final Exception p_e) {
            // on a read failure report the status code with an empty body
            p_e.printStackTrace();
            // This failure callback runs on the calling thread, not the main thread, and
            // getResponseCode can throw again here.
            dataListener.onDataReceived(System.currentTimeMillis(),
                    connection.getResponseCode(), "");
        } finally {
            if (reader != null) {
                reader.close();
            }
            connection.disconnect();
        }
    }
}
