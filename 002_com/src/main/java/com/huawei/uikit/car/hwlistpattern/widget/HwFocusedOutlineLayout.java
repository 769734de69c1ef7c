package com.huawei.uikit.car.hwlistpattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwlistpattern.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

/**
 * This class is used to implement the frame and highlight effect
 * when an item is selected or hovered.
 * After the background drawable is configured for this class, the standard highlight effect is used.
 * The color of the highlight frame can be changed by using the hwFocusedPathColor attribute.
 */
public class HwFocusedOutlineLayout extends LinearLayout {
    private int focusPathColor;

    /**
     * Constructor of HwFocusedOutlineLayout, which takes a context.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public HwFocusedOutlineLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructor of HwFocusedOutlineLayout,
     * which takes a context and the attribute set of the corresponding view in the XML file.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attribute set of the corresponding view in the XML file.
     */
    public HwFocusedOutlineLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of HwFocusedOutlineLayout, which takes a context,
     * the attribute set of the corresponding view in the XML file,
     * and the default style attribute in the theme.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attribute set of the corresponding view in the XML file.
     * @param defStyleAttr The default style attribute in the theme.
     */
    public HwFocusedOutlineLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reads the color before wrapping, because wrapBackground applies whatever focusPathColor
     * holds at that moment.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Used when hwFocusedPathColor is not set in XML or the style.
        int defaultColor = context.getResources().getColor(R.color.emui_accent, null);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwFocusedOutlineLayout, defStyleAttr, 0);
        focusPathColor = ta.getColor(R.styleable.HwFocusedOutlineLayout_hwFocusedPathColor, defaultColor);
        ta.recycle();

        // The outline drawable draws the focus frame, so the platform's own focus highlight would
        // show a second frame.
        setDefaultFocusHighlightEnabled(false); // The default focus highlight is disabled.
        // Inflation already wrapped an XML background through setBackground, before the color was
        // read, so that outline is only recolored; without one, an empty background is wrapped.
        Drawable background = getBackground();
        if (background instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) background).setOutlineColor(focusPathColor);
        } else {
            wrapBackground(background);
        }
    }

    /**
     * Set a drawable as the background.
     * The HwFocusedOutlineDrawable is used to wrap the drawable.
     * Then, the wrapped drawable is set as the background.
     *
     * @param drawable The background drawable
     */
    @Override
    public void setBackground(Drawable drawable) {
        // Drawables that are already focus-outline drawables are set as they are, so they are
        // never wrapped twice.
        if (drawable instanceof HwFocusedOutlineDrawable) {
            super.setBackground(drawable);
        } else {
            wrapBackground(drawable);
        }
    }

    /**
     * Every call builds a new outline drawable around the given one and colors it with the current
     * focusPathColor.
     */
    private void wrapBackground(Drawable drawable) {
        HwOutlineDrawable background =
            new HwFocusedOutlineDrawable(getContext(), drawable, this, this, false);
        background.setOutlineColor(focusPathColor);
        super.setBackground(background);
    }

    /**
     * Set the drawing color of the highlight frame.
     *
     * @param color The drawing color of the highlight frame
     */
    public void setFocusPathColor(int color) {
        // Stored so backgrounds wrapped later use this color; the current outline drawable, if
        // any, is recolored in place.
        focusPathColor = color;
        Drawable drawable = getBackground();
        if (drawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) drawable).setOutlineColor(focusPathColor);
        }
    }

    /**
     * Get the drawing color of the highlight frame.
     *
     * @return The drawing color of the highlight frame.
     */
    public int getFocusPathColor() {
        return focusPathColor;
    }
}
