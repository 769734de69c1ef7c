/*
 * Stand-in for the maker UI kit button (com.huawei.uikit.hwbutton.widget.HwButton): a clickable
 * text view with a focus outline, a press animation switch, and a waiting state in which it shows
 * a text and takes no clicks.
 */
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.huawei.uikit.hwtextview.widget.HwTextView;

public class HwButton extends HwTextView {
    private Drawable focusedDrawable;
    private int focusedPathPadding;
    private int focusedPathWidth;
    private boolean clickAnimationEnabled = true;
    private boolean isWaiting;
    private CharSequence textBeforeWaiting;
    private final int[] parentLocation = new int[2];

    public HwButton(Context context) {
        this(context, null);
    }

    public HwButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        focusedPathPadding = Math.round(2 * density);
        focusedPathWidth = Math.round(2 * density);
    }

    public Drawable getFocusedDrawable() {
        return focusedDrawable;
    }

    /** Sets the drawable drawn around the button while it is focused. */
    public void setFocusedDrawable(Drawable drawable) {
        focusedDrawable = drawable;
        invalidate();
    }

    public int getFocusedPathPadding() {
        return focusedPathPadding;
    }

    public int getFocusedPathWidth() {
        return focusedPathWidth;
    }

    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    /** Turns the press animation on or off. */
    public void setClickAnimationEnabled(boolean enabled) {
        clickAnimationEnabled = enabled;
    }

    /** Keeps the screen location of the parent, where a press animation is drawn from. */
    public void setParentLocation(int[] location) {
        if (location != null && location.length >= 2) {
            parentLocation[0] = location[0];
            parentLocation[1] = location[1];
        }
    }

    /**
     * Puts the button in or out of the waiting state; while waiting it shows the text, if any, and
     * takes no clicks.
     *
     * @param isWaitingEnable whether to wait
     * @param waitingText the text to show while waiting, or null to keep the current one
     */
    public void setWaitingEnable(boolean isWaitingEnable, CharSequence waitingText) {
        if (isWaitingEnable == isWaiting) {
            return;
        }
        isWaiting = isWaitingEnable;
        if (isWaitingEnable) {
            textBeforeWaiting = getText();
            if (waitingText != null) {
                setText(waitingText);
            }
        } else if (textBeforeWaiting != null) {
            setText(textBeforeWaiting);
            textBeforeWaiting = null;
        }
        setEnabled(!isWaitingEnable);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (focusedDrawable != null && isFocused()) {
            focusedDrawable.setBounds(-focusedPathPadding, -focusedPathPadding, getWidth() + focusedPathPadding,
                    getHeight() + focusedPathPadding);
            focusedDrawable.draw(canvas);
        }
    }
}
