package com.huawei.uikit.car.hwbottomnavigationview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwbottomnavigationview.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

/**
 * Class providing a BottomNavigationView menu with focus outlines on its items
 */
public class HwBottomNavigationView extends com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView {
    private static final String TAG = "HwBottomNavigationView";

    /**
     * constructor
     *
     * @param context Context
     */
    public HwBottomNavigationView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwBottomNavigationView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public HwBottomNavigationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * updateItemFocusColor
     *
     * @param child child
     */
    private void updateItemFocusColor(BottomNavigationItemView child) {
        // Only foregrounds installed by addView are recoloured; items with any other foreground,
        // or none, are left as they are.
        Drawable foreground = child.getForeground();
        if (foreground instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) foreground).setOutlineColor(getFocusPathColor());
        }
    }

    /**
     * addView
     *
     * @param child the view to be added
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        // Spacious-style items get no outline foreground, so they keep the platform focus
        // highlight and later focus color changes skip them.
        if (child instanceof BottomNavigationItemView && !isSpaciousStyle()) {
            LinearLayout bottomNavigationItemView = (BottomNavigationItemView) child;
            HwOutlineDrawable hwFocusedOutlineDrawable = new HwFocusedOutlineDrawable(mContext, null,
                    bottomNavigationItemView, bottomNavigationItemView, false);
            // The outline takes the focus color current at insertion; later changes reach it only
            // through setFocusPathColor.
            hwFocusedOutlineDrawable.setOutlineRadius(mContext.getResources().getDimension(R.dimen.emui_corner_radius_clicked));
            hwFocusedOutlineDrawable.setOutlineColor(getFocusPathColor());
            // The default highlight is turned off so the outline is the only focus indicator
            // drawn.
            bottomNavigationItemView.setDefaultFocusHighlightEnabled(false);
            bottomNavigationItemView.setForeground(hwFocusedOutlineDrawable);
        }
    }

    /**
     * Sets the color used to highlight focused elements and updates the focus outline color of all items.
     *
     * @param pathColor the color used to highlight paths.
     */
    @Override
    public void setFocusPathColor(int pathColor) {
        // The base call runs first so getFocusPathColor already returns the new color when each
        // item is updated.
        super.setFocusPathColor(pathColor);
        int size = this.getChildCount();
        View child;
        for (int i = 0; i < size; i++) {
            child = this.getChildAt(i);
            if (child instanceof BottomNavigationItemView) {
                updateItemFocusColor((BottomNavigationItemView) child);
            }
        }
    }
}
