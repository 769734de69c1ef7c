/*
 * Stand-in for the maker UI kit card view (com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView): a
 * FrameLayout with rounded corners.
 */
package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class HwAdvancedCardView extends FrameLayout {
    private int cornerRadius;

    public HwAdvancedCardView(Context context) {
        super(context);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the corners of the card to the radius in pixels. */
    public void setRadius(int radius) {
        cornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    public int getRadius() {
        return cornerRadius;
    }
}
