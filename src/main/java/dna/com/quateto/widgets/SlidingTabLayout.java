/*
 * Draws a strip of tabs for a ViewPager. setViewPager inflates one tab view per adapter page,
 * using the layout and text view ids from setCustomTabView, so that method must be called first.
 * The pager's page changes move the selection in TabStrip, whose onDraw paints the indicator under
 * the selected child. Taps work the other way and set the pager's current page.
 */
package dna.com.quateto.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one per page titled by the adapter's page title, with a line
 * under the selected one. A tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Keeps the underline in step with swipes as well as taps.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            tabStrip.select(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least the view's width, so evenly weighted tabs
        // fill it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, and it applies to every tab.
        tabStrip.indicatorPaint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds one tab per page of the pager's adapter; call again after the adapter's count changes.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The old tab views are dropped first, so a repeat call does not append duplicates.
        tabStrip.removeAllViews();
        // Removing before adding leaves exactly one listener on the pager across repeat calls.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // A width of 0 with weight 1 gives each tab an equal share; four tabs each take a
                // quarter of the strip.
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the field, which holds the pager from the latest setViewPager call.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // The initial underline follows the pager's current page.
        tabStrip.select(pager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        private int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout normally skips onDraw; this turns it on so the indicator gets painted.
            setWillNotDraw(false);
        }

        void select(int position) {
            selected = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A position with no child, such as before any tabs are added, gives null, and nothing
            // is drawn.
            View tab = getChildAt(selected);
            if (tab != null) {
                // A height of 3 dp in pixels: at density 2 it is 6 px, drawn along the bottom edge
                // across the tab's width.
                float thickness = 3 * getResources().getDisplayMetrics().density;
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
