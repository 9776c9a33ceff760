/*
 * Runs the home screen. A search box either opens a store profile or starts a search, and a tab
 * pager shows pages that depend on who is logged in. The user id seen at creation is kept in
 * shownUserId, and onResume compares it with the app's current id to rebuild the tabs and register
 * the device for push. Logout starts in removeRegistrationFromBackend. The stored user is cleared
 * only once every device request still open has been answered through the OnDataListener
 * callbacks, which deviceRequests tracks. Image picks are routed back to UserProfileFragment.
 */
package dna.com.quateto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.SuggestionsCategoryRequest;
import com.quateto.data.network.managers.UserDeviceManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.SuggestionObject;

import java.util.ArrayList;

import dna.com.quateto.adapters.AutocompleteCustomArrayAdapter;
import dna.com.quateto.adapters.TabPagerAdapter;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.UserProfileFragment;
import dna.com.quateto.widgets.GKSuggestiveTextView;
import dna.com.quateto.widgets.SlidingTabLayout;

/**
 * The launcher: the search box and the main tabs (one logged out, four logged in). A logged-in
 * user's device is registered for push.
 */
public class HomeContainer extends GKBaseContainer implements OnDataListener {

    /**
     * The request code for pickImage. onActivityResult forwards results with any request code to
     * the profile fragments, not only this one.
     */
    private static final int SELECT_FILE = 1;

    private ViewPager mPager;
    private TabPagerAdapter mPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private AutocompleteCustomArrayAdapter suggestionAdapter;
    /**
     * The user id the current tabs were built for; null when they were built for a logged-out
     * state.
     */
    private String shownUserId;
    /**
     * The manager from the latest registerForPush call; removeRegistrationFromBackend unregisters
     * through it.
     */
    private UserDeviceManager deviceManager;
    /** Device requests sent and not yet answered; a register may still be answered after logout. */
    private int deviceRequests;
    /**
     * Set by removeRegistrationFromBackend. While it is true, the open-request count reaching zero
     * completes the logout.
     */
    private boolean loggingOut;

    private final BroadcastReceiver suggestionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast from SuggestionsCategoryRequest makes the adapter reload its
            // suggestions.
            suggestionAdapter.refereshData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final GKSuggestiveTextView txtSearch = (GKSuggestiveTextView) findViewById(R.id.txtSearch);
        suggestionAdapter = new AutocompleteCustomArrayAdapter(this, R.layout.item_serach_suggestion, new ArrayList());
        txtSearch.setAdapter(suggestionAdapter);
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's data list, so the list must match the items shown
                // in the dropdown.
                openSuggestion(suggestionAdapter.getData().get(position));
            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-blank text starts a free-text search.
                // Returning false leaves every other action to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || v.getText().toString().trim().length() == 0) {
                    return false;
                }
                openSearchResults(SuggestionObject.SuggestionType.FREE_TEXT.name(), v.getText().toString().trim());
                return true;
            }
        });
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(suggestionsReceiver, new IntentFilter(SuggestionsCategoryRequest.INTENT_FILTER));

        mPager = (ViewPager) findViewById(R.id.pager);
        final String[] titles = getResources().getStringArray(R.array.home_tabs);
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            /** Every page is rebuilt when the login state changes: the tabs belong to the user. */
            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
                // notifyDataSetChanged, instead of keeping existing pages.
                return POSITION_NONE;
            }
        };
        mPager.setAdapter(mPagerAdapter);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.off_white));
        mSlidingTabLayout.setDistributeEvenly(true);
        // The id is recorded at creation, so the first onResume finds no change and does not
        // rebuild the tabs again.
        shownUserId = getLoggedInUserId();
        mSlidingTabLayout.setViewPager(mPager);
        registerForPush();
    }

    /**
     * The login state may have changed in another screen: the tabs follow it, and a newly logged-in
     * user's device is registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String userId = getLoggedInUserId();
        // A null-safe comparison. For example, shown null and current "u1" differ, so the tabs are
        // rebuilt; both null count as no change.
        if (userId == null ? shownUserId != null : !userId.equals(shownUserId)) {
            shownUserId = userId;
            refreshTabs();
            registerForPush();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(suggestionsReceiver);
        super.onDestroy();
    }

    private String getLoggedInUserId() {
        return ((GKApp) getApplication()).getLoggedInUserId();
    }

    private void refreshTabs() {
        // Recreates the pages; setViewPager is then called again to rebuild the tab views, since
        // the page count changes between one and four.
        mPagerAdapter.notifyDataSetChanged();
        mSlidingTabLayout.setViewPager(mPager);
    }

    private void openSuggestion(SuggestionObject suggestion) {
        // STORE_NAME opens the merchant profile by id, SERVICE_TYPE searches by id, and every
        // other type searches by the suggestion's key.
        switch (suggestion.getSuggestionType()) {
            case STORE_NAME:
                Intent intent = new Intent(this, MerchantProfileContainer.class);
                intent.putExtra("store_id", suggestion.getId());
                startActivity(intent);
                break;
            case SERVICE_TYPE:
                openSearchResults(suggestion.getSuggestionType().name(), suggestion.getId());
                break;
            default:
                openSearchResults(suggestion.getSuggestionType().name(), suggestion.getKey());
                break;
        }
    }

    private void openSearchResults(String type, String key) {
        Intent intent = new Intent(this, SearchResultContainer.class);
        intent.putExtra("type", type);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    private void registerForPush() {
        // Returns without registering when no one is logged in.
        if (getLoggedInUserId() == null) {
            return;
        }
        String registrationId = GoogleCloudMessaging.getInstance(this).register(getString(R.string.gcm_sender_id));
        deviceManager = UserDeviceManager.getUserDeviceManager(this, this, registrationId);
        // The request is counted before it is sent, so its answer in onDeviceRequestDone has a
        // matching increment to undo.
        deviceRequests++;
        deviceManager.registerDevice();
    }

    /**
     * Logout: the device is unregistered on the server, then the stored user is cleared.
     */
    public void removeRegistrationFromBackend() {
        loggingOut = true;
        // Counted like a register. If a register is still unanswered, the count becomes 2 and
        // clearing the user waits for both answers.
        deviceRequests++;
        deviceManager.unregisterDevice();
    }

    /**
     * Request code 1. The result reaches the profile tab through onActivityResult.
     */
    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment in the manager is checked, and each UserProfileFragment receives the
        // result.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserProfileFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onSuccessResponse(Class aClass, long requestCode, int responseCode, int httpCode, Object Data, Object rawResponse) {
        // Success and error both count as an answer, so even a failed unregister completes the
        // logout.
        onDeviceRequestDone();
    }

    @Override
    public void onErrorResponse(Class aClass, long requestCode, int errorCode) {
        onDeviceRequestDone();
    }

    private void onDeviceRequestDone() {
        // Example: a register is open (count 1) and logout raises the count to 2. The register's
        // answer brings it to 1 and nothing happens. The unregister's answer brings it to 0, which
        // deletes the user row, clears the app's id and rebuilds the tabs. Outside a logout,
        // answers only lower the count.
        deviceRequests--;
        if (loggingOut && deviceRequests == 0) {
            loggingOut = false;
            GKUserObject.getInstance().removeFromDb();
            ((GKApp) getApplication()).setLoggedInUserId(null);
            // Matches the app's cleared id, so the next onResume sees no change.
            shownUserId = null;
            refreshTabs();
        }
    }
}
