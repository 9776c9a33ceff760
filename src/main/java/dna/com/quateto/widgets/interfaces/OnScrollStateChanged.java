/*
 * Callback reporting a scroll's vertical position together with the Scrollable that moved.
 */
package dna.com.quateto.widgets.interfaces;

import com.github.ksoichiro.android.observablescrollview.Scrollable;

public interface OnScrollStateChanged {
    public void onScrollChanged(int yAxis, Scrollable scroll);
}
