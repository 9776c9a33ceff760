/*
 * Drives the home screen activity under Robolectric through startup, session restore, the search
 * box, device registration with logout, and the chats tab. The tests sign in through AppTestCase
 * helpers and change records in the fake server's JSON. They restart the app by clearing the
 * singletons and calling onCreate again. The number of pages in the home pager stands for the
 * login state: the assertions expect one page signed out and four signed in. Helpers type into the
 * suggestion box, wait for the adapter, click the first row, and then read the activity that
 * Robolectric recorded as started.
 */
package dna.com.quateto;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quateto.data.network.managers.SuggestionsCategoryRequest;
import com.quateto.data.objects.GKMasterCategoryGroup;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.SuggestionObject;
import com.quateto.data.storage.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dna.com.quateto.adapters.AutocompleteCustomArrayAdapter;
import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.ChatsFragment;
import dna.com.quateto.widgets.GKSuggestiveTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and session restore, J2 suggestions preload, J3 search box, J18 logout, J23 push registration, J24 chats. */
public class HomeTest extends AppTestCase {

    /**
     * Throws if the pager has no adapter yet, so call it only on a home activity that has been set
     * up.
     */
    private static int tabCount(HomeContainer home) {
        return ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /**
     * Simulates a cold start. The singletons are cleared first, so onCreate rebuilds them from
     * stored state instead of reusing the in-memory ones.
     */
    private static void restartApp() throws Exception {
        clearSingletons();
        app().onCreate();
    }

    @Test
    public void startRestoresTheStoredSessionAndRefreshesTheProfile() throws Exception {
        // Before any sign-in, the home shows a single page.
        assertEquals(1, tabCount(Robolectric.buildActivity(HomeContainer.class).setup().get()));

        assertEquals(0, signIn("anna@example.com", "secret1"));
        // a user without a referral code gets a null one
        server().findUserByEmail("anna@example.com").put("first_name", "Annabel").put("referral_code", JSONObject.NULL);
        restartApp();
        // Right after the restart, the stored first name Anna is served. The changed name from the
        // server replaces it only once the profile refresh lands.
        assertEquals("Anna", GKUserObject.getInstance().getFirstname());
        waitFor(() -> "Annabel".equals(GKUserObject.getInstance().getFirstname()));
        // The restored auth token keeps its Bearer prefix.
        assertTrue(GKUserObject.getInstance().getAuthToken().startsWith("Bearer "));
        assertEquals(4, tabCount(Robolectric.buildActivity(HomeContainer.class).setup().get()));
    }

    @Test
    public void aProfileErrorOnRestoreLogsOut() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        // Saves a token the server does not accept, so the restart restores it and the profile
        // refresh fails.
        GKUserObject.getInstance().setAuthToken("Bearer revoked");
        GKUserObject.getInstance().saveToDb();
        restartApp();
        // The failed refresh clears the logged-in user id, empties the stored preference, and
        // sends the home back to one page.
        waitFor(() -> ((GKApp) app()).getLoggedInUserId() == null);
        assertEquals("", GKApp.getPrefsValue(GKApp.KEY_LOGGED_IN_USERID, ""));
        assertEquals(1, tabCount(Robolectric.buildActivity(HomeContainer.class).setup().get()));
    }

    @Test
    public void suggestionsArePreloadedAndReachTheSearchBox() throws Exception {
        // a category group without its id fails that list, and the search box is still told
        server().getCategories().getJSONObject(5).remove("id");
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        runStartedServices();
        // registerReceiver with a null receiver returns the last sticky broadcast for the filter,
        // so this waits until the suggestions broadcast has been sent.
        waitFor(() -> app().registerReceiver(null, new IntentFilter(SuggestionsCategoryRequest.INTENT_FILTER)) != null);
        GKMasterCategoryGroup facial = new GKMasterCategoryGroup();
        facial.setUrlTag("facial");
        // The facial group is read by its url tag and still carries id c2, even though another
        // group lost its id on the server.
        facial.populateFromDbWithTag();
        assertEquals("c2", facial.getId());

        // Typing a store name must put a store-name suggestion first.
        SuggestionObject store = type(home, "Lotus");
        assertEquals(SuggestionObject.SuggestionType.STORE_NAME, store.getSuggestionType());
    }

    /**
     * Sets the text and waits until the first adapter row contains it, ignoring case. It then
     * returns the first entry of the adapter's data list.
     */
    private static SuggestionObject type(HomeContainer home, String text) throws Exception {
        GKSuggestiveTextView box = (GKSuggestiveTextView) home.findViewById(R.id.txtSearch);
        final AutocompleteCustomArrayAdapter adapter = (AutocompleteCustomArrayAdapter) box.getAdapter();
        box.setText(text);
        waitFor(() -> adapter.getCount() > 0 && adapter.getItem(0).toLowerCase().contains(text.toLowerCase()));
        return adapter.getData().get(0);
    }

    /**
     * Calls the click listener directly for position 0 with a null parent and view. It returns the
     * next activity recorded as started, or null if none was started.
     */
    private static Intent pick(HomeContainer home, String text) throws Exception {
        type(home, text);
        GKSuggestiveTextView box = (GKSuggestiveTextView) home.findViewById(R.id.txtSearch);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void searchBoxOpensResultsOrTheStoreProfile() throws Exception {
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        runStartedServices();
        waitFor(() -> app().registerReceiver(null, new IntentFilter(SuggestionsCategoryRequest.INTENT_FILTER)) != null);
        GKSuggestiveTextView box = (GKSuggestiveTextView) home.findViewById(R.id.txtSearch);
        // Setting and then clearing the text brings back the list shown for an empty box, which
        // must have four rows.
        box.setText("x");
        box.setText("");
        waitFor(() -> box.getAdapter().getCount() == 4);

        // A store suggestion opens the merchant profile with its store id. Service and category
        // suggestions open search results with a type and a key.
        Intent store = pick(home, "Lotus Day");
        assertEquals(MerchantProfileContainer.class.getName(), store.getComponent().getClassName());
        assertEquals("s2", store.getStringExtra("store_id"));

        Intent service = pick(home, "Swedish Massage 60");
        assertEquals(SearchResultContainer.class.getName(), service.getComponent().getClassName());
        assertEquals("SERVICE_NAME", service.getStringExtra("type"));
        assertEquals("Swedish Massage 60 min", service.getStringExtra("key"));

        // A category suggestion uses the sub-category id as its key, c4s1 for Yoga.
        Intent category = pick(home, "Yoga");
        assertEquals("SERVICE_TYPE", category.getStringExtra("type"));
        assertEquals("c4s1", category.getStringExtra("key"));

        box.setText("pedicure");
        // The keyboard's search action sends the raw text as a FREE_TEXT search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent freeText = shadowOf(home).getNextStartedActivity();
        assertEquals("FREE_TEXT", freeText.getStringExtra("type"));
        assertEquals("pedicure", freeText.getStringExtra("key"));
    }

    @Test
    public void loggedInHomeRegistersTheDeviceAndLogoutUnregistersIt() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        // The controller is kept so the same activity can be paused and resumed for the second
        // user.
        ActivityController<HomeContainer> controller = Robolectric.buildActivity(HomeContainer.class).setup();
        HomeContainer home = controller.get();
        final JSONObject anna = server().findUserByEmail("anna@example.com");
        // Register returns the device id, which has to appear in Anna's device list on the server.
        final String device = GoogleCloudMessaging.getInstance(app()).register();
        waitFor(() -> anna.getJSONArray("devices").toString().contains(device));

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Page 3 holds the logout button once its fragment is built.
        pager.setCurrentItem(3);
        waitFor(() -> home.findViewById(R.id.txtBtnLogout) != null);
        home.findViewById(R.id.txtBtnLogout).performClick();
        // Logout must shrink the pager to one page, drop the device from Anna's record, and clear
        // the logged-in id. It must also empty the user table, reset the singleton's id, and
        // return to the quick search list on page 0.
        waitFor(() -> tabCount(home) == 1);
        assertFalse(anna.getJSONArray("devices").toString().contains(device));
        assertNull(((GKApp) app()).getLoggedInUserId());
        assertEquals(0, DatabaseUtils.queryNumEntries(DBHelper.getinstance().getReadableDatabase(), "user"));
        assertNull(GKUserObject.getInstance().getUserId());
        waitFor(() -> home.findViewById(R.id.quickSearchList) != null);
        assertEquals(0, pager.getCurrentItem());

        // the next user on the same Home gets their own pages, and the device under their account
        assertEquals(0, signIn("mei.tan@example.com", "secret2"));
        // Pausing and resuming lets the same home pick up the new sign-in. The device then appears
        // under Mei's account only.
        controller.pause().resume();
        final JSONObject mei = server().findUserByEmail("mei.tan@example.com");
        waitFor(() -> mei.getJSONArray("devices").toString().contains(device));
        assertFalse(anna.getJSONArray("devices").toString().contains(device));
        pager.setCurrentItem(1);
        // Mei's booking history has a single row with a null item, so nothing left over from Anna
        // appears.
        waitFor(() -> home.findViewById(R.id.bookingList) != null && BookingTest.historyRows(home).getItem(0) == null);
        assertEquals(1, BookingTest.historyRows(home).getCount());
        pager.setCurrentItem(3);
        // The profile page must show Mei's email and not the one from the previous user.
        waitFor(() -> home.findViewById(R.id.txtEmail) != null
                && "mei.tan@example.com".equals(((TextView) home.findViewById(R.id.txtEmail)).getText().toString()));
        home.findViewById(R.id.txtBtnLogout).performClick();
        waitFor(() -> tabCount(home) == 1);
        assertFalse(mei.getJSONArray("devices").toString().contains(device));
    }

    @Test
    public void chatsTabOpens() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Waits until a resumed ChatsFragment is among the activity's fragments, which shows that
        // selecting page 2 opened the chats tab.
        waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ChatsFragment && fragment.isResumed()) {
                    return true;
                }
            }
            return false;
        });
        assertNotNull(home.findViewById(R.id.contentContainer));
    }
}
