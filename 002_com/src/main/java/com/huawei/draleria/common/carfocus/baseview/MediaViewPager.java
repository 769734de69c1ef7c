/*
 * A ViewPager with extra key handling, run only when the normal dispatch leaves a key unconsumed.
 * The left key moves focus, key codes 743 and 744 page back and forward with animation, and other
 * keys go to the pager's own handling. focusSearch stops a rightward search that starts from the
 * launcher tab view.
 */
package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

public class MediaViewPager extends ViewPager {
    private static final String TAG = ":Focus MediaPage ";

    public MediaViewPager(@NonNull Context context) {
        super(context);
    }

    public MediaViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor turns off the default focus highlight; the
        // one-argument one keeps it.
        setDefaultFocusHighlightEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return super.dispatchKeyEvent(e) || executeKeyEvent(e);
    }

    /**
     * Handles key events for page navigation and focus movement.
     *
     * @param event the key event to process
     * @return true if the event was handled, false otherwise
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean handle = false;
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        // Only key-down is acted on, so each press turns a page or moves focus once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // If no view lies to the left, the event stays unconsumed and can travel further
                // up.
                View nextFocusableView = focusSearch(FOCUS_LEFT);
                if (nextFocusableView != null) {
                    nextFocusableView.requestFocus();
                    handle = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // right key is not handled here
                break;
            case 743:
                handle = pageLeft();
                break;
            case 744:
                handle = pageRight();
                break;
            default:
                // Keys not listed here still get ViewPager's built-in handling.
                handle = super.executeKeyEvent(event);
                break;
        }
        if (handle) {
            DraleRiaLog.info(TAG, "executeKeyEvent event.getAction: " + event.getAction()
                + " event.getKeyCode: " + event.getKeyCode() + " handled");
        }
        return handle;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Returning null keeps focus from leaving the launcher tab to the right; other views and
        // directions use the default search.
        if (direction == FOCUS_RIGHT && focused != null && focused
            .getId() == R.id.car_app_launcher_tab) {
            DraleRiaLog.info(TAG, "prevent system find focus");
            return null;
        }
        return super.focusSearch(focused, direction);
    }

    public boolean pageLeft() {
        // On the first page this returns false, so the key is not consumed.
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
            return true;
        }
        return false;
    }

    public boolean pageRight() {
        // With 3 pages, item 1 moves to item 2, but item 2 fails 2 < 2 and returns false; a null
        // adapter also returns false.
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
            return true;
        }
        return false;
    }
}
