/*
 * A platform fragment that stores a back-navigation target and a change listener, keeps an
 * optional view for subclasses, and supplies empty transaction hooks so subclasses override only
 * those they need.
 */
package com.ui.managers;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ui.eventlistners.FragmentTransactionListner;
import com.ui.eventlistners.OnFragmentChangeListner;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment implements
		FragmentTransactionListner {

	private BaseFragment backFragment;
	private OnFragmentChangeListner listner;
	private View view;

	protected void setBaseView(View view) {
		this.view = view;
	}

	protected View getBaseView() {
		return view;
	}

	public BaseFragment() {

	}

	/**
	 * These fields live outside the arguments bundle, so a fragment the platform recreates through
	 * the no-argument constructor starts with backFragment and listner null; this constructor form
	 * is what the ValidFragment suppression covers.
	 */
	public BaseFragment(BaseFragment onBackPressedFragment,
			OnFragmentChangeListner listner) {
		setBackFragment(onBackPressedFragment);
		setListner(listner);
	}

	public BaseFragment getBackFragment() {
		return backFragment;
	}

	public void setBackFragment(BaseFragment backFragment) {
		this.backFragment = backFragment;
	}

	public OnFragmentChangeListner getListner() {
		return listner;
	}

	public void setListner(OnFragmentChangeListner listner) {
		this.listner = listner;
	}

	/**
	 * Passes through to the platform default, which returns no view, so subclasses must supply
	 * their own.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void beforeFragmentRemoved() {

	}

	@Override
	public void afterFragmentRemoved() {

	}

	@Override
	public void beforeFragmentAdded() {

	}

	@Override
	public void afterFragmentAdded() {

	}

	@Override
	public void onFragmentResumed() {

	}

}
