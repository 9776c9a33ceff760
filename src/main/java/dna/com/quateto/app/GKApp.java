/*
 * Application class that sets up shared services when the process starts and keeps track of the
 * signed-in user. onCreate sets up the database helper and the default SharedPreferences, which
 * the static getPrefsValue and savePrefsValue helpers rely on. It then restores any saved user ID
 * and, if one exists, loads the cached user object and refreshes the profile over the network. The
 * OnDataListener callbacks either confirm that user and register them with Intercom, or clear the
 * saved ID and the cached user. It also configures the image loader, Cloudinary and a category
 * service, and passes Facebook profile fetches on to a registered listener.
 */
package dna.com.quateto.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserProfileManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.storage.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;

import dna.com.quateto.R;
import dna.com.quateto.app.utils.CloudinaryHelper;
import dna.com.quateto.interfaces.OnSocialAccountConnected;
import dna.com.quateto.services.SearchCategoryService;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

public class GKApp extends Application implements OnDataListener {

    /**
     * Preference key holding the signed-in user ID; an empty or absent value means nobody is
     * signed in.
     */
    public static String KEY_LOGGED_IN_USERID="udidid";
    public static final String KEY_USER_LOGIN="dna.com.auth.user.complete";

    protected String loggedInUserId;
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    static GKApp instance;
    ImageLoaderConfiguration config = null;
    ImageLoader loader;

    private OnSocialAccountConnected onSocialAccountConnected;
    /**
     * Assigned in onCreate; the static prefs helpers throw NullPointerException if they are called
     * earlier.
     */
    private static SharedPreferences sp;
    private SimpleFacebook simpleFacebook;

    /**
     * The runtime type of def picks the typed getter, so def must be a String, Integer, Long or
     * Boolean; e.g. passing 0 reads an int, while 0L reads a long. A null def matches no branch
     * and throws.
     */
    public static Object getPrefsValue(String key, Object def) {

        if (def instanceof String)
            return sp.getString(key, (String) def);
        else if (def instanceof Integer)
            return sp.getInt(key, (Integer) def);
        else if (def instanceof Long)
            return sp.getLong(key, (Long) def);
        else if (def instanceof Boolean)
            return sp.getBoolean(key, (Boolean) def);
        else {
            throw new IllegalArgumentException("No Default Value found");
        }

    }

    /**
     * Uses the same type dispatch as getPrefsValue, and a null value throws; commit writes
     * synchronously, so the value is stored when this returns.
     */
    public static void savePrefsValue(String key, Object value) {

        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else {
            throw new IllegalArgumentException("Invalid Default Value format");
        }

        editor.commit();

    }

    public static GKApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DBHelper.initDBHelps(getApplicationContext());

        sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The default is an empty string, so a missing entry and a cleared entry both mean no
        // saved user.
        loggedInUserId = String.valueOf(GKApp.getPrefsValue(GKApp.KEY_LOGGED_IN_USERID, ""));

        if (loggedInUserId.length() == 0) {
            loggedInUserId = null;
        } else {

            GKUserObject.getInstance().setUserId(loggedInUserId);
            GKUserObject.getInstance().populateFromDb();

            //Async call to fetch profile inside #GKApp.java class
            UserProfileManager profileManager = new UserProfileManager(this, this);
            // This object is passed as the listener, so the result arrives in onSuccessResponse or
            // onErrorResponse below.
            profileManager.sendRequest();
        }

        // Use this class to initialize any settings for the image loader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getResources().getDrawable(R.drawable.place_holder)) // resource or drawable
                .showImageOnFail(getResources().getDrawable(R.drawable.img_not_available_sq)) // resource or drawable
                .build();

        // The disk cache is capped at 1000 files; images show the placeholder while loading and
        // the not-available image if loading fails.
        config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(1000)
                .defaultDisplayImageOptions(options)
                .build();

        loader = ImageLoader.getInstance();
        loader.init(config);

        // Creates the Cloudinary singleton with the application context, so later getInstance
        // calls reuse it.
        CloudinaryHelper.getInstance(this);
        Intent i= new Intent(getApplicationContext(), SearchCategoryService.class);
        startService(i);

        Intercom.initialize(this, getResources().getString(R.string.intercomKEY), getResources().getString(R.string.intercomAppId));

    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {
        // Callbacks are matched by simple class name, so only profile responses are handled here.
        if (aClass.getSimpleName().equals(UserProfileManager.class.getSimpleName())) {
            // Saves again the ID held by the user object after the profile refresh, then
            // identifies the user to Intercom by email.
            setLoggedInUserId(GKUserObject.getInstance().getUserId());

            Intercom.client().registerIdentifiedUser(new Registration().withEmail(GKUserObject.getInstance().getEmail()));
        }
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        Log.e(aClass.getSimpleName(), "Error Code :" + errorCode);
        // Any failed profile fetch, whatever the error code, signs the user out: the prefs entry
        // is cleared, the cached user removed and the field set to null.
        if (aClass.getSimpleName().equals(UserProfileManager.class.getSimpleName())) {
            savePrefsValue(KEY_LOGGED_IN_USERID, "");
            GKUserObject.getInstance().removeFromDb();
            setLoggedInUserId(null);
        }
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    /**
     * A null or empty ID first saves an empty string and then removes the key, so getPrefsValue
     * afterwards returns its default; any other ID is saved unchanged.
     */
    public void setLoggedInUserId(String loggedInUserId) {
        this.loggedInUserId = loggedInUserId;

        savePrefsValue(KEY_LOGGED_IN_USERID, loggedInUserId == null ? "" : loggedInUserId);
        if (loggedInUserId == null || (loggedInUserId != null && loggedInUserId.length() == 0)) {
            sp.edit().remove(KEY_LOGGED_IN_USERID).commit();
        }

    }



    /**
     * The listener is kept in a field for getOnSocialAccountConnected. If no SimpleFacebook was
     * set through setSimpleFacebook, the request is reported as cancelled at once. Otherwise the
     * listed profile fields are requested and the result is passed back as a facebook account.
     */
    public void getSocialProfile(final OnSocialAccountConnected onSocialAccountConnected) {
        this.onSocialAccountConnected=onSocialAccountConnected;
        Log.d("TAG", "Fetching Users FB Profile!!");
        Profile.Properties properties = new Profile.Properties.Builder()
                .add("first_name")
                .add("last_name")
                .add("gender")
                .add("id")
                .add("picture")
                .add("birthday")
                .add("email")
                .build();

        OnProfileListener onProfileListener = new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                onSocialAccountConnected.onSocialAccountConnected(profile, OnSocialAccountConnected.SocialAccount.facebook);
            }
        };

        if (simpleFacebook!=null) {
            simpleFacebook.getProfile(properties, onProfileListener);
        } else {
            onSocialAccountConnected.onSocialAccountCancelled(OnSocialAccountConnected.SocialAccount.facebook);
        }

    }

    public SimpleFacebook getSimpleFacebook() {
        return simpleFacebook;
    }

    public void setSimpleFacebook(SimpleFacebook simpleFacebook) {
        this.simpleFacebook = simpleFacebook;
    }

    public OnSocialAccountConnected getOnSocialAccountConnected() {
        return onSocialAccountConnected;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex before onCreate runs, so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }
}
