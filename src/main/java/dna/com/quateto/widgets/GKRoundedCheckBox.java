/*
 * A CheckBox whose font, text size, left-side image and per-state text colors come from XML
 * attributes. The two attribute-taking constructors pass the layout attributes to setProperties.
 * It reads them from the GKTextView and GKRoundedCheckBox styleables and applies font, size and
 * image at once. It also stores the two resolved colors in fields. setChecked then reads those
 * fields on each state change to swap the text color, so the colors only take effect once
 * setProperties has run.
 */
package dna.com.quateto.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import dna.com.quateto.R;

public class GKRoundedCheckBox extends CheckBox {

    private AttributeSet attr;

    /**
     * 0 (transparent, never one of the colors below) means the attribute was absent or outside 0
     * to 6. setChecked then leaves the current color alone for that state. It is also the value
     * while the superclass constructor calls setChecked, before these fields are initialized.
     */
    int checkedTextColor = 0;
    /**
     * Color for the unchecked state, from index 2 of the GKRoundedCheckBox styleable;
     * setProperties also applies it straight away when it is non-zero.
     */
    int textColor = 0;

    /**
     * No attributes are read here, so the font and size stay at their defaults and both colors
     * stay unset.
     */
    public GKRoundedCheckBox(Context context) {
        super(context);

    }


    /**
     * Inflation path. The superclass applies any XML checked state before setProperties reads the
     * colors. A box declared checked therefore shows the unchecked textColor until setChecked is
     * called again.
     */
    public GKRoundedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr = attrs;
        setProperties(context, attrs);

    }

    /**
     * Same as the two-argument form; defStyle reaches only the superclass, while setProperties
     * reads its custom attributes with no default style, so they come from the layout attributes
     * and the theme alone.
     */
    public GKRoundedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attr = attrs;
        setProperties(context, attrs);
    }

    /**
     * Applies each attribute in turn. An absent integer attribute reads as -1, which matches no
     * case, so that property stays as the superclass set it. Text size is the exception: its
     * default branch re-applies the current pixel size.
     */
    private void setProperties(Context context, AttributeSet attrs) {

        TypedArray textViewAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GKTextView, 0, 0);
        TypedArray checkBoxATTR = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GKRoundedCheckBox, 0, 0);
        try {
            int textWeight = textViewAttr.getInteger(0, -1);
            // Asset fonts load only outside the layout editor preview; there the view keeps its
            // default typeface.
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



            // Index 0 of the GKRoundedCheckBox styleable is an optional image. When present it is
            // drawn left of the text at its intrinsic size. Without it the standard check box
            // stays.
            if(checkBoxATTR.getDrawable(0) != null) {
                final Drawable imgCndDrawable = checkBoxATTR.getDrawable(0);
                setCompoundDrawablesWithIntrinsicBounds(imgCndDrawable, null, null, null);

                // Removing the button drawable leaves the compound image as the only graphic, so
                // the checked state then shows only through that image and the text color.
                setButtonDrawable(null);
            }

            // Sizes are in sp so they follow the user's font scale; codes 0 and 1 map to the same
            // 18sp.
            int textType = textViewAttr.getInteger(2, -1);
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

            // Index 1 picks the checked color from a seven-entry palette, codes 0 to 6; code 3,
            // for example, stores the colorPrimaryPink value. The color is only stored here, and
            // setChecked(true) applies it later.
            int checkColorInt = checkBoxATTR.getInteger(1, -1);
            switch (checkColorInt) {
                case 0:
                    checkedTextColor = getResources().getColor(R.color.white);
                    break;
                case 1:
                    checkedTextColor = getResources().getColor(R.color.greenGrey);
                    break;
                case 2:
                    checkedTextColor = getResources().getColor(R.color.slateGrey);
                    break;
                case 3:
                    checkedTextColor = getResources().getColor(R.color.colorPrimaryPink);
                    break;
                case 4:
                    checkedTextColor = getResources().getColor(R.color.purple);
                    break;
                case 5:
                    checkedTextColor = getResources().getColor(R.color.greenPrimary);
                    break;
                case 6:
                    checkedTextColor = getResources().getColor(R.color.lightGrey);
                    break;
            }


            // Index 2 picks the unchecked color using the same code-to-color mapping as the
            // checked color above.
            int themeColor = checkBoxATTR.getInteger(2, -1);
            switch (themeColor) {
                case 0:
                    textColor = getResources().getColor(R.color.white);
                    break;
                case 1:
                    textColor = getResources().getColor(R.color.greenGrey);
                    break;
                case 2:
                    textColor = getResources().getColor(R.color.slateGrey);
                    break;
                case 3:
                    textColor = getResources().getColor(R.color.colorPrimaryPink);
                    break;
                case 4:
                    textColor = getResources().getColor(R.color.purple);
                    break;
                case 5:
                    textColor = getResources().getColor(R.color.greenPrimary);
                    break;
                case 6:
                    textColor = getResources().getColor(R.color.lightGrey);
                    break;
            }

            // Only the unchecked color is applied at construction, whatever the current checked
            // state; if it is unset, the superclass's text color remains.
            if(textColor != 0) {
                this.setTextColor(textColor);
            }

        } finally {

            // Recycling in finally returns both arrays even if an apply step throws; neither array
            // may be read after this point.
            textViewAttr.recycle();
            checkBoxATTR.recycle();
        }

    }

    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    @Override
    public void setChecked(boolean t) {
        // Superclass first, so the state and any checked-change listener update before the color
        // changes. Example: with checked code 3 and unchecked code 1, checking turns the text pink
        // and unchecking turns it greenGrey. With only unchecked code 1 set, checking leaves
        // greenGrey in place.
        super.setChecked(t);
        if (t && checkedTextColor != 0) {
            this.setTextColor(checkedTextColor);
        } else if (!t && textColor != 0) {
            this.setTextColor(textColor);
        }

    }
}
