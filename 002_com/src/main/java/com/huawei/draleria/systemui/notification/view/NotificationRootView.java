/*
 * Root frame of a notification window that passes every touch event to its first child when that
 * child is a NotificationRow, so the row's swipe handling sees events that land on the root.
 * Window focus changes go to CarKnobUtils together with the focused view and the foreground saved
 * when focus was lost.
 */
package com.huawei.draleria.systemui.notification.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import car.input.ViewInfo2;

import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;

import app.util3.DraleRiaLog;

public class NotificationRootView extends HwColumnFrameLayout {
    private static final String TAG = "NotificationRootView ";

    /**
     * Saved when the window loses focus while a descendant holds it; kept until
     * CarKnobUtils.onWindowFocusChanged returns true.
     */
    private View mFocusView = null;
    private Drawable mDefaultForeground = null;

    public NotificationRootView(@NonNull Context context) {
        this(context, null);
    }

    public NotificationRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // With no child there is no row to forward to, so only the frame's default handling runs.
        if (getChildCount() == 0) {
            DraleRiaLog.info(TAG, "count == 0 ");
            return super.onInterceptTouchEvent(motionEvent);
        }

        View childView = getChildAt(0);
        boolean handle = false;
        if (childView instanceof NotificationRow) {
            handle = ((NotificationRow) childView).onInterceptTouchEvent(motionEvent);
        }
        // If the row returns true, the frame's own handling is not called at all; it runs only
        // when the row declines.
        return handle || super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getChildCount() == 0) {
            DraleRiaLog.info(TAG, "onTouchEvent count == 0 ");
            return super.onTouchEvent(motionEvent);
        }

        View childView = getChildAt(0);
        boolean handle = false;
        if (childView instanceof NotificationRow) {
            handle = ((NotificationRow) childView).onTouchEvent(motionEvent);
        }
        return handle || super.onTouchEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus && hasFocus()) {
            mFocusView = findFocus();
            Drawable foreground = (mFocusView != null) ? mFocusView.getForeground() : null;
            // A focused view without a foreground keeps the drawable saved earlier rather than
            // clearing it.
            mDefaultForeground =
                    (foreground == null) ? mDefaultForeground : foreground;
        }
        // Runs on both focus gain and loss, passing whatever was saved.
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, mFocusView, mDefaultForeground);
        if (CarKnobUtils.onWindowFocusChanged(getContext(), ":Focus NotiRootView ", viewInfo)) {
            mFocusView = null;
            mDefaultForeground = null;
        }
    }
}
