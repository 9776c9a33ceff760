/*
 * Swaps fragments in one container of an activity and keeps its own back history in
 * backStackRecord instead of the platform back stack, which every transaction it builds disallows.
 * startFragmentTransaction runs the fragment hooks around each swap and moves currentFragment
 * forward. onBackPressed picks the previous fragment, either from the leaving fragment's back
 * target or else from the newest record, and replays the swap without recording it again.
 */
package com.ui.managers;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.ui.eventlistners.OnFragmentChangeListner;

import java.util.ArrayList;

public class FragmentTxnManager implements OnFragmentChangeListner {
	protected Activity activity;
	private int containerID;
	private BaseFragment currentFragment;
	private ArrayList<BaseFragment> backStackRecord = null;

	public FragmentTxnManager(Activity activity, int containerID) {
		this.activity = activity;
		this.containerID = containerID;
		setBackStackRecord(new ArrayList<BaseFragment>());
	}

	public ArrayList<BaseFragment> getBackStackRecord() {
		return backStackRecord;
	}

	private void setBackStackRecord(ArrayList<BaseFragment> backStackRecord) {
		this.backStackRecord = backStackRecord;
	}

	/**
	 * Passing false leaves the record untouched.
	 */
	public void resetBackStackRecord(boolean hardReset) {
		if (hardReset && backStackRecord != null) {
			backStackRecord.clear();
		}

	}

	@Override
	public void startFragmentTransaction(final BaseFragment next, final
	BaseFragment currentFragment, final boolean addToback, final boolean isResumed) {

		// The guard checks the field, while removal and recording use the parameter of the same
		// name; removal is committed in its own transaction before a fresh one adds next.
		if (next != this.currentFragment || this.currentFragment == null) {
			// Initializing fragment Transaction manager
			FragmentTransaction ft = getFragmentTxnManager();
			// Checking if we have a currently loaded fragment to remove
			if (currentFragment != null) {
				currentFragment.beforeFragmentRemoved();
				ft.remove(currentFragment);
				ft.commit();
				ft = getFragmentTxnManager();
				currentFragment.afterFragmentRemoved();
			}

			if (isResumed) {
				next.onFragmentResumed();
			} else {
				next.beforeFragmentAdded();
			}

			ft.replace(containerID, next);
			next.afterFragmentAdded();
			ft.commit();
			if(addToback && currentFragment != null) {
				backStackRecord.add(currentFragment);
			}
			this.currentFragment = next;
		}
	}

	/**
	 * Returns false when there is nothing to go back to, so the caller can fall back to its
	 * default handling; for example, record [A, B] and current C with no back target leaves [A]
	 * and shows B.
	 */
	public boolean onBackPressed() {
		boolean isBackEventHandled = false;
		if(currentFragment.getBackFragment() != null) {
			if(backStackRecord.contains(currentFragment.getBackFragment())) {
				backStackRecord.remove(currentFragment.getBackFragment());
				startFragmentTransaction(currentFragment.getBackFragment(), currentFragment, false, true);
				isBackEventHandled = true;
			}
		} else {
			if(backStackRecord != null && !backStackRecord.isEmpty()) {
				// Removed by index: the same fragment may stand earlier in the record too.
				BaseFragment lastFragment = backStackRecord.remove(backStackRecord.size() - 1);
				startFragmentTransaction(lastFragment, currentFragment, false, true);
				isBackEventHandled = true;
			} else {
				isBackEventHandled = false;
			}
		}
		return isBackEventHandled;
	}

	public FragmentTransaction getFragmentTxnManager() {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		return ft.disallowAddToBackStack();
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}
}
