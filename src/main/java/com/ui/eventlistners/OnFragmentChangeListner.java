/*
 * Contract for swapping in a fragment, optionally recording the old one for back navigation.
 */
package com.ui.eventlistners;

import com.ui.managers.BaseFragment;

public interface OnFragmentChangeListner {
	
	public void startFragmentTransaction(final BaseFragment next, final BaseFragment currentFragment, final boolean addToback,final boolean isResumed);
	
}
