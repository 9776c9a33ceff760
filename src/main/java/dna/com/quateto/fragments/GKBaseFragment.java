/*
 * Base fragment that swaps the children of a content container for a loading or error layout and
 * later puts the originals back. showLoadingView and showErrorView first take down any overlay
 * already showing. Each then records every child's view, visibility and layout params in
 * childViewList, empties the container, and adds the inflated component_loading layout at full
 * size. hideLoadingView reverses this, and the loadingVisible flag makes it do nothing when no
 * overlay is up. The container comes from containerId, which the subclasses shown set in
 * setContentContainerId; a positive id passed to either show method replaces it for later calls as
 * well.
 */
package dna.com.quateto.fragments;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.fragments.BaseViewFragment;

import dna.com.quateto.R;

import java.util.ArrayList;

public abstract class GKBaseFragment extends BaseViewFragment {


    /**
     * True while either a loading or an error overlay is in place, and reset only by
     * hideLoadingView.
     */
    private boolean loadingVisible = false;
    /**
     * Children saved in their original order by the last show call, and emptied once they are
     * restored.
     */
    private ArrayList<ViewHolders> childViewList;
    /**
     * Taken from the show call's argument and set to true whenever an overlay is removed.
     */
    private boolean loadingViewCancellable = false;

    /**
     * Snapshot of one child, so that it can be re-added with the same visibility and layout
     * params.
     */
    private class ViewHolders
    {
        int visibiltiyState;
        ViewGroup.LayoutParams layoutParams;
        View view;
    }

    public void showLoadingView()
    {
        // -1 keeps the current containerId, and the overlay is not cancellable and shows the
        // default loading text.
        showLoadingView(-1,false,getString(R.string.strLoadingText));
    }

    protected void showLoadingView(int containerID,Boolean loadingViewCancellable,String loadingText)
    {
        // An overlay already showing is taken down first, so the content views are what is recorded.
        hideLoadingView();
        childViewList = new ArrayList<>();
        // Zero or a negative id keeps the existing container.
        if(containerID >0)
        {
            containerId = containerID;
        }
        this.loadingViewCancellable = loadingViewCancellable;

        View loadingLayout = getActivity().getLayoutInflater().inflate(R.layout.component_loading, null);

        ViewGroup container = (ViewGroup) getView().findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View childView = container.getChildAt(i);
            ViewHolders viewHolders = new ViewHolders();
            viewHolders.view = childView;
            // Null children are logged and skipped, so they are not restored later.
            if(childView != null)
            {
                Log.d(getTag(),"Child View at index " + i +" is instance of" + childView.getClass().getSimpleName());
            }
            else
            {
                Log.d(getTag(),"Child View at index " + i +" is NULL");
            }
            if(childView != null)
            {
                viewHolders.visibiltiyState = childView.getVisibility();
                viewHolders.layoutParams = childView.getLayoutParams();
                childViewList.add(viewHolders);
            }
        }

        container.removeAllViews();

        // The text is set only when it is non-null and the layout actually has a txtLoading view.
        if(loadingText != null && loadingLayout.findViewById(R.id.txtLoading) != null)
        {
            ((TextView)loadingLayout.findViewById(R.id.txtLoading)).setText(loadingText);
        }

        // The container's own layout params object is set to match its parent in both directions
        // and is also the one passed in for the overlay.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(loadingLayout,lp);

        loadingVisible = true;
    }

    protected boolean hideLoadingView() {
        try
        {
            // Without an overlay this returns false and changes nothing; with one it returns true
            // after restoring the children.
            if (loadingVisible) {
                ViewGroup container = (ViewGroup) getView().findViewById(containerId);
                container.removeAllViews();

                loadingVisible = false;
                loadingViewCancellable = true;
                // Re-adding the children in recorded order restores their original order,
                // visibility and params.
                for (ViewHolders holder : childViewList) {
                    holder.view.setVisibility(holder.visibiltiyState);
                    container.addView(holder.view, holder.layoutParams);
                }
                childViewList.clear();

                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, such as the view being gone, is printed and still reported as true.
            return true;
        }
    }

    /**
     * Works like showLoadingView, but the given message replaces the loading text, and it leaves
     * loadingVisible true so that hideLoadingView also removes it.
     */
    public void showErrorView(int containerID,Boolean loadingViewCancellable,String message)
    {
        hideLoadingView();
        childViewList = new ArrayList<>();
        if(containerID >0)
        {
            containerId = containerID;
        }
        this.loadingViewCancellable = loadingViewCancellable;

        View loadingLayout = getActivity().getLayoutInflater().inflate(R.layout.component_loading, null);

        ViewGroup container = (ViewGroup) getView().findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View childView = container.getChildAt(i);
            ViewHolders viewHolders = new ViewHolders();
            viewHolders.view = childView;
            if(childView != null)
            {
                Log.d(getTag(),"Child View at index " + i +" is instance of" + childView.getClass().getSimpleName());
            }
            else
            {
                Log.d(getTag(),"Child View at index " + i +" is NULL");
            }
            if(childView != null)
            {
                viewHolders.visibiltiyState = childView.getVisibility();
                viewHolders.layoutParams = childView.getLayoutParams();
                childViewList.add(viewHolders);
            }
        }

        container.removeAllViews();

        if(message != null )
        {
            ((TextView)loadingLayout.findViewById(R.id.txtLoading)).setText(message);
        }

        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(loadingLayout,lp);


        loadingVisible = true;
    }

    /**
     * Also true while the error overlay is showing.
     */
    public boolean isLoadingVisible() {
        return loadingVisible;
    }
}
