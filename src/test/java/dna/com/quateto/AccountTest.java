/*
 * Drives the account flows end to end under Robolectric: email and Facebook login, sign-up with a
 * photo, the profile tab, linking Facebook, sharing the referral code, and push notifications.
 * Each test builds an activity, taps its views, then polls with waitFor until the result of the
 * app's asynchronous requests shows on screen, in the BackendServer's JSON records or in the
 * logged-in id that GKApp holds. Helpers open the login screen, fill the email form, or sign in
 * and move the home pager to the profile page. The base class clears singletons and reloads server
 * data after every test, so no test depends on another's state.
 */
package dna.com.quateto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateto.data.objects.GKUserObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;

import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.UserBookingDetailsFragment;
import dna.com.quateto.receivers.GcmBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14-J17 profile, photo, Facebook link and sharing; J19-J21 login and registration; J22 push. */
public class AccountTest extends AppTestCase {

    /**
     * setup() runs create, start and resume, so the login views exist when this returns; every
     * login or sign-up helper starts from a fresh screen built here.
     */
    private static BaseContainer loginScreen() {
        Intent intent = new Intent(app(), BaseContainer.class).putExtra("cancellable", true);
        return Robolectric.buildActivity(BaseContainer.class, intent).setup().get();
    }

    /** The text of a view, or null while it is not shown (the loading view stands in its place). */
    private static String text(Activity activity, int id) {
        // Callers poll this inside waitFor before the target view is inflated, so a missing view
        // gives null and the condition is simply checked again rather than throwing.
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Returns right after submitting, without waiting for the reply; callers then wait either for
     * the error text or for the activity to finish.
     */
    private static BaseContainer emailLogin(String email, String password) throws Exception {
        BaseContainer activity = loginScreen();
        // The email form appears only after this tap has been handled, which is why typing waits
        // for edtEmail below.
        activity.findViewById(R.id.txtLoginBtn).performClick();
        waitFor(() -> activity.findViewById(R.id.edtEmail) != null);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // The email form submits through the btnRegister id, the same id the sign-up form uses.
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    @Test
    public void emailLoginSucceedsOrShowsWhyNot() throws Exception {
        // Each attempt gets its own activity, so an error text left from one attempt cannot
        // satisfy the wait of the next.
        final BaseContainer unknown = emailLogin("nobody@example.com", "x");
        // An email the server does not know is expected to show "User not found", while a known
        // email with a wrong password shows "Internal Error".
        waitFor(() -> "User not found".equals(text(unknown, R.id.txtError)));
        final BaseContainer wrong = emailLogin("anna@example.com", "wrong");
        waitFor(() -> "Internal Error".equals(text(wrong, R.id.txtError)));
        // Neither failed attempt may record a logged-in user.
        assertNull(((GKApp) app()).getLoggedInUserId());

        final BaseContainer good = emailLogin("anna@example.com", "secret1");
        // A successful login finishes the login activity, so the id is only checked after
        // isFinishing turns true.
        waitFor(good::isFinishing);
        assertEquals("u1", ((GKApp) app()).getLoggedInUserId());
    }

    @Test
    public void facebookLoginSignsInAKnownAccountAndRegistersAnUnknownOne() throws Exception {
        // The Facebook account this login receives already matches a server user, so the app signs
        // in as "u2" without showing a form.
        final BaseContainer known = loginScreen();
        known.findViewById(R.id.btnFbLogin).performClick();
        waitFor(known::isFinishing);
        assertEquals("u2", ((GKApp) app()).getLoggedInUserId());

        ((GKApp) app()).setLoggedInUserId(null);
        // The id is cleared first so the next login starts signed out. Removing the record's
        // facebook_id and changing its email leaves no user matching the Facebook account, so the
        // same button now leads to registration.
        server().findUserByEmail("mei.tan@example.com").put("facebook_id", JSONObject.NULL).put("email", "mei.old@example.com");
        final BaseContainer unknown = loginScreen();
        unknown.findViewById(R.id.btnFbLogin).performClick();
        // The registration form is expected to be prefilled with the name and email taken from the
        // Facebook profile.
        waitFor(() -> unknown.findViewById(R.id.edtName) != null);
        assertEquals("Mei Tan", text(unknown, R.id.edtName));
        assertEquals("mei.tan@example.com", text(unknown, R.id.edtEmail));
        ((EditText) unknown.findViewById(R.id.edtPhone)).setText("81234567");
        // Only the phone is typed; everything else comes from the prefilled fields.
        unknown.findViewById(R.id.btnRegister).performClick();
        waitFor(unknown::isFinishing);
        // Registration creates a new record under the Facebook email that carries the Facebook id,
        // and that record's _id becomes the logged-in id.
        JSONObject registered = server().findUserByEmail("mei.tan@example.com");
        assertEquals("fb-1001", registered.getString("facebook_id"));
        assertEquals(registered.getString("_id"), ((GKApp) app()).getLoggedInUserId());
    }

    /**
     * The sign-up link swaps the login form for the registration form; edtName exists only on that
     * form, so its presence marks the swap as complete.
     */
    private static BaseContainer signUpScreen() throws Exception {
        BaseContainer activity = loginScreen();
        activity.findViewById(R.id.txtSignUpBtn).performClick();
        waitFor(() -> activity.findViewById(R.id.edtName) != null);
        return activity;
    }

    /**
     * A real 4x4 PNG on disk gives the picker result a file Uri the app can read. The quality
     * argument 100 has no effect, because PNG is lossless. The temp file is removed when the JVM
     * exits.
     */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream, so the file is complete before the app opens
            // it.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void registrationValidatesUploadsThePhotoAndRefusesAnExistingEmail() throws Exception {
        final BaseContainer activity = signUpScreen();
        ((EditText) activity.findViewById(R.id.edtName)).setText("Raj Rajan");
        // Only the name is filled, so validation fails at once, on the click itself; the assertion
        // needs no waitFor.
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(app().getString(R.string.strValidation), text(activity, R.id.txtError));

        // Tapping the picture starts an activity for a result. Robolectric records that intent
        // instead of running it, so the test answers it with RESULT_OK and the photo's Uri, as a
        // gallery pick would.
        activity.findViewById(R.id.imgProfilePic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The photo has been accepted once the user singleton holds a picture, and only then are
        // the other fields filled.
        waitFor(() -> GKUserObject.getInstance().getPicture() != null);

        ((EditText) activity.findViewById(R.id.edtEmail)).setText("raj@example.com");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secret3");
        ((EditText) activity.findViewById(R.id.edtPhone)).setText("90001111");
        ((Spinner) activity.findViewById(R.id.spnCountryCode)).setSelection(1);
        // With spinner entry 1 selected, the typed number 90001111 is expected to be stored as
        // +6090001111, and the last word of the typed name as last_name.
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(activity::isFinishing);
        JSONObject raj = server().findUserByEmail("raj@example.com");
        assertEquals("+6090001111", raj.getString("phone_number"));
        assertEquals("Rajan", raj.getString("last_name"));
        // The stored picture must be an uploaded Cloudinary address, not the local file Uri.
        assertTrue(raj.getString("picture").startsWith("http://res.cloudinary.com/"));
        assertEquals(raj.getString("_id"), ((GKApp) app()).getLoggedInUserId());

        // A second sign-up reuses an email the server already holds, and is expected to fail with
        // strErrorRecordExists.
        final BaseContainer again = signUpScreen();
        ((EditText) again.findViewById(R.id.edtName)).setText("Anna Lim");
        ((EditText) again.findViewById(R.id.edtEmail)).setText("anna@example.com");
        ((EditText) again.findViewById(R.id.edtPassword)).setText("other");
        ((EditText) again.findViewById(R.id.edtPhone)).setText("+6591234567");
        again.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> app().getString(R.string.strErrorRecordExists).equals(text(again, R.id.txtError)));
    }

    /**
     * signIn must return 0, meaning no error code. Pager page 3 is the profile page, and the
     * logout button appearing shows that the page has loaded.
     */
    private static HomeContainer profileTab(String email, String password) throws Exception {
        assertEquals(0, signIn(email, password));
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> home.findViewById(R.id.txtBtnLogout) != null);
        return home;
    }

    @Test
    public void profileTabShowsTheUserAndTheReferralHint() throws Exception {
        // A phone stored as "TEMP-1" and an empty gender are both expected to show "Not
        // available", so the placeholder phone counts as missing.
        server().findUserByEmail("anna@example.com").put("phone_number", "TEMP-1").put("gender", "");
        HomeContainer home = profileTab("anna@example.com", "secret1");
        assertEquals("Anna Lim", text(home, R.id.txtName));
        assertEquals("anna@example.com", text(home, R.id.txtEmail));
        assertEquals("Not available", text(home, R.id.txtPhone));
        assertEquals("Not available", text(home, R.id.txtGender));
        assertEquals("ANNA10", text(home, R.id.txtReferralCode));
        // This account has no Facebook link yet, so the button reads "Connect Facebook"; the
        // connecting test below links it and the button is hidden.
        assertEquals("Connect Facebook", text(home, R.id.txtBtnInviteFreinds));
        // Tapping the hint opens an AlertDialog, which ShadowAlertDialog captures so its message
        // can be checked.
        home.findViewById(R.id.containerReferralCodeHint).performClick();
        assertEquals(app().getString(R.string.strReferralCodeExplainer),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void changingThePhotoUploadsItAndSetsThePicture() throws Exception {
        HomeContainer home = profileTab("anna@example.com", "secret1");
        // Waits until the picture view has been laid out before tapping it.
        waitFor(() -> home.findViewById(R.id.imgProfilePic).getHeight() > 0);
        home.findViewById(R.id.imgProfilePic).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // String.valueOf turns a still-null picture into "null", which fails startsWith and keeps
        // polling instead of throwing a NullPointerException.
        waitFor(() -> String.valueOf(GKUserObject.getInstance().getPicture()).startsWith("http://res.cloudinary.com/"));
    }

    /**
     * The connect tap started a BaseContainer with connect_social set. Robolectric does not launch
     * started activities, so the test builds that one itself, then waits for its confirmation
     * dialog.
     */
    private static void connectFacebook(HomeContainer home) throws Exception {
        Intent connect = shadowOf(home).getNextStartedActivity();
        assertTrue(connect.getBooleanExtra("connect_social", false));
        Robolectric.buildActivity(BaseContainer.class, connect).setup();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectingFacebookLinksTheAccountAfterConfirming() throws Exception {
        HomeContainer home = profileTab("anna@example.com", "secret1");
        // Here txtBtnInviteFreinds is the "Connect Facebook" button checked in the profile test.
        home.findViewById(R.id.txtBtnInviteFreinds).performClick();
        connectFacebook(home);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hi Anna, link the Facebook account of Mei to your profile?", shadowOf(confirm).getMessage().toString());
        // Confirming links the account; the server record is polled in place until facebook_id
        // appears.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final JSONObject anna = server().findUserByEmail("anna@example.com");
        waitFor(() -> "fb-1001".equals(anna.optString("facebook_id")));
        // Linking also replaces the record's first_name with the first name from the Facebook
        // profile.
        assertEquals("Mei", anna.getString("first_name"));
        // Once linked, the connect button is hidden with GONE.
        waitFor(() -> home.findViewById(R.id.txtBtnInviteFreinds) != null
                && home.findViewById(R.id.txtBtnInviteFreinds).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void sharingTheReferralPostsToTheFeed() throws Exception {
        // Logs in through Facebook so that the signed-in account is the one linked to Facebook.
        final BaseContainer login = loginScreen();
        login.findViewById(R.id.btnFbLogin).performClick();
        waitFor(login::isFinishing);
        HomeContainer home = Robolectric.buildActivity(HomeContainer.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> home.findViewById(R.id.imgShareReferral) != null);
        home.findViewById(R.id.imgShareReferral).performClick();
        // The share result reaches no view, so success is detected only by a log line from the
        // publish call whose post id starts with the Facebook user's id.
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("Published successfully. id = fb-1001_")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aPushForAnAppointmentPostsANotificationThatOpensIt() throws Exception {
        // Pushes are dropped without a signed-in user (see the last test), so sign in first.
        assertEquals(0, signIn("anna@example.com", "secret1"));
        server().findAppointment("a3").put("start", "2030-01-08T12:15:00.000Z");
        // The receiver is called directly with the GCM receive action; id and type name the
        // appointment and the kind of push.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("id", "a3").putExtra("type", "reschedule");
        new GcmBroadcastReceiver().onReceive(app(), push);
        // The receiver starts a service that Robolectric would not run; runStartedServices runs
        // it, and that service posts the notification.
        runStartedServices();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New time slots suggested by Lotus Day Spa for your appointment",
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The appointment start was set to 12:15 UTC and is expected to read 08:15 PM, the local
        // clock eight hours ahead.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" on 08-Jan-30 at 08:15 PM"));
        // The expanded notification carries three text lines.
        assertEquals(3, notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // the receiver's wake lock is released once the notification is posted
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a later push for another appointment leaves this notification opening its own
        new GcmBroadcastReceiver().onReceive(app(), new Intent(push).putExtra("id", "a2").putExtra("type", "accept"));
        // The second push is handled the same way, giving two notifications.
        runStartedServices();
        waitFor(() -> shadowOf(notifications).size() == 2);
        // getSavedIntent reads back the Intent wrapped in the first notification's PendingIntent,
        // which must still name the details fragment and appointment a3.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserBookingDetailsFragment.class.getSimpleName(), open.getStringExtra("intent_type"));
        assertEquals("a3", open.getStringExtra("id"));
    }

    @Test
    public void aPushWithoutASignedInUserIsDropped() throws Exception {
        // No signIn runs here, and the intent has no action.
        new GcmBroadcastReceiver().onReceive(app(), new Intent().putExtra("id", "a3").putExtra("type", "cancel"));
        runStartedServices();
        // A notification that never arrives cannot be polled for, so the test waits a fixed half
        // second before counting.
        Thread.sleep(500);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
