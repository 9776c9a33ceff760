/*
 * Base for fragments whose flexible header follows the scroll position of a scrollable child. Each
 * scroll change while the fragment has a view calls the subclass's updateFlexibleSpace(int, View),
 * and the down, up and cancel motion callbacks are final no-ops. A starting offset can be stored
 * as ARG_SCROLL_Y through setArguments(int). setScrollY picks the scrollable to use, records it,
 * and scrolls it, and getScrollView and getScrollable return what it recorded.
 */
package dna.com.quateto.fragments;

import android.os.Bundle;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;

import dna.com.quateto.R;
import dna.com.quateto.widgets.interfaces.OnScrollStateChanged;

public abstract class FlexibleSpaceWithImageBaseFragment<S extends Scrollable> extends GKBaseFragment
        implements ObservableScrollViewCallbacks {
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";

    /**
     * Only stored here, through setParentScrollView.
     */
    protected OnScrollStateChanged parentScrollListner;
    private Scrollable scrollView;

    /**
     * A negative offset leaves the existing arguments untouched.
     */
    public void setArguments(int scrollY) {
        if (scrollY >= 0) {
            Bundle b = new Bundle();
            b.putInt(ARG_SCROLL_Y, scrollY);
            setArguments(b);
        }
    }

    public void setParentScrollView(OnScrollStateChanged onScrollChangedListener)
    {
        parentScrollListner = onScrollChangedListener;
    }

    public Scrollable getScrollView() {
        return this.scrollView;
    }

    protected void setScrollView(Scrollable view)
    {
        this.scrollView = view;
    }


    public void setScrollY(Scrollable scroll,int scrollY, int threshold) {
        View view = getView();
        if (view != null) { // Restore the scroll position only when it was initialized
            // Cleared first, so a failed lookup leaves null rather than a previous scrollable.
            scrollView = null;
            if(scroll == null)
            {
                // With no scrollable given, the one in the layout with id scrollView is used, if
                // there is one.
                scrollView = (Scrollable)view.findViewById(R.id.scrollView);
            }
            else
            {
                scrollView = scroll;
            }



            if (scrollView != null) {
                scrollView.scrollVerticallyTo(scrollY);
            }
        }
    }

    @Override
    public final void onDownMotionEvent() {}

    protected abstract void updateFlexibleSpace(int scrollY, View view);

    public void updateFlexibleSpace(int scrollY) {
        updateFlexibleSpace(scrollY, getView());
    }

    @Override
    public final void onUpOrCancelMotionEvent(ScrollState scrollState) {}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (getView() != null) {
            updateFlexibleSpace(scrollY, getView());
        }
    }

    /**
     * Returns null once the view is gone, even if a scrollable was recorded. The cast to S is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    protected S getScrollable() {
        View view = getView();
        return view == null ? null : (S) this.scrollView;
    }

    @Override
    protected void setContentContainerId() {
        containerId = R.id.contentContainer;
    }
}
