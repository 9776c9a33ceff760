/*
 * A TextView whose font, text size and text color are chosen by small integer codes in XML, read
 * from the GKTextView styleable. Only the two attribute-taking constructors call setProperties,
 * which applies each setting once at construction. Later setTypeface, setTextSize or setTextColor
 * calls override these settings as on any TextView.
 */
package dna.com.quateto.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import dna.com.quateto.R;

public class GKTextView extends TextView {

    /**
     * Without attributes nothing is read, so font, size and color stay at the TextView defaults.
     */
    public GKTextView(Context context) {
        super(context);

    }

    public GKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context, attrs);

    }

    public GKTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProperties(context, attrs);
    }

    /**
     * Reads weight at index 0, color at index 1 and size at index 2. With no default style passed,
     * values come from the layout attributes and the theme. Absent integers read as -1.
     */
    private void setProperties(Context context, AttributeSet attrs) {

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GKTextView, 0, 0);

        try {
            int textWeight = attributes.getInteger(0, -1);
            // Asset fonts are skipped in the layout editor preview, which keeps the default
            // typeface.
            if (!this.isInEditMode()) {
                switch (textWeight) {
                    case 0:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/light.ttf"));
                        break;
                    case 1:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/lighitalic.ttf"));
                        break;
                    case 2:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/regular.ttf"));
                        break;
                    case 3:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/regularitalic.ttf"));
                        break;
                    case 4:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/medium.ttf"));
                        break;
                    case 5:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/bold.ttf"));
                        break;
                    case 6:
                        this.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/bolditalic.ttf"));
                        break;
                }
            }

            // Example: code 2 sets 14sp, which on a screen with density 2 and font scale 1 becomes
            // 28 pixels.
            int textType = attributes.getInteger(2, -1);
            switch (textType) {
                case 0:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 1:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 2:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 3:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    break;
                case 4:
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    break;
                default:
                    // getTextSize() is in pixels, so keep the current size as is
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
                    break;
            }

            // Codes 0 to 5 each map to one palette color; any other code leaves the color the
            // superclass set.
            int themeColor = attributes.getInteger(1, -1);
            switch (themeColor) {
                case 0:
                    this.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    this.setTextColor(getResources().getColor(R.color.greenGrey));
                    break;
                case 2:
                    this.setTextColor(getResources().getColor(R.color.slateGrey));
                    break;
                case 3:
                    this.setTextColor(getResources().getColor(R.color.colorPrimaryPink));
                    break;
                case 4:
                    this.setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 5:
                    this.setTextColor(getResources().getColor(R.color.greenPrimary));
                    break;

            }
        } finally {
            // Recycled in finally so it is returned even if a font load throws; the array is not
            // read after this point.
            attributes.recycle();
        }
    }
}
