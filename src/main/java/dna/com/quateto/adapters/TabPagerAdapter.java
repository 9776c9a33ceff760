/*
 * Builds the main tab pages (search, booking history, chats and user profile), with the number of
 * pages tied to whether a user is logged in.
 */
package dna.com.quateto.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.valtavo.fragments.BaseViewFragment;

import dna.com.quateto.app.GKApp;
import dna.com.quateto.fragments.BookingHistoryFragment;
import dna.com.quateto.fragments.ChatsFragment;
import dna.com.quateto.fragments.QuickSearchFragment;
import dna.com.quateto.fragments.UserProfileFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    FragmentManager manager;
    AppCompatActivity context;

    public TabPagerAdapter(FragmentManager fm, AppCompatActivity context) {
        super(fm);
        this.manager = fm;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        BaseViewFragment fragment = null;
        // Positions 3 and 4 both give the profile page, and any other position returns null.
        switch (position) {
            case 0:
                fragment = new QuickSearchFragment();
                break;
            case 1:
                fragment = new BookingHistoryFragment();
                break;
            case 2:
                fragment = new ChatsFragment();
                break;
            case 3:
            case 4:
                fragment = new UserProfileFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Login state is read again on each call, so a logged-out user gets only the search page
        // (count 1) and a logged-in user gets all four pages.
        GKApp app = (GKApp) context.getApplication();
        String loggedInUserId = app.getLoggedInUserId();
        if (loggedInUserId == null) {
            return 1;
        } else {
            return 4;
        }
    }
}
