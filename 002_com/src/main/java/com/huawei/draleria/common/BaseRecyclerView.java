/*
 * Recycler view base that turns D-pad presses the superclass does not handle into navigation hooks
 * for subclasses. dispatchKeyEvent lets the superclass try first. Only when that fails does
 * executeKeyEvent find the adapter position of the item holding focus, and isEventHandled then
 * sends a key-down to one of four abstract direction methods. Each step returns false when the
 * event, the layout manager or the focused item is missing, so the key is left unhandled.
 */
package com.huawei.draleria.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import app.util3.DraleRiaLog;

public abstract class BaseRecyclerView extends HwRecyclerView {
    /**
     * Matches the -1 that getCurrentFocusedPosition returns when no item holds focus.
     */
    protected static final int INVALID_POSITION = -1;
    private static final String TAG = "BaseRecyclerView ";

    public BaseRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: executeKeyEvent runs only when the superclass did not consume the event,
        // so built-in handling always wins.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    protected boolean executeKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return false;
        }
        int currentFocusedPosition = getCurrentFocusedPosition();
        // With no focused item there is no starting point for navigation, so the event is left
        // unhandled.
        if (currentFocusedPosition == -1) {
            return false;
        }
        return isEventHandled(event, layoutManager, currentFocusedPosition);
    }

    public int getCurrentFocusedPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return -1;
        }
        // findFocus may return a view nested deep inside an item; findContainingItemView climbs to
        // the list's direct child that holds it, and that child's adapter position is read.
        // Example: focus on a button inside the fourth item gives position 3.
        View focusedView = findFocus();
        View currentFocusedView = null;
        if (focusedView != null) {
            currentFocusedView = layoutManager.findContainingItemView(focusedView);
        }
        if (currentFocusedView != null) {
            return layoutManager.getPosition(currentFocusedView);
        }
        DraleRiaLog.warn(TAG, "currentFocusedView is null");
        return -1;
    }

    public boolean isEventHandled(KeyEvent event, RecyclerView.LayoutManager layoutManager, int currentPosition) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        } else if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return false;
        } else {
            boolean handled = false;
            // Only ACTION_DOWN is routed, so the matching key-up and any other key code return
            // false. Example: a DPAD_DOWN press with focus at position 3 calls
            // doDpadDown(layoutManager, 3), and its result becomes the return value.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = doDpadUp(layoutManager, currentPosition);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = doDpadDown(layoutManager, currentPosition);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = doDpadLeft(layoutManager, currentPosition);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        handled = doDpadRight(layoutManager, currentPosition);
                        break;
                }
            }
            if (handled) {
                DraleRiaLog.info(TAG, "executeKeyEvent event.getAction: " + event.getAction() + " event.getKeyCode: " + event.getKeyCode() + " handled");
            }
            return handled;
        }
    }

    /**
     * Each direction hook returns true to mark the key as handled; false makes dispatchKeyEvent
     * return false.
     */
    protected abstract boolean doDpadUp(RecyclerView.LayoutManager layoutManager, int currentPosition);

    protected abstract boolean doDpadDown(RecyclerView.LayoutManager layoutManager, int currentPosition);

    protected abstract boolean doDpadLeft(RecyclerView.LayoutManager layoutManager, int currentPosition);

    protected abstract boolean doDpadRight(RecyclerView.LayoutManager layoutManager, int currentPosition);
}
