/*
 * Drives the sign-in screen: it configures SimpleFacebook, shows a login fragment chosen by intent
 * extras, logs the user in through Facebook, copies the profile into the shared GKUserObject and
 * then asks the server to authenticate or register that user. Server answers come back through the
 * OnDataListener callbacks, which notify the stored UserAuthenticationListner, record analytics
 * events keyed by source and can switch the flow to registration. skipAuth decides between login
 * and registration, and connectSocial makes onStart begin a Facebook login at once.
 * currentFragment tracks the fragment in the content container so that activity results and swaps
 * reach it.
 */
package dna.com.quateto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.interfaces.UserAuthenticationListner;
import com.quateto.data.network.managers.UserAuthenticationManager;
import com.quateto.data.network.managers.UserRegistrationManager;
import com.quateto.data.objects.GKMixpanel;
import com.quateto.data.objects.GKUserObject;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.GKBaseFragment;
import dna.com.quateto.fragments.UserLoginHomeFragment;
import dna.com.quateto.fragments.UserRegistrationFragment;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseContainer extends GKBaseContainer implements OnDataListener {

    public static final String KEY_CANCELLABLE = "cancellable";
    public static final String KEY_SOCIAL_CONNECTION = "connect_social";
    public static final String KEY_SOURCE = "source";
    private static final String TAG = "BaseContainer";
    /**
     * Requested at Facebook login through the configuration built in onCreate.
     */
    Permission[] permissions = new Permission[]{Permission.USER_PHOTOS, Permission.EMAIL, Permission.PUBLISH_ACTION,
            Permission.USER_BIRTHDAY, Permission.PUBLIC_PROFILE};
    private SimpleFacebook mSimpleFacebook;
    AppCompatActivity activity;
    UserAuthenticationListner userAuthenticationListner;
    GKBaseFragment currentFragment;

    /**
     * When true, startUserAuthentication sends a registration request instead of a login; it is
     * set by setSkipAuth or by a 1002 error and cleared in onStop.
     */
    private boolean skipAuth = false;
    private boolean connectSocial = false;
    /**
     * Analytics events are tracked under this name; it stays empty unless the intent carries
     * KEY_SOURCE.
     */
    private String source = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;

        // The configuration must be set before getInstance so that the instance uses this app id
        // and permission list.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace("dna.com.quateto")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        // Called after setContentView, since the fragment it may add goes into
        // R.id.contentContainer.
        processIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setSkipAuth(boolean skipAuth) {
        this.skipAuth = skipAuth;
    }

    /**
     * Both the cancellable and the social-connection extras show a UserLoginHomeFragment with the
     * same arguments; if both are present, the second replace runs on top of the first. The source
     * argument is null when the extra is absent, while the source field then keeps its empty
     * default.
     */
    private void processIntent(Intent intent) {
        if(intent.hasExtra(KEY_CANCELLABLE)) {
            boolean cancellable = intent.getBooleanExtra(KEY_CANCELLABLE, true);
            currentFragment = new UserLoginHomeFragment();
            Bundle bundleInstance = new Bundle();
            bundleInstance.putBoolean(KEY_CANCELLABLE, cancellable);
            bundleInstance.putString(KEY_SOURCE, intent.getStringExtra(KEY_SOURCE));
            currentFragment.setArguments(bundleInstance);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, currentFragment).commit();
        }
        if(intent.hasExtra(KEY_SOCIAL_CONNECTION)) {
            connectSocial = intent.getBooleanExtra(KEY_SOCIAL_CONNECTION, false);
            // Defaults to true when only the social-connection extra is present.
            boolean cancellable = intent.getBooleanExtra(KEY_CANCELLABLE, true);
            currentFragment = new UserLoginHomeFragment();
            Bundle bundleInstance = new Bundle();
            bundleInstance.putBoolean(KEY_CANCELLABLE, cancellable);
            bundleInstance.putString(KEY_SOURCE, intent.getStringExtra(KEY_SOURCE));
            currentFragment.setArguments(bundleInstance);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, currentFragment).commit();
        }
        if(intent.hasExtra(KEY_SOURCE)) {
            source = intent.getStringExtra(KEY_SOURCE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset so that a later restart neither repeats an automatic Facebook login nor stays in
        // registration mode.
        skipAuth = false;
        connectSocial = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connectSocial is only set by processIntent, so this fires only on the first start after
        // such an intent; currentFragment must already exist, and the same branch of processIntent
        // creates it.
        if(connectSocial) {
            currentFragment.showLoadingView();
            authenticateFB(null);
        }
    }

    /**
     * Authenticates the FB info with the server and fetches the user profile
     */
    public void authenticateFB(final UserAuthenticationListner userAuthenticationListner) {
        // The listener is also stored in the field so the profile and server callbacks later
        // report to it; with a null listener, as onStart passes, failures and cancellations reach
        // no one.
        this.userAuthenticationListner = userAuthenticationListner;
        mSimpleFacebook.login(new OnLoginListener() {
                                  @Override
                                  public void onException(Throwable throwable) {
                                      if(userAuthenticationListner != null) {
                                        userAuthenticationListner.onAuthenticationCancelled("exception");
                                      }
                                  }

                                  @Override
                                  public void onFail(String s) {
                                      if(userAuthenticationListner != null) {
                                        userAuthenticationListner.onAuthenticationCancelled(s);
                                      }

                                  }

                                  @Override
                                  public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                                      Log.i(TAG, "Logged in");
                                      GKApp.getInstance().setSimpleFacebook(mSimpleFacebook);
                                      // In social-connect mode (the intent's extra, which a stop
                                      // does not reset) the profile goes to the app's
                                      // connected-account callback and the screen closes without
                                      // server authentication.
                                      if(!getIntent().getBooleanExtra(KEY_SOCIAL_CONNECTION, false)) {
                                          fetchFBProfile();
                                      } else {
                                          GKApp.getInstance().getSocialProfile(GKApp.getInstance().getOnSocialAccountConnected());
                                          finish();
                                      }

                                  }

                                  // A cancelled login notifies nobody and leaves the screen as it
                                  // is.
                                  @Override
                                  public void onCancel() {

                                  }
                              }
        );

    }
    /**
     * Requests the listed profile fields; the answer arrives asynchronously in onComplete, which
     * fills the shared user object and starts server authentication with the listener stored by
     * authenticateFB.
     */
    public void fetchFBProfile() {
        Log.d("TAG", "Fetching Users FB Profile!!");
        /**
         * Preparing request parameters For Facebook
         */
        Profile.Properties properties = new Profile.Properties.Builder()
                .add("first_name")
                .add("last_name")
                .add("gender")
                .add("id")
                .add("picture")
                .add("birthday")
                .add("email")
                .build();

        /*
        * On complete
         */
        OnProfileListener onProfileListener =
                new OnProfileListener() {

                    @Override
                    public void onComplete(Profile profile) {
                        Log.i(TAG, "My profile id = " + profile.getId());
                        GKUserObject userProfile = GKUserObject.getInstance();

                        userProfile.setEmail(profile.getEmail());
                        userProfile.setUsername(profile.getId());
                        userProfile.setFirstname(profile.getFirstName());
                        userProfile.setLastname(profile.getLastName());
                        userProfile.setGender(profile.getGender());
                        userProfile.setFacbookId(profile.getId());
                        // The picture address is built from the profile id rather than taken from
                        // the returned picture field.
                        userProfile.setPicture("https://graph.facebook.com/" + profile.getId() + "/picture?type=large");
                        // A missing birthday leaves whatever value the shared object already held.
                        if(profile.getBirthday() !=null){
                        	userProfile.setBithday(profile.getBirthday());
                        }

                        // The access token serves both as the Facebook token and as the password
                        // on the shared user object.
                        userProfile.setFacebookToken(mSimpleFacebook.getAccessToken().getToken());
                        userProfile.setPassword(mSimpleFacebook.getAccessToken().getToken());

                        startUserAuthentication(userAuthenticationListner);
                    }
                };
        mSimpleFacebook.getProfile(properties, onProfileListener);
    }


    /**
     * The chosen image comes back through onActivityResult, which forwards it to currentFragment
     * under UserRegistrationFragment.PICK_PHOTO_FOR_AVATAR.
     */
    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, UserRegistrationFragment.PICK_PHOTO_FOR_AVATAR);
    }

    /**
     * Both branches track an initiate event under source and pass this activity as the data
     * listener, so the outcome arrives in onSuccessResponse or onErrorResponse.
     */
    public void startUserAuthentication(UserAuthenticationListner userAuthenticationListner) {
        this.userAuthenticationListner = userAuthenticationListner;
        if(!skipAuth) {
           
            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put(getString(R.string.strEventLogin), getString(R.string.strActionInitiate));
            GKMixpanel.getInstance(this).getMixpanel().trackMap(source, eventMap);

            UserAuthenticationManager authManager = new UserAuthenticationManager(this, this);
            authManager.setSourceEvent(source);
            authManager.sendRequest();
        } else {

            Map<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put(getString(R.string.strEventSignup), getString(R.string.strActionInitiate));
            GKMixpanel.getInstance(this).getMixpanel().trackMap(source, eventMap);

            UserRegistrationManager userRegistrationManager = new UserRegistrationManager(this, this);
            userRegistrationManager.setSource(source);
            userRegistrationManager.sendRequest();
        }
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object data, Object rawResponse) {
        // userAuthenticationListner is the one last set by authenticateFB or
        // startUserAuthentication, and data must be a GKUserObject, since it is cast here for the
        // listener, the stored user id and the Intercom email registration.
        userAuthenticationListner.onAuthenticationCompleted((GKUserObject) data);
        ((GKApp) getApplication()).setLoggedInUserId(((GKUserObject) data).getUserId());

        Intercom.client().registerIdentifiedUser(new Registration().withEmail(((GKUserObject) data).getEmail()));

        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put(getString(R.string.strEventLogin),  getString(R.string.strActionSuccess));
        GKMixpanel.getInstance(this).getMixpanel().trackMap(source, eventMap);
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        // Error 1002 is split by whether the shared user has Facebook data. Without it, the
        // listener is told of cancellation. With it, the flow turns to registration: skipAuth is
        // set so the next startUserAuthentication registers, and UserRegistrationFragment is shown
        // with social set to false. Any other code cancels with that code as text, and every path
        // tracks a fail event.
        if((GKUserObject.getInstance().getFacebook() == null) && errorCode ==1002 ) {
            userAuthenticationListner.onAuthenticationCancelled("" + errorCode);
        } else if(errorCode== 1002 && GKUserObject.getInstance().getFacebook() != null) {
            skipAuth = true;
            Bundle arguments = new Bundle();
            arguments.putBoolean("social", false);
            GKBaseFragment next = new UserRegistrationFragment();
            next.setArguments(arguments);
            // Removed and replaced in two separate transactions, committed in that order.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, next).commit();
            currentFragment = next;
        } else {
            userAuthenticationListner.onAuthenticationCancelled("" + errorCode);
        }

        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put(getString(R.string.strEventLogin), getString(R.string.strActionFail));
        GKMixpanel.getInstance(this).getMixpanel().trackMap(source, eventMap);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SimpleFacebook gets the result first so a pending login can complete; the fragment then
        // sees every result, including the image pick.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the same two-step swap as onErrorResponse and makes next the fragment that later
     * results go to.
     */
    public void launchNextFragment(GKBaseFragment next, boolean addToBackStack) {
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, next).commit();
        currentFragment = next;
    }
}
