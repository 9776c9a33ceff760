/*
 * Inflates every layout file under the source layout folder using the app theme, and builds the
 * custom text view from attribute values to check the colour and size they pick.
 */
package dna.com.quateto;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import dna.com.quateto.widgets.GKTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every layout of the app inflates under its theme; the text widget reads its attributes by index. */
public class ResourcesTest extends AppTestCase {

    @Test
    public void everyLayoutInflates() {
        ContextThemeWrapper themed = new ContextThemeWrapper(app(), R.style.AppTheme);
        // The folder is read relative to the working directory. If it is absent, listFiles returns
        // null and the length check throws.
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts.length >= 38);
        for (File layout : layouts) {
            // The file name without .xml is the resource name. getIdentifier returns 0 for a file
            // with no matching layout.
            String name = layout.getName().replace(".xml", "");
            int id = app().getResources().getIdentifier(name, "layout", app().getPackageName());
            assertTrue(name, LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), false) != null);
        }
    }

    @Test
    public void textViewAttributesPickWeightColourAndSize() {
        // The attribute values are indices: 3 must pick the primary pink colour, and 2 a size of
        // 14sp.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gkFontWeight, "5")
                .addAttribute(R.attr.gkTextColor, "3")
                .addAttribute(R.attr.gkTextSize, "2").build();
        GKTextView view = new GKTextView(app(), attributes);
        assertEquals(app().getResources().getColor(R.color.colorPrimaryPink), view.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, app().getResources().getDisplayMetrics()),
                view.getTextSize(), 0.01);
        assertTrue(view.getTypeface() != null && view.getCurrentTextColor() != Color.BLACK);
    }
}
