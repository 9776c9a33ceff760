/*
 * Walks the search screens under Robolectric: the quick search list on the home, the result list
 * with paging, the merchant profile, the photo gallery and the services tabs. Each screen is
 * opened from an intent with its extras: type and key for results, store_id for a store, and
 * refresh for photos. The test then waits for content from the fake server before asserting.
 * Several tests first run the started services and wait for the sticky suggestions broadcast, so
 * categories are stored. Started activities are read back from the shadow of the launching
 * activity.
 */
package dna.com.quateto;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quateto.data.network.managers.SuggestionsCategoryRequest;
import com.quateto.data.objects.GKPromoObject;
import com.quateto.data.objects.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import dna.com.quateto.widgets.SlidingTabLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 quick search, J5 search results with paging, J6 merchant profile, J7 photos, J8 services and promos. */
public class SearchTest extends AppTestCase {

    /**
     * Runs the services started so far and waits for the sticky suggestions broadcast, so the
     * category lookups below find stored data.
     */
    private static void preloadCategories() throws Exception {
        runStartedServices();
        waitFor(() -> app().registerReceiver(null, new IntentFilter(SuggestionsCategoryRequest.INTENT_FILTER)) != null);
    }

    private static SearchResultContainer results(String type, String key) throws Exception {
        Intent intent = new Intent(app(), SearchResultContainer.class).putExtra("type", type).putExtra("key", key);
        final SearchResultContainer activity = Robolectric.buildActivity(SearchResultContainer.class, intent).setup().get();
        // Once results are in, the title ends with the count in parentheses, for example
        // wellness(23).
        waitFor(() -> activity.getActionBarTitle() != null && activity.getActionBarTitle().endsWith(")"));
        return activity;
    }

    private static RecyclerView list(SearchResultContainer activity) {
        return (RecyclerView) activity.findViewById(R.id.searchResultList);
    }

    @Test
    public void quickSearchOpensTheDealStoresOrACategory() throws Exception {
        preloadCategories();
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        final ListView rows = (ListView) home.findViewById(R.id.quickSearchList);
        // Waits for seven rows and a filled first title, because a row can be present before its
        // title text is bound.
        waitFor(() -> rows.getAdapter().getCount() == 7 && rows.getChildCount() > 0 && ((TextView) rows.getChildAt(0).findViewById(R.id.txtPromoTitle)).getText().length() > 0);
        assertEquals("Deal of the Week: 30% off massages", ((TextView) rows.getChildAt(0).findViewById(R.id.txtPromoTitle)).getText().toString());

        // Row 0 is the deal and opens PROMO_STORE results. Row 5 is a category and opens
        // SERVICE_TYPE_DEFINED results with key spa-massage.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent deal = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultContainer.class.getName(), deal.getComponent().getClassName());
        assertEquals("PROMO_STORE", deal.getStringExtra("type"));

        rows.performItemClick(null, 5, 0);
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals("SERVICE_TYPE_DEFINED", category.getStringExtra("type"));
        assertEquals("spa-massage", category.getStringExtra("key"));
    }

    @Test
    public void categoryResultsShowCardsAndLoadTheNextPage() throws Exception {
        preloadCategories();
        SearchResultContainer activity = results("SERVICE_TYPE_DEFINED", "wellness");
        assertEquals("wellness(23)", activity.getActionBarTitle());
        final RecyclerView list = list(activity);
        // The first page holds ten of the 23 stores named in the title.
        assertEquals(10, list.getAdapter().getItemCount());
        // a quick scroll asks for pages 2 and 3 before either answer comes
        for (int position = 5; position < 10; position++) {
            final int shown = position;
            list.scrollToPosition(shown);
            // Each row is waited for in turn, so every scroll has taken effect before the next
            // one.
            waitFor(() -> list.findViewHolderForAdapterPosition(shown) != null);
        }
        waitFor(() -> list.getAdapter().getItemCount() >= 20);
        list.scrollToPosition(19);
        // Scrolling to row 19, the last one loaded, must bring the list to its full 23 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // pages 2 and 3 each came once, in page order: the stores s4 to s26 as the server lists them
        for (int index = 0; index < 23; index++) {
            // Index 0 holds s4 and index 22 holds s26. A page cached twice or out of order would
            // shift these ids.
            assertEquals("s" + (index + 4), StoreManager.getInstance().getStores().get(index).getId());
        }
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Harmony Reflexology", ((TextView) card.findViewById(R.id.txtStoreName)).getText().toString());
        // the card's two photos stand in a row, and a photo opens the gallery
        ViewGroup photos = (ViewGroup) card.findViewById(R.id.linLayThumbnailContainer);
        // The same top, plus a left edge beyond the first photo's right edge, places the two
        // photos side by side with space between them.
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop());
        assertTrue(photos.getChildAt(1).getLeft() > photos.getChildAt(0).getRight());
        photos.getChildAt(1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosContainer.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the store id in its refresh extra.
        assertEquals("s4", gallery.getStringExtra("refresh"));

        // Book opens the services screen and View Profile opens the merchant profile, each with
        // store id s4.
        card.findViewById(R.id.btnBook).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantServicesContainer.class.getName(), book.getComponent().getClassName());
        assertEquals("s4", book.getStringExtra("store_id"));
        card.findViewById(R.id.btnViewProfile).performClick();
        assertEquals("s4", shadowOf(activity).getNextStartedActivity().getStringExtra("store_id"));
    }

    @Test
    public void promoStoresFreeTextAndServiceResults() throws Exception {
        // Searching by service name leaves Lotus Day Spa first among the cached stores.
        assertEquals(1, list(results("SERVICE_NAME", "Swedish Massage 60 min")).getAdapter().getItemCount());
        assertEquals("Lotus Day Spa", StoreManager.getInstance().getStores().get(0).getStoreName());
        preloadCategories();
        Robolectric.buildActivity(HomeContainer.class).setup();
        // The home screen loads the promo stores, and the promo result screen is built only after
        // both stores have arrived.
        waitFor(() -> GKPromoObject.getInstance().getStores().size() == 2);
        SearchResultContainer promo = results("PROMO_STORE", null);
        // For PROMO_STORE, the title is the promo title followed by the count, and the key can be
        // null.
        assertEquals("Deal of the Week: 30% off massages(2)", promo.getActionBarTitle());
        assertEquals(2, list(promo).getAdapter().getItemCount());
        // A SERVICE_TYPE search with c3s2 replaces the cached stores, leaving Jade Nail Bar first.
        SearchResultContainer byItem = results("SERVICE_TYPE", "c3s2");
        assertEquals("Jade Nail Bar", StoreManager.getInstance().getStores().get(0).getStoreName());
        assertEquals(1, list(byItem).getAdapter().getItemCount());
    }

    @Test
    public void noStoresFoundShowsTheErrorRow() throws Exception {
        assertEquals(1, list(results("SERVICE_NAME", "Swedish Massage 60 min")).getAdapter().getItemCount());
        preloadCategories();
        // free text finds nothing; no store offers Training
        for (String[] search : new String[][]{{"FREE_TEXT", "zzz"}, {"SERVICE_TYPE_DEFINED", "training"}}) {
            SearchResultContainer activity = results(search[0], search[1]);
            // With no stores, the title shows (0) and the list holds a single row. That row has no
            // store name view, which marks it as the error row.
            assertEquals(search[1] + "(0)", activity.getActionBarTitle());
            RecyclerView list = list(activity);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(null, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtStoreName));
        }
    }

    /**
     * Opens the merchant profile for a store and waits until the address text is filled in.
     */
    private static MerchantProfileContainer profile(String storeId) throws Exception {
        Intent intent = new Intent(app(), MerchantProfileContainer.class).putExtra("store_id", storeId);
        return shown(Robolectric.buildActivity(MerchantProfileContainer.class, intent).setup().get());
    }

    private static MerchantProfileContainer shown(final MerchantProfileContainer activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.txtAddress) != null
                && ((TextView) activity.findViewById(R.id.txtAddress)).getText().length() > 0);
        return activity;
    }

    @Test
    public void merchantProfileShowsHeaderInfoMapAndHours() throws Exception {
        MerchantProfileContainer activity = profile("s1");
        // turned, the screen comes back with its restored page
        Intent intent = new Intent(app(), MerchantProfileContainer.class).putExtra("store_id", "s1");
        ActivityController<MerchantProfileContainer> turned = Robolectric.buildActivity(MerchantProfileContainer.class, intent).setup();
        shown(turned.get());
        // Recreating the activity stands for a rotation. The title must survive it, and the first
        // instance must still show the same store.
        assertEquals("Orchid Hair Studio", ((TextView) shown(turned.recreate().get()).findViewById(R.id.title)).getText().toString());
        assertEquals("Orchid Hair Studio", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Orchard Road,Orchard", ((TextView) activity.findViewById(R.id.txtAddressShort)).getText().toString());
        // The sliding tab strip shows a single tab for this store.
        assertEquals(1, ((ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
        // The full address is unit, road, area, then Singapore - postcode, joined by commas. The
        // short address holds only the road and the area.
        assertEquals("#03-12,Orchard Road,Orchard,Singapore - 238801", ((TextView) activity.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("A relaxed salon for cuts and colour.", ((TextView) activity.findViewById(R.id.expandable_text)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.linLayPhotos)).getChildCount());
        // The hours table has eight rows. Whether the store is open depends on the current time,
        // so either word is accepted.
        assertEquals(8, ((TableLayout) activity.findViewById(R.id.tableOprHrInfo)).getChildCount());
        String open = ((TextView) activity.findViewById(R.id.txtOpenInfo)).getText().toString();
        assertTrue(open.equals("Open") || open.equals("Closed"));

        MarkerOptions marker = ((MapView) activity.findViewById(R.id.mapview)).getMap().getMarkers().get(0);
        assertEquals("Orchid Hair Studio", marker.getTitle());
        // The map marker must sit at the store's coordinates to within a millionth of a degree.
        assertEquals(1.3048, marker.getPosition().latitude, 1e-6);
        assertEquals(103.8318, marker.getPosition().longitude, 1e-6);
        // The menu line shows the lowest price with one decimal place and the currency. The
        // savings line shows a whole amount.
        assertEquals("Starting from 45.0 SGD", ((TextView) activity.findViewById(R.id.txtViewMenu)).getText().toString());
        assertEquals("Save up to 21 SGD", ((TextView) activity.findViewById(R.id.txtSavings)).getText().toString());

        // the about text starts below the cover and the tabs
        final View about = activity.findViewById(R.id.expandable_text);
        View tabs = activity.findViewById(R.id.sliding_tabs);
        waitFor(() -> about.getHeight() > 0);
        int[] aboutAt = new int[2], tabsAt = new int[2];
        about.getLocationInWindow(aboutAt);
        tabs.getLocationInWindow(tabsAt);
        // aboutAt[1] is the top of the about text in the window, and it must be at or below the
        // bottom edge of the tabs.
        assertTrue(aboutAt[1] >= tabsAt[1] + tabs.getHeight());

        // a promotion without add-ons counts in the snapshot too
        assertEquals("Save up to 27 SGD", ((TextView) profile("s2").findViewById(R.id.txtSavings)).getText().toString());

        // a store that can't be fetched says so in place of the loading text
        Intent unknown = new Intent(app(), MerchantProfileContainer.class).putExtra("store_id", "s404");
        // s404 is not on the server, so the loading text must turn into the request-failed string.
        final MerchantProfileContainer missing = Robolectric.buildActivity(MerchantProfileContainer.class, unknown).setup().get();
        waitFor(() -> app().getString(R.string.strRequestFailed).equals(((TextView) missing.findViewById(R.id.txtLoading)).getText().toString()));
    }

    @Test
    public void aDeviceInAnotherLanguageStillShowsWhetherAStoreIsOpen() throws Exception {
        // The default locale is switched to German and restored in finally, so later tests keep
        // the original. The open label must still read Open or Closed in English.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView cards = list(results("SERVICE_NAME", "Swedish Massage 60 min"));
            waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null);
            String card = ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtOpen)).getText().toString();
            assertTrue(card, card.equals("Open") || card.equals("Closed"));
            String open = ((TextView) profile("s2").findViewById(R.id.txtOpenInfo)).getText().toString();
            assertTrue(open, open.equals("Open") || open.equals("Closed"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void photoGalleryPagesThroughTheStorePhotos() throws Exception {
        profile("s1");
        Intent intent = new Intent(app(), PhotosContainer.class).putExtra("refresh", "s1");
        PhotosContainer photos = Robolectric.buildActivity(PhotosContainer.class, intent).setup().get();
        // Two pages, one per photo of s1, which the profile call above has loaded.
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.pager)).getAdapter().getCount());
        // the photo is back in place of the loading view once its image has loaded
        waitFor(() -> photos.findViewById(R.id.photo) != null
                && ((ImageView) photos.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) photos.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth() == 16);
        // Once loaded, the photo's bitmap is 16 pixels wide and 12 high.
        assertEquals(12, ((BitmapDrawable) ((ImageView) photos.findViewById(R.id.photo)).getDrawable()).getBitmap().getHeight());
    }

    private static MerchantServicesContainer services(String storeId) throws Exception {
        Intent intent = new Intent(app(), MerchantServicesContainer.class).putExtra("store_id", storeId);
        final MerchantServicesContainer activity = Robolectric.buildActivity(MerchantServicesContainer.class, intent).setup().get();
        // Waits until the pager has an adapter before the tabs are read.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);
        return activity;
    }

    /**
     * The tab strip is the first child of the SlidingTabLayout, and each tab in it is read as a
     * TextView.
     */
    private static String tabTitle(MerchantServicesContainer activity, int index) {
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(index)).getText().toString();
    }

    @Test
    public void servicesTabsBookThroughLoginOrTheBookingFlow() throws Exception {
        MerchantServicesContainer activity = services("s2");
        // The promotions tab comes first, followed by one tab per category, here Spa & Massage and
        // then Facial.
        assertEquals("promotions", tabTitle(activity, 0));
        assertEquals("Spa & Massage", tabTitle(activity, 1));
        assertEquals("Facial", tabTitle(activity, 2));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.txtBook) != null && activity.findViewById(R.id.list).isShown());
        View row = activity.findViewById(R.id.txtBook);
        // While signed out, booking opens the login screen marked as cancellable.
        row.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseContainer.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("cancellable", false));

        assertEquals(0, signIn("anna@example.com", "secret1"));
        // After sign-in, the same row opens the booking flow, with the store id under the extra
        // storeId rather than store_id.
        row.performClick();
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingFlowContainer.class.getName(), booking.getComponent().getClassName());
        assertEquals("s2", booking.getStringExtra("storeId"));

        // a promotion's time is its service's and each add-on's together: 60 + 90 minutes
        MerchantServicesContainer hair = services("s1");
        waitFor(() -> hair.findViewById(R.id.txtPromoName) != null);
        // The parent of the promo name is the row, so the time view is looked up inside that same
        // row.
        View promo = (View) hair.findViewById(R.id.txtPromoName).getParent();
        assertEquals("150 mins", ((TextView) promo.findViewById(R.id.txtTime)).getText().toString());
    }
}
