/*
 * Hosts the booking flow. processIntent picks the first fragment from the simple class name in
 * INTENT_TYPE and copies the extras that fragment reads into its arguments, and showNextFragment
 * moves through later steps, optionally on the support back stack. The action bar shows a custom
 * view with an up arrow whose first state comes from KEY_SHOW_HOME_UP. Up navigation pops the
 * stack or finishes, and the activity finishes whenever it stops.
 */
package dna.com.quateto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.valtavo.fragments.BaseViewFragment;

import dna.com.quateto.fragments.GKBaseFragment;
import dna.com.quateto.fragments.UserBookingDetailsFragment;
import dna.com.quateto.fragments.UserBookingPreConfrimationFragment;

public class BookingFlowContainer extends GKBaseContainer implements FragmentManager.OnBackStackChangedListener {

    public static final String KEY_APPOINTMENT_ACTION = "action";
    public static final String KEY_APPOINTMENT_ID = "id";
    public static final String KEY_SHOW_HOME_UP = "home_up_indicator";
    public static final String KEY_REGRESH = "refresh";
    public static final String INTENT_TYPE = "intent_type";
    public boolean showHomeUpEnabled = true;
    private ActionBar actionBar;
    private BaseViewFragment currentFragment;
    private View actionBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // processIntent runs before setupActionBar because it sets showHomeUpEnabled, which the
        // action bar reads.
        processIntent(getIntent());
        setupActionBar();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    private void processIntent(Intent intent) {
        // INTENT_TYPE must equal a fragment's simple class name, such as
        // UserBookingDetailsFragment; any other or missing value adds no fragment and leaves
        // currentFragment unset.
        if (
                intent.hasExtra(INTENT_TYPE)
                        && intent.getStringExtra(INTENT_TYPE) != null
                        && intent.getStringExtra(INTENT_TYPE).equals(UserBookingPreConfrimationFragment.class.getSimpleName())
                ) {
            currentFragment = new UserBookingPreConfrimationFragment();
            Bundle bundleInstance = new Bundle();
            // Only extras the intent carries are copied; the default of 0 for getIntExtra then
            // applies only if type was stored as something other than an int.
            if(intent.hasExtra("service_id")) {
                bundleInstance.putString("service_id", intent.getStringExtra("service_id"));
            }
            if(intent.hasExtra("storeId")) {
                bundleInstance.putString("storeId", intent.getStringExtra("storeId"));
            }
            if(intent.hasExtra("type")) {
                bundleInstance.putInt("type", intent.getIntExtra("type", 0));
            }

            currentFragment.setArguments(bundleInstance);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, currentFragment).commit();
        } else if(intent.hasExtra(INTENT_TYPE)
                && intent.getStringExtra(INTENT_TYPE) != null
                && intent.getStringExtra(INTENT_TYPE).equals(UserBookingDetailsFragment.class.getSimpleName())) {
            currentFragment = new UserBookingDetailsFragment();
            Bundle bundleInstance = new Bundle();
            if(intent.hasExtra(KEY_APPOINTMENT_ACTION)) {
                bundleInstance.putInt(KEY_APPOINTMENT_ACTION, intent.getIntExtra(KEY_APPOINTMENT_ACTION, 0));
            }
            if(intent.hasExtra(KEY_REGRESH)){
                bundleInstance.putBoolean(KEY_REGRESH, intent.getBooleanExtra(KEY_REGRESH,true));
            }
            if(intent.hasExtra(KEY_APPOINTMENT_ID)){
                bundleInstance.putString(KEY_APPOINTMENT_ID, intent.getStringExtra(KEY_APPOINTMENT_ID));
            }

            currentFragment.setArguments(bundleInstance);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, currentFragment).commit();
        }

            // Read for both branches, and also when no fragment was chosen; defaults to true.
            if(intent.hasExtra(KEY_SHOW_HOME_UP)) {
                showHomeUpEnabled = intent.getBooleanExtra(KEY_SHOW_HOME_UP, true);
            }
        }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fragment and showHomeUpEnabled are refreshed; the action bar keeps the home-up
        // state it already has.
        processIntent(intent);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(showHomeUpEnabled);
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getCustomView());
    }

    private View getCustomView() {
        actionBarView = getLayoutInflater().inflate(R.layout.lay_action_bar_booking_flow,null);
        return actionBarView;
    }

    public void showNextFragment(GKBaseFragment next, boolean addToBackStack) {
        if(addToBackStack) {
            // Removal and replacement share one transaction, so popping the entry reverses both;
            // the entry is named with the current time in milliseconds.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).replace(R.id.contentContainer, next).addToBackStack(""+System.currentTimeMillis()).commit();
            currentFragment = next;
        } else {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).replace(R.id.contentContainer, next).commit();
            currentFragment = next;
        }

    }

    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count stays the same through the loop and one
        // pop is queued per entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means that leaving the flow for any other screen closes it.
        finish();
    }

    @Override
    public void onBackStackChanged() {
        // Any back-stack change turns the up arrow on, even when KEY_SHOW_HOME_UP asked for it to
        // be off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the flow at its first screen and otherwise pops one step; returning true marks
        // the event as handled.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }

        return true;
    }
}
