package com.quateto.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.quateto.data.interfaces.OnInternetCheckCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Polls in a chain of AsyncTasks: check, wait up to INTERVAL ms, notify queued callbacks, then
 * start the next task. Polling never stops once started.
 */
public class ConnectivityProvider {
    private static final String TAG = "ConnectivityProvider";
    private static Context _context;
    static ConnectivityProvider _provider;
    private static int INTERVAL = 3000;
    private Handler handler;
    private ArrayList<OnInternetCheckCallback> internetCallbackList = null;
    private Object _obj = new Object();
    private InternetConnectionProvider connectionProvider;

    boolean _isInternetAvailable;


    /**
     * This is a private Constructor that is used to intialize some of the variable when first time when the object is intialized.
     */
    private ConnectivityProvider(Context context) {
        _context = context;
        internetCallbackList = new ArrayList<>();
        connectionProvider = new InternetConnectionProvider();
        connectionProvider.execute();
    }

    public static ConnectivityProvider getInstance(Context context) {
        // A new instance, and a new polling chain, is made only when no instance or context
        // exists; otherwise the instance is kept and only the context is swapped.
        if (_context == null || _provider == null) {
            _provider = new ConnectivityProvider(context);
        }

        if (_context != context) {
            updateContext(context);
        }
        return _provider;
    }


    /**
     * This method helps to update the context of this instance whenever this method call is required.
     *
     * @param context is an instance of {@link Context} which is needed for {@link ConnectivityManager}
     */
    private static void updateContext(Context context) {
        _context = context;
    }

    /**
     * This method is used to set an interface depending on the internet connectivity of the device
     *
     * @param _internetCallback
     */
    public void setInternetCallback(OnInternetCheckCallback _internetCallback) {
        // Callbacks are one-shot: the list is cleared after each delivery, so a caller must
        // register again for the next result.
        internetCallbackList.add(_internetCallback);
    }

    /**
     * This method finds if the URL passed is reacable or Not with the device network connection
     *
     * @param urlObject is an instance of {@link URL}
     * @return true if the URL is reacable or else returns false
     */
    private boolean executeReq(URL urlObject) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
        conn.setReadTimeout(100000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        try {
            conn.connect();
            // Only an exact 200 counts as reachable; redirects and any other code give false.
            return (200 == conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * This method returns true if a internet connection is present with the device and the device is able to reach a URL
     *
     * @return returns true if internet connection is available or else returns false
     */
    // first check for Active network connection and then check if an URL you try are reachable
    private boolean checkInternetConnection() throws IOException {

        ConnectivityManager cm = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            _isInternetAvailable = false;
        } else {
            URL _urlGoogle = new URL("http://m.google.com");
            URL _urlWiki = new URL("http://m.wikipedia.org");
            // Wikipedia is tried first, Google only when it answers with something other than 200.
            // An IOException from the first call skips the second.
            _isInternetAvailable = executeReq(_urlWiki) || executeReq(_urlGoogle);
        }
        return _isInternetAvailable;
    }

    /*
        This method is to get the current Internet Status
     */
    public void getCurrentInternetStatus(OnInternetCheckCallback _callback) {
        internetCallbackList.add(_callback);
        // A zero interval skips the wait in the running task, and a task already waiting is woken,
        // so this callback gets the result of the current check. INTERVAL is static and shared.
        synchronized (_obj) {
            INTERVAL = 0;
            _obj.notify();
        }
    }

    /**
     * This method return the latest Internet status recorded
     *
     * @return returns a boolean latest status recorded of internet availability
     */
    public boolean getLastKnowInternetState() {
        return _isInternetAvailable;
    }

    class InternetConnectionProvider extends AsyncTask<Void, Void, Void> {
        private boolean latestStatus = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // On an exception latestStatus stays false for this task, while
                // _isInternetAvailable keeps its earlier value.
                latestStatus = checkInternetConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                synchronized (_obj) {
                    if (INTERVAL > 0) {
                        _obj.wait(INTERVAL);
                    }
                }
                // Restored after each wait, so a zero from getCurrentInternetStatus lasts a single
                // cycle.
                INTERVAL = 3000;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (OnInternetCheckCallback callback : internetCallbackList) {
                callback.onInternetStatus(latestStatus);
            }
            internetCallbackList.clear();
            handler = new Handler();
            // The next task is posted, not started inline, so this onPostExecute completes first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionProvider = new InternetConnectionProvider();
                    connectionProvider.execute();
                }
            });


        }


    }
}
