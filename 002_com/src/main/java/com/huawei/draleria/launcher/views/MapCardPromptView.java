/*
 * Shows a map card prompt with rounded corners and uses a custom rounded focus highlight as its
 * foreground only while its window has focus.
 */
package com.huawei.draleria.launcher.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.focus.highlight.FocusHighlightDrawable;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;

/**
 * Map card prompt view
 *
 */
public class MapCardPromptView extends LinearLayout {
    /**
     * The card corner radius is enlarged by this factor for both clipping and the highlight; for
     * example, a 20 px radius becomes (int)(20 * 1.3) = 26 px.
     */
    private static final float HIGHLIGHT_EXTRA_SCALE = 1.3f;
    private Drawable focusHighlight;

    public MapCardPromptView(Context context) {
        this(context, null);
    }

    public MapCardPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapCardPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MapCardPromptView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With no context no highlight is built, so focusHighlight stays null and a later focus
        // change only clears the foreground.
        if (context == null) {
            return;
        }
        int cornerRadius = (int) (context.getResources().getDimensionPixelSize(
                R.dimen.launcher_maps_card_corner_radius) * HIGHLIGHT_EXTRA_SCALE);
        CommonUtil.clipViewRadius(this, cornerRadius);
        FocusHighlightDrawable highlightDrawable = new FocusHighlightDrawable(context, null, this, false);
        highlightDrawable.setCornerRadius(cornerRadius);
        focusHighlight = highlightDrawable;
        // Disable default focus highlight effect
        setDefaultFocusHighlightEnabled(false);
    }

    /**
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The highlight drawable is attached as the foreground while the window has focus and
        // removed when it loses focus.
        setForeground(hasWindowFocus ? focusHighlight : null);
    }
}
