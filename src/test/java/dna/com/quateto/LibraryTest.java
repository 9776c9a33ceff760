/*
 * Checks analytics events, fragment back navigation and typed preference storage. The analytics
 * test sets a connected Wi-Fi network on the shadowed ConnectivityManager and signs in through the
 * login screen. It then flushes the Mixpanel queue and looks for the event among those the fake
 * server received. The navigation test drives FragmentTxnManager on a plain activity with a frame
 * as the container, and checks both the framework's current fragment and the manager's own
 * history. The preference tests store each supported type through the static helpers of the app
 * and of the library application, and expect other types to be refused with
 * IllegalArgumentException.
 */
package dna.com.quateto;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.global.app.UIApplication;
import com.quateto.data.objects.GKMixpanel;
import com.ui.managers.BaseFragment;
import com.ui.managers.FragmentTxnManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import dna.com.quateto.analytics.QuateToMixPanelObject;
import dna.com.quateto.app.GKApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J25 analytics through Mixpanel, J26 fragment navigation, J27 typed preferences. */
public class LibraryTest extends AppTestCase {

    /**
     * Returns the first received event with that name, or null while none has arrived. A received
     * event without an event field makes getString throw a JSONException.
     */
    private JSONObject received(String event) throws Exception {
        for (JSONObject sent : server().getMixpanelEvents()) {
            if (sent.getString("event").equals(event)) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void trackedEventsReachTheMixpanelEndpoint() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active before anything is tracked.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The source extra Profile becomes the name of the event checked below, and its Login
        // property must read Initiate.
        android.content.Intent intent = new android.content.Intent(app(), BaseContainer.class)
                .putExtra("cancellable", true).putExtra("source", "Profile");
        BaseContainer login = Robolectric.buildActivity(BaseContainer.class, intent).setup().get();
        login.findViewById(R.id.txtLoginBtn).performClick();
        waitFor(() -> login.findViewById(R.id.edtEmail) != null);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(login::isFinishing);
        // Flushing sends queued events at once instead of waiting for the library's own timer.
        GKMixpanel.getInstance(app()).getMixpanel().flush();
        waitFor(() -> received("Profile") != null);
        assertEquals("Initiate", received("Profile").getJSONObject("properties").getString("Login"));

        // The object is initialised with an activity. The source set afterwards is sent as the
        // Source property of the tracked event.
        QuateToMixPanelObject analytics = new QuateToMixPanelObject();
        analytics.initialize(login);
        analytics.setSource("Home");
        analytics.track("Opened", "from a test");
        analytics.flush();
        waitFor(() -> received("Opened") != null);
        assertEquals("Home", received("Opened").getJSONObject("properties").getString("Source"));
    }

    @Test
    public void fragmentNavigationRecordsHistoryAndGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        // The manager is bound to the frame's id. Transactions go through the framework
        // FragmentManager, so executePendingTransactions is needed before reading the fragment
        // that is shown.
        FragmentTxnManager manager = new FragmentTxnManager(activity, android.R.id.custom);
        BaseFragment first = new BaseFragment();
        BaseFragment second = new BaseFragment();
        BaseFragment third = new BaseFragment(first, manager);

        // Only the second call, which names first as its previous fragment with the flag set to
        // true, adds to the history, giving a size of 1.
        manager.startFragmentTransaction(first, null, false, false);
        manager.startFragmentTransaction(second, first, true, false);
        activity.getFragmentManager().executePendingTransactions();
        assertSame(second, activity.getFragmentManager().findFragmentById(android.R.id.custom));
        assertEquals(1, manager.getBackStackRecord().size());

        // Back returns to first and reports true. With the history then empty, a second back
        // reports false.
        assertTrue(manager.onBackPressed());
        activity.getFragmentManager().executePendingTransactions();
        assertSame(first, activity.getFragmentManager().findFragmentById(android.R.id.custom));
        assertFalse(manager.onBackPressed());

        // After first, second and third, one back lands on first and leaves one entry in the
        // history, as the assertions below require.
        manager.startFragmentTransaction(second, first, true, false);
        manager.startFragmentTransaction(third, second, true, false);
        assertTrue(manager.onBackPressed());
        assertSame(first, manager.getCurrentFragment());
        assertEquals(1, manager.getBackStackRecord().size());

        // with a fragment twice in the history, back goes to the latest entries in turn
        manager.resetBackStackRecord(true);
        manager.startFragmentTransaction(second, first, true, false);
        manager.startFragmentTransaction(first, second, true, false);
        manager.startFragmentTransaction(second, first, true, false);
        // With second, first and second recorded in that order, back goes to first and then to
        // second.
        assertTrue(manager.onBackPressed());
        assertSame(first, manager.getCurrentFragment());
        assertTrue(manager.onBackPressed());
        assertSame(second, manager.getCurrentFragment());
    }

    @Test
    public void appPreferencesRoundTripByTypeAndRefuseOthers() {
        // Each supported type reads back when given a default of the same type.
        GKApp.savePrefsValue("s", "text");
        GKApp.savePrefsValue("i", 7);
        GKApp.savePrefsValue("l", 8L);
        GKApp.savePrefsValue("b", true);
        assertEquals("text", GKApp.getPrefsValue("s", ""));
        assertEquals(7, GKApp.getPrefsValue("i", 0));
        assertEquals(8L, GKApp.getPrefsValue("l", 0L));
        assertEquals(true, GKApp.getPrefsValue("b", false));
        // A float is none of String, int, long or boolean, so both saving and reading it must
        // throw.
        try {
            GKApp.savePrefsValue("f", 1.5f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            GKApp.getPrefsValue("f", 1.5f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        ((GKApp) app()).setLoggedInUserId("u1");
        ((GKApp) app()).setLoggedInUserId(null);
        // Setting the id to null leaves no value under the key, so the default none comes back.
        assertEquals("none", GKApp.getPrefsValue(GKApp.KEY_LOGGED_IN_USERID, "none"));
        assertNull(((GKApp) app()).getLoggedInUserId());
    }

    @Test
    @Config(application = UIApplication.class)
    public void libraryPreferencesRoundTripByTypeAndRefuseOthers() {
        // The library application runs as the app here, and a null value must be refused like any
        // unsupported type.
        UIApplication.savePrefsValue("s", "text");
        UIApplication.savePrefsValue("i", 7);
        UIApplication.savePrefsValue("l", 8L);
        UIApplication.savePrefsValue("b", true);
        assertEquals("text", UIApplication.getPrefsValue("s", ""));
        assertEquals(7, UIApplication.getPrefsValue("i", 0));
        assertEquals(8L, UIApplication.getPrefsValue("l", 0L));
        assertEquals(true, UIApplication.getPrefsValue("b", false));
        try {
            UIApplication.savePrefsValue("f", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
