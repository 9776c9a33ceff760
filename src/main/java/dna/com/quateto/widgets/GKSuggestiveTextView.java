/*
 * An auto-complete text field styled from the GKTextView XML attributes that offers suggestions as
 * soon as it gains focus, even with nothing typed. The two attribute-taking constructors call
 * setProperties once to set font, size and color. The rest of the behavior comes from two
 * overrides: enoughToFilter always allows filtering, and onFocusChanged starts a filter pass with
 * the current text on focus.
 */
package dna.com.quateto.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import dna.com.quateto.R;

public class GKSuggestiveTextView extends AppCompatAutoCompleteTextView {
    /**
     * Created without attributes, the field keeps the default font, size and color but still
     * filters on focus.
     */
    public GKSuggestiveTextView(Context context) {
        super(context);

    }

    public GKSuggestiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context, attrs);

    }

    public GKSuggestiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProperties(context, attrs);
    }

    /**
     * Reads the GKTextView styleable: index 0 is font weight, 1 is color and 2 is size. Each
     * absent attribute reads as -1 and matches no case.
     */
    private void setProperties(Context context, AttributeSet attrs) {

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GKTextView, 0, 0);

        try {

            int textWeight = attributes.getInteger(0, -1);
            // Asset fonts load only outside the layout editor preview.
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

            // Codes 0 and 1 both give 18sp; sp units follow the user's font scale.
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

            // Only codes 0 to 5 change the color; any other value, including -1 when absent,
            // leaves the color the superclass set.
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

            // Recycled in finally so the array is returned even if a font fails to load; it must
            // not be read afterwards.
            attributes.recycle();
        }
    }

    /**
     * Returning true removes the usual minimum-typed-characters threshold, so filtering runs at
     * any text length, including empty.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Acts only on gaining focus; losing focus gets just the superclass handling.
        if (focused) {
            // The empty string replaces absent text so the filter still runs with an empty prefix;
            // keyCode 0 means no key triggered this pass.
            if(getText() == null) {
                performFiltering("", 0);
            } else {
                performFiltering(getText(), 0);
            }
        }
    }

}
