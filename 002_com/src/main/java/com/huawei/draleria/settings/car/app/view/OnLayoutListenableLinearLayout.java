package com.huawei.draleria.settings.car.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout can listen to layout event.
 *
 */
public class OnLayoutListenableLinearLayout extends LinearLayout {
    /**
     * Holds a single listener; setting another replaces it, and null removes it.
     */
    private OnLayoutListener layoutListener;

    public OnLayoutListenableLinearLayout(Context context) {
        super(context);
    }

    public OnLayoutListenableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnLayoutListenableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnLayoutListenableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called when layout.
     */
    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // super runs first, so children are already positioned when the listener is called. The
        // listener gets this layout's bounds relative to its parent.
        super.onLayout(isChanged, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(isChanged, left, top, right, bottom);
        }
    }

    /**
     * Interface to listen to layout event.
     */
    public interface OnLayoutListener {
        /**
         * Called when layout.
         * @param isChanged whether the size or position changed
         * @param left left position
         * @param top top position
         * @param right right position
         * @param bottom bottom position
         */
        void  onLayout(boolean isChanged, int left, int top, int right, int bottom);
    }

    /**
     * Specifiy the layout listener in use.
     *
     * @param listener layout listener in use.
     */
    public void setOnLayoutListener(OnLayoutListener listener) {
        layoutListener = listener;
    }
}
