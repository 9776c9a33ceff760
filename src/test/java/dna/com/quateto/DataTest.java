/*
 * Exercises the stored user singleton and the store data that network managers fill in, using the
 * test app and server that AppTestCase provides. The first test saves a user and drops the
 * singletons. It then reinitialises the database helper and reads the row back, removes it, and
 * checks that a fresh read finds nothing. The second test sends requests through a promo store
 * search manager and a store profile manager, and counts successful answers in shared int arrays.
 * It then reads the stores cached in StoreManager and the store table to check the opening hours,
 * and that repeated answers leave a single row.
 */
package dna.com.quateto;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.PromoStoreSearchManager;
import com.quateto.data.network.managers.StoreProfileRequestManager;
import com.quateto.data.objects.GKUserObject;
import com.quateto.data.objects.GkOperatingHours;
import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;
import com.quateto.data.storage.DBHelper;

import android.database.DatabaseUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The stored user, the parsing of opening hours, and repeated requests for the same data. */
public class DataTest extends AppTestCase {

    @Test
    public void theUserSurvivesARestartWithTokenAndFacebookLink() throws Exception {
        GKUserObject user = GKUserObject.getInstance();
        user.setUserId("u9");
        user.setAuthToken("Bearer abc");
        user.setEmail("x@example.com");
        user.setFacbookId("fb-9");
        user.setFacebookToken("tok-9");
        user.setIsTempPass(true);
        user.saveToDb();
        // A second save after the email changes must update the stored row, because the restore
        // below expects the later address.
        user.setEmail("y@example.com");
        user.saveToDb();

        // Only the user id is set on the fresh instance after the singletons are dropped and
        // DBHelper is reinitialised, so every other value checked below has to come from the
        // stored row.
        clearSingletons();
        DBHelper.initDBHelps(app());
        GKUserObject restored = GKUserObject.getInstance();
        restored.setUserId("u9");
        restored.populateFromDb();
        assertEquals("Bearer abc", restored.getAuthToken());
        assertEquals("y@example.com", restored.getEmail());
        // The Facebook id and token, set separately, come back as one JSON object holding the id
        // and then the token.
        assertEquals("{\"id\":\"fb-9\",\"token\":\"tok-9\"}", restored.getFacebook().toString());

        // After removal, a fresh instance with the same id reads back null for both the token and
        // the Facebook link.
        restored.removeFromDb();
        clearSingletons();
        DBHelper.initDBHelps(app());
        GKUserObject.getInstance().setUserId("u9");
        GKUserObject.getInstance().populateFromDb();
        assertNull(GKUserObject.getInstance().getAuthToken());
        assertNull(GKUserObject.getInstance().getFacebook());
    }

    /**
     * Maps each day in the store's operating hours to its opening time. If a day appears twice,
     * the later entry wins, and a null store or a null list throws a NullPointerException.
     */
    private static Map<GkOperatingHours.Day, Long> openingHours(GkStoreObject store) {
        Map<GkOperatingHours.Day, Long> hours = new HashMap<>();
        for (GkOperatingHours day : store.getOperatingHours()) {
            hours.put(day.getDay(), day.getOpeningHrs());
        }
        return hours;
    }

    /**
     * The listener only counts successful answers in done[0]. Errors leave the count unchanged, so
     * a wait on the count never sees a failure directly.
     */
    private static OnDataListener until(final int[] done) {
        return new OnDataListener() {
            @Override
            public void onSuccessResponse(Class c, long id, int code, int http, Object data, Object raw) {
                done[0]++;
            }

            @Override
            public void onErrorResponse(Class c, long id, int code) {
            }
        };
    }

    @Test
    public void openingHoursParseAndRepeatedRequestsKeepTheStores() throws Exception {
        // A one-element array lets the anonymous listener increment a count that the lambda below
        // also reads.
        final int[] searched = new int[1];
        PromoStoreSearchManager promoSearch = new PromoStoreSearchManager(app(), until(searched));
        // both requests are made before the first online check answers, and both go out
        promoSearch.sendRequest();
        promoSearch.sendRequest();
        // Waiting for two successes shows that neither of the back-to-back requests was dropped.
        waitFor(() -> searched[0] == 2);
        Map<GkOperatingHours.Day, Long> search = openingHours(StoreManager.getInstance().getCachedStoreById("s1"));
        // 10 * 3600000L is ten hours in milliseconds, the Sunday opening time expected for s1.
        // Public holidays open an hour later, at 11 * 3600000L.
        assertEquals(Long.valueOf(10 * 3600000L), search.get(GkOperatingHours.Day.Sunday));
        assertEquals(Long.valueOf(11 * 3600000L), search.get(GkOperatingHours.Day.Public_Holiday));
        // a day sent as not open is closed
        for (GkOperatingHours day : StoreManager.getInstance().getCachedStoreById("s2").getOperatingHours()) {
            // For s2, every day but Sunday must report open, and Sunday must report closed.
            assertEquals(day.getDay() != GkOperatingHours.Day.Sunday, day.isOpen());
        }

        // Clearing the cached stores makes the profile request below the only source of s1.
        StoreManager.getInstance().clearStores();
        final int[] fetched = new int[1];
        StoreProfileRequestManager profile = new StoreProfileRequestManager(app(), until(fetched));
        profile.setStoreId("s1");
        profile.sendRequest();
        waitFor(() -> fetched[0] == 1);
        // a second answer updates the stored store without deleting it
        profile.sendRequest();
        waitFor(() -> fetched[0] == 2);
        // Exactly one row with id s1 after two profile answers shows that the second answer
        // updated the row rather than inserting a new one.
        assertEquals(1, DatabaseUtils.queryNumEntries(DBHelper.getinstance().getReadableDatabase(), "store", "id=?", new String[]{"s1"}));
        // The hours read back must match those from the search, so both request paths parse
        // opening times alike.
        Map<GkOperatingHours.Day, Long> profiled = openingHours(StoreManager.getInstance().getCachedStoreById("s1"));
        assertEquals(Long.valueOf(10 * 3600000L), profiled.get(GkOperatingHours.Day.Sunday));
        assertEquals(Long.valueOf(11 * 3600000L), profiled.get(GkOperatingHours.Day.Public_Holiday));
    }
}
