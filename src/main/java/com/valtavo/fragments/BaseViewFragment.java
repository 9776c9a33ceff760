/*
 * Base for support-library fragments that takes a fragment type from its argument bundle and gives
 * subclasses two hooks: one for a tag during construction and one for a container id once the
 * activity exists. It also supplies action bar height and screen width in pixels.
 */
package com.valtavo.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.valtavo.fragments.constants.FragmentType;

@SuppressWarnings("UnusedDeclaration")
public abstract class BaseViewFragment extends Fragment {
    /**
     * Shared by all subclasses and null until assigned; its current value is what setFragmentTag
     * receives.
     */
    public static String TAG;
    private static final String KEY_FRAGMENT_TYPE = "fragment_type";

    private FragmentType type;
    protected int containerId;

    protected abstract void setContentContainerId();

    protected abstract void setFragmentTag(String tag);

    /**
     * Calls the subclass hook before subclass field initializers run, so setFragmentTag must not
     * rely on the subclass's own fields.
     */
    public BaseViewFragment() {
        super();
        setFragmentTag(TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, so subclasses can set containerId here.
        setContentContainerId();
    }

    public FragmentType getFragmentType() {
        return this.type;
    }

    public void setFragmentType(FragmentType type) {
        this.type = type;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // A missing or negative type falls back to Parent; args must not be null.
        int _fragType = args.getInt(KEY_FRAGMENT_TYPE, -1);
        if (_fragType < 0) {
            setFragmentType(FragmentType.Parent);
        } else {
            setFragmentType(FragmentType.getType(args.getInt(KEY_FRAGMENT_TYPE)));
        }
    }

    /* Returns the action bar size of the current theme, or 0 without an activity */
    protected int getActionBarSize() {
        int actionBarSize = 0;
        Activity activity = getActivity();
        if (activity != null) {
            final TypedValue typedValue = new TypedValue();
            final int[] actionBarSizeAttr = new int[]{android.R.attr.actionBarSize};
            final TypedArray actionBarSizeTypedArray = activity.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
            // Gives -1 when the theme lacks actionBarSize, so callers may see 0 (no activity) or
            // -1.
            actionBarSize = actionBarSizeTypedArray.getDimensionPixelSize(0, -1);
            actionBarSizeTypedArray.recycle();
        }
        return actionBarSize;
    }

    protected int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an attached activity; unlike getActionBarSize, nothing checks for null.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
