/*
 * Root container of the app list window that adds key, touch and window-focus handling on top of
 * FrameLayout. Some key-down events that no child consumed close the list through AppListWindow,
 * unless AlraToWindowManager reports the phone as showing. Touch events go first to a
 * NotificationRow when one is the first child. On window focus changes it stores the focused
 * descendant and that view's foreground, hands both to CarKnobUtils, and clears them once that
 * call returns true.
 */
package com.huawei.draleria.systemui.dock.switchapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import car.input.ViewInfo2;

import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.notification.view.NotificationRow;

import app.util3.DraleRiaLog;

import app.adapter.AppListWindow;

import alrato.AlraToWindowManager;

/**
 * AppListWindow层Layout
 *
 */
public class ApplistFrameLayout extends FrameLayout {
    private View mFocusedView = null;
    private Drawable mFocusForeground = null;

    public ApplistFrameLayout(Context context) {
        this(context, null);
    }

    public ApplistFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplistFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // handleKeyEvent runs only when no child consumed the event, and because it always returns
        // false, the event still counts as unhandled afterwards.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn("ApplistFrameLayout ", "event is null");
            return false;
        }
        // Only ACTION_DOWN is checked, so a press closes the list once and not again on release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // key codes 741 to 744 and the back key close the app list
                case 741:
                case 742:
                case 743:
                case 744:
                case KeyEvent.KEYCODE_BACK:
                    if (!AlraToWindowManager.getInstance().isPhoneShowing()) {
                        AppListWindow.getInstance().close();
                    }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean shouldIntercept = false;
        View firstView = getChildAt(0);
        // Only a NotificationRow at index 0 can claim the gesture; any other first child, or a row
        // that declines, falls through to the normal FrameLayout interception.
        if (firstView instanceof NotificationRow) {
            shouldIntercept = ((NotificationRow) firstView).onInterceptTouchEvent(ev);
        }
        if (shouldIntercept) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        boolean shouldIntercept = false;
        View firstView = getChildAt(0);
        // Same delegation as onInterceptTouchEvent: a NotificationRow at index 0 gets the first
        // chance to consume the event.
        if (firstView instanceof NotificationRow) {
            shouldIntercept = ((NotificationRow) firstView).onTouchEvent(event);
        }
        if (shouldIntercept) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus while a descendant is focused stores that view and its foreground
        // before the list closes; if the new foreground is null, the one stored earlier is kept.
        if (!hasWindowFocus && hasFocus()) {
            mFocusedView = findFocus();
            Drawable foreground = mFocusedView != null ? mFocusedView.getForeground() : null;
            mFocusForeground = foreground == null ? mFocusForeground : foreground;
            if (!AlraToWindowManager.getInstance().isPhoneShowing()) {
                AppListWindow.getInstance().close();
            }

        }
        // Built on every focus change, gained or lost, so on regain it carries the view and
        // foreground stored on the previous loss.
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, mFocusedView, mFocusForeground);
        // A true result clears the stored view and foreground, so they are not passed again on a
        // later change.
        if (CarKnobUtils.onWindowFocusChanged(getContext(), ":Focus ApplistFrameLayout ", viewInfo)) {
            mFocusedView = null;
            mFocusForeground = null;
        }
    }
}
