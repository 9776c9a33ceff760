/*
 * Drives the booking flows: the pre-confirmation bill for a service or a promo, claiming a promo
 * code or credits, picking a day and slot to book, the appointment details with cancel and
 * reschedule answers, and the booking history tab. Screens open through BookingFlowContainer, with
 * intent extras naming the fragment to show and the item involved. Before pre-confirmation,
 * cacheStore fetches the store profile through the app's own request manager, so the store and its
 * services are stored when the screen reads them. Several tests reload the server partway through
 * so that the next request is refused, check that the failure is shown, then sign in again and
 * repeat the action.
 */
package dna.com.quateto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.StoreProfileRequestManager;
import com.quateto.data.storage.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dna.com.quateto.fragments.BookingHistoryFragment;
import dna.com.quateto.fragments.UserBookingDetailsFragment;
import dna.com.quateto.fragments.UserBookingPreConfrimationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 pre-confirmation, J10 promo code and credits, J11 day, slot and booking, J12 details, J13 history. */
public class BookingTest extends AppTestCase {

    /** The store with its services, fetched as the profile and services screens do before booking. */
    private static void cacheStore(String storeId) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read.
        final boolean[] done = new boolean[1];
        StoreProfileRequestManager manager = new StoreProfileRequestManager(app(), new OnDataListener() {
            @Override
            public void onSuccessResponse(Class c, long id, int code, int http, Object data, Object raw) {
                done[0] = true;
            }

            // Errors are ignored, so a failed fetch leaves done false and waitFor fails after its
            // fifteen-second limit.
            @Override
            public void onErrorResponse(Class c, long id, int code) {
            }
        });
        // The store id must be set before sendRequest.
        manager.setStoreId(storeId);
        manager.sendRequest();
        waitFor(() -> done[0]);
    }

    /**
     * type 0 books a service and type 1 a promo, as the tests use them; the item id goes under
     * service_id in both cases.
     */
    private static BookingFlowContainer preConfirmation(String storeId, String id, int type) throws Exception {
        cacheStore(storeId);
        Intent intent = new Intent(app(), BookingFlowContainer.class)
                .putExtra("intent_type", UserBookingPreConfrimationFragment.class.getSimpleName())
                .putExtra("storeId", storeId).putExtra("service_id", id).putExtra("type", type);
        return Robolectric.buildActivity(BookingFlowContainer.class, intent).setup().get();
    }

    private static String text(BookingFlowContainer activity, int id) {
        // Unlike the AccountTest helper, this one throws if the view is missing; waitForText
        // checks that the view exists before reading it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(final BookingFlowContainer activity, final int id, final String expected) throws Exception {
        waitFor(() -> activity.findViewById(id) != null && expected.equals(text(activity, id)));
    }

    @Test
    public void preConfirmationShowsServiceOrPromoPrices() throws Exception {
        // Service os2 costs 120 with no discount, so the nett bill is 120 - 0 = 120. The discount
        // is shown as "0 SGD", without a decimal part.
        BookingFlowContainer service = preConfirmation("s1", "os2", 0);
        assertEquals("Orchid Hair Studio", text(service, R.id.txtStoreName));
        assertEquals("Full Hair Colour", text(service, R.id.txtItemName));
        assertEquals("120.0 SGD", text(service, R.id.txtPrice));
        assertEquals("0 SGD", text(service, R.id.txtPromoDiscount));
        assertEquals("120.0 SGD", text(service, R.id.txtNettBill));

        // The promo line shows "144 SGD" while the nett bill shows "144.0 SGD", and the promo's
        // included service is listed on its own row.
        BookingFlowContainer promo = preConfirmation("s1", "o1", 1);
        assertEquals("Cut & Colour", text(promo, R.id.txtItemName));
        assertEquals("Promo", text(promo, R.id.itemType));
        assertEquals("144 SGD", text(promo, R.id.txtPrice));
        assertEquals("Full Hair Colour", ((TextView) promo.findViewById(R.id.txtAdditionalServiceName)).getText().toString());
        assertEquals("144.0 SGD", text(promo, R.id.txtNettBill));
    }

    /**
     * Signs in, opens the 120 SGD service, then opens the claim panel. It waits for the apply
     * button and for the code/credit tab group to be displayed, not merely present.
     */
    private static BookingFlowContainer claimScreen() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        BookingFlowContainer activity = preConfirmation("s1", "os2", 0);
        activity.findViewById(R.id.promoBtn).performClick();
        waitFor(() -> activity.findViewById(R.id.btnApply) != null && activity.findViewById(R.id.tabPromoGroup).isShown());
        return activity;
    }

    @Test
    public void aValidPromoCodeDiscountsTheBillAndABadOneIsRefused() throws Exception {
        BookingFlowContainer activity = claimScreen();
        ((EditText) activity.findViewById(R.id.edtTxt)).setText("NOPE");
        activity.findViewById(R.id.btnApply).performClick();
        // An unknown code puts "Invalid code" in the error text and leaves the bill as it was.
        waitForText(activity, R.id.txtError, "Invalid code");

        ((EditText) activity.findViewById(R.id.edtTxt)).setText("WELCOME10");
        // WELCOME10 takes 10 off: 120 - 10 = 110.0 nett, with the discount shown as 10.0.
        activity.findViewById(R.id.btnApply).performClick();
        waitForText(activity, R.id.txtNettBill, "110.0 SGD");
        assertEquals("10.0 SGD", text(activity, R.id.txtPromoDiscount));
    }

    @Test
    public void creditsUpToTheClaimableMaximumDiscountTheBill() throws Exception {
        // Switching the group to the credit tab shows the credit field.
        BookingFlowContainer activity = claimScreen();
        ((RadioGroup) activity.findViewById(R.id.tabPromoGroup)).check(R.id.tabCredit);
        EditText credits = (EditText) activity.findViewById(R.id.edtCredit);
        // The amount is checked as it is typed: 30 is refused at once, with error text and a
        // disabled apply button, before any click.
        credits.setText("30");
        assertEquals("Invalid credit amount", text(activity, R.id.txtError));
        assertFalse(activity.findViewById(R.id.btnApply).isEnabled());
        // an amount being typed, then cleared, claims nothing
        credits.setText(".");
        credits.setText("25");
        credits.setText("");
        // Applying with an empty field gives a dialog instead of the inline error.
        activity.findViewById(R.id.btnApply).performClick();
        waitForDialog("Invalid credit amount");
        credits.setText("25");
        activity.findViewById(R.id.btnApply).performClick();
        // 25 credits are accepted: 120 - 25 = 95.0 nett.
        waitForText(activity, R.id.txtNettBill, "95.0 SGD");
    }

    /** Waits for a dialog with this message, and closes it. */
    private static void waitForDialog(final String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        // Dismissing the dialog stops a later waitForDialog from matching this one while it is
        // still showing.
        ShadowAlertDialog.getLatestDialog().dismiss();
    }

    @Test
    public void aChosenDayAndSlotAreBookedAndTheDetailsOpen() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        // Booking from pre-confirmation opens the calendar; the wait holds until the calendar's
        // first row has six children.
        BookingFlowContainer activity = preConfirmation("s3", "os6", 0);
        activity.findViewById(R.id.btnBook).performClick();
        waitFor(() -> activity.findViewById(R.id.calendar_view) != null
                && ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendar_view)).getChildAt(0)).getChildCount() == 6);
        // Book before a day is chosen does nothing
        activity.findViewById(R.id.btnBook).performClick();
        // Days are tapped from index 1 onward until one yields at least two slots, so the test
        // does not depend on which days have free slots.
        ViewGroup days = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendar_view)).getChildAt(0);
        final GridView slots = (GridView) activity.findViewById(R.id.gridTimeSelector);
        for (int day = 1; slots.getAdapter() == null || slots.getAdapter().getCount() < 2; day++) {
            days.getChildAt(day).performClick();
        }
        // The adapter count can be ready before the grid has created child views, so the test
        // waits for rendered children before taking the first slot.
        waitFor(() -> slots.getChildCount() > 1);
        CheckBox slot = (CheckBox) slots.getChildAt(0);
        // A slot's text turns from slateGrey to colorPrimaryPink when it is selected.
        assertEquals(app().getResources().getColor(R.color.slateGrey), slot.getCurrentTextColor());
        slot.performClick();
        assertEquals(app().getResources().getColor(R.color.colorPrimaryPink), slot.getCurrentTextColor());
        // slot times are on the 12-hour clock, afternoon ones too
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every slot row afresh, including rows the
            // grid has not shown.
            String time = ((CheckBox) slots.getAdapter().getView(i, null, slots)).getText().toString();
            // Accepts 01 to 12 for the hour, 00 to 59 for the minute, then AM or PM; 00:30 or
            // 13:00 would fail.
            assertTrue(time, time.matches("(0[1-9]|1[0-2]):[0-5][0-9] (AM|PM)"));
        }
        // a booking the server refuses (its sessions ended) is shown as failed, and can be made again
        server().reload();
        // After the reload the booking request is refused and strRequestFailed is shown; signing
        // in again lets the same screen book.
        activity.findViewById(R.id.btnBook).performClick();
        waitForDialog(app().getString(R.string.strRequestFailed));
        assertEquals(0, signIn("anna@example.com", "secret1"));
        activity.findViewById(R.id.btnBook).performClick();
        // A successful booking replaces the calendar with the details screen, recognised by its
        // cancel button and the store's name.
        waitFor(() -> activity.findViewById(R.id.txtCancel) != null && text(activity, R.id.txtStoreName).equals("Jade Nail Bar"));

        // The new booking is the server's pending appointment for store s3. Its service_id is
        // expected to be c3s1, not the os6 id passed in the intent.
        JSONObject booked = null;
        JSONArray appointments = server().appointmentsOf("u1");
        for (int i = 0; i < appointments.length(); i++) {
            if (appointments.getJSONObject(i).getString("store_id").equals("s3") && appointments.getJSONObject(i).getBoolean("isPending")) {
                booked = appointments.getJSONObject(i);
            }
        }
        assertEquals("c3s1", booked.getString("service_id"));
    }

    /**
     * refresh makes the details screen fetch the appointment; the store name stays empty until
     * that reply arrives.
     */
    private static BookingFlowContainer details(String id) throws Exception {
        Intent intent = new Intent(app(), BookingFlowContainer.class)
                .putExtra("intent_type", UserBookingDetailsFragment.class.getSimpleName())
                .putExtra("id", id).putExtra("refresh", true);
        BookingFlowContainer activity = Robolectric.buildActivity(BookingFlowContainer.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.txtStoreName) != null && text(activity, R.id.txtStoreName).length() > 0);
        return activity;
    }

    @Test
    public void detailsCancelAndAnswerAReschedule() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        // A start of 12:15 UTC is expected to read 08:15 PM on screen.
        server().findAppointment("a2").put("start", "2030-01-07T12:15:00.000Z");
        BookingFlowContainer upcoming = details("a2");
        assertEquals("Lotus Day Spa", text(upcoming, R.id.txtStoreName));
        assertEquals("08:15 PM", text(upcoming, R.id.txtTime));
        assertEquals("Massage Monday", text(upcoming, R.id.txtItemName));
        // a cancel the server refuses (its sessions ended) is shown as failed, and the button stays
        server().reload();
        // Cancelling asks for confirmation first; the positive button sends the request, which the
        // reload makes fail.
        upcoming.findViewById(R.id.txtCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(app().getString(R.string.strRequestFailed));
        // A failed cancel leaves the cancel button visible so it can be tried again.
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.txtCancel).getVisibility());
        assertEquals(0, signIn("anna@example.com", "secret1"));
        // The record is fetched after the reload and then polled in place until the server marks
        // it cancelled.
        final JSONObject a2 = server().findAppointment("a2");
        upcoming.findViewById(R.id.txtCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a2.getBoolean("isCancelled"));
        waitForText(upcoming, R.id.txtStatus, "Cancelled");
        // After a successful cancel the status reads "Cancelled" and the cancel button is hidden.
        assertEquals(View.GONE, upcoming.findViewById(R.id.txtCancel).getVisibility());

        // Tapping the merchant row opens the store, passing its id as store_id.
        upcoming.findViewById(R.id.rowMerchantName).performClick();
        assertEquals("s2", shadowOf(upcoming).getNextStartedActivity().getStringExtra("store_id"));

        // Appointment a3 has three proposed times and no cancel button; accepting the third
        // proposal marks it accepted and moves its start to that proposal's time.
        BookingFlowContainer rescheduled = details("a3");
        ViewGroup proposals = (ViewGroup) rescheduled.findViewById(R.id.txtTimeSlotContainer);
        assertEquals(3, proposals.getChildCount());
        assertEquals(View.GONE, rescheduled.findViewById(R.id.txtCancel).getVisibility());
        proposals.getChildAt(2).findViewById(R.id.btnAccept).performClick();
        final JSONObject a3 = server().findAppointment("a3");
        waitFor(() -> a3.getBoolean("isAccepted"));
        assertEquals("2030-01-09T02:00:00.000Z", a3.getString("start"));
    }

    static ListAdapter historyRows(HomeContainer home) {
        // The list's adapter is a HeaderViewListAdapter because of the pull-to-refresh header, so
        // it is unwrapped to count only the app's rows.
        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.bookingList);
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void historyFiltersRefreshesAndOpensAnAppointment() throws Exception {
        assertEquals(0, signIn("anna@example.com", "secret1"));
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // All four appointments appear in the list and are also stored in the local user_appt
        // table.
        waitFor(() -> home.findViewById(R.id.bookingList) != null && historyRows(home).getCount() == 4);
        assertEquals(4, DatabaseUtils.queryNumEntries(DBHelper.getinstance().getReadableDatabase(), "user_appt"));

        ((RadioGroup) home.findViewById(R.id.tabGroupBookingFilter)).check(R.id.tabCompleted);
        // The completed filter shows 1 of the 4 appointments, and the upcoming filter shows 2.
        assertEquals(1, historyRows(home).getCount());
        ((RadioGroup) home.findViewById(R.id.tabGroupBookingFilter)).check(R.id.tabUpComing);
        assertEquals(2, historyRows(home).getCount());

        // Marking a2 completed on the server and refreshing by hand should drop the upcoming count
        // from 2 to 1, because the upcoming filter is still selected.
        server().findAppointment("a2").put("isCompleted", true);
        BookingHistoryFragment history = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookingHistoryFragment) {
                history = (BookingHistoryFragment) fragment;
            }
        }
        // onRefresh is the callback a pull gesture would trigger, so calling it directly runs the
        // same reload.
        history.onRefresh((PullToRefreshListView) home.findViewById(R.id.bookingList));
        waitFor(() -> historyRows(home).getCount() == 1);

        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.bookingList);
        // Position 0 of the inner ListView is the refresh header, so position 1 is the first
        // appointment row.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserBookingDetailsFragment.class.getSimpleName(), opened.getStringExtra("intent_type"));
    }

    @Test
    public void historyWithoutAppointmentsShowsTheEmptyRow() throws Exception {
        assertEquals(0, signIn("mei.tan@example.com", "secret2"));
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // With no appointments, the adapter holds one row whose item is null; that row is the
        // empty placeholder.
        waitFor(() -> home.findViewById(R.id.bookingList) != null && historyRows(home).getItem(0) == null);
        assertEquals(1, historyRows(home).getCount());
    }
}
