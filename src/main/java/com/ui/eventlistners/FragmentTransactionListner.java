/*
 * Hooks a fragment receives before and after removal, addition or being resumed.
 */
package com.ui.eventlistners;

public interface FragmentTransactionListner {
	public void beforeFragmentRemoved();

	public void afterFragmentRemoved();

	public void beforeFragmentAdded();

	public void afterFragmentAdded();
	
	public void onFragmentResumed();
}
