/*
 * Stand-in for the maker UI kit card view (com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView): a
 * FrameLayout with rounded corners on a card background of its own.
 */
package com.huawei.uikit.hwadvancedcardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class HwAdvancedCardView extends FrameLayout {
    private int cornerRadius;

    private final GradientDrawable cardBackground = new GradientDrawable();

    {
        cardBackground.setColor(Color.WHITE);
    }

    public HwAdvancedCardView(Context context) {
        super(context);
        useCardBackground();
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useCardBackground();
    }

    public HwAdvancedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useCardBackground();
    }

    /** A card without a background of its own from its attributes draws the card background. */
    private void useCardBackground() {
        if (getBackground() == null) {
            setBackground(cardBackground);
        }
    }

    /** Rounds the corners of the card to the radius in pixels. */
    public void setRadius(int radius) {
        cornerRadius = radius;
        cardBackground.setCornerRadius(radius);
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
