/*
 * Adds key-driven focus navigation to a list RecyclerView. Keys the superclass leaves unconsumed
 * go to handleKeyEvent, which maps D-pad up/left and down/right to moving focus between adjacent
 * items, and maps custom key codes to focusing views found under the window root. When no
 * neighbouring item is found on screen, it smooth-scrolls by one item height, locks key handling,
 * and after a delay focuses the target item. Three flags shape the result: the pager-parent flag
 * lets edge moves go unconsumed, the intercept flag consumes directional and back keys, and the
 * lock consumes every handled key mid-scroll.
 */
package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.systemui.dock.switchapp.DockSwitchAppManager;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import java.util.Optional;

public class BaseListRecyclerView extends HwRecyclerView {
    private static final String TAG = ":Focus BaseListRec ";
    /**
     * Delay in milliseconds between starting a smooth scroll and focusing the target item, used by
     * postDelayed rather than as a pixel offset.
     */
    private static final int SCROLL_OFFSET_DEFAULT = 160;
    /**
     * Custom key codes handled alongside the D-pad; the two side-button codes are only consumed
     * and never move focus.
     */
    private static final int CONTENT_FOCUS_KEYCODE = 741;
    private static final int LEFT_BTN_FOCUS_KEYCODE = 742;
    private static final int LEFT_BTN_LEFT_FOCUS_KEYCODE = 743;
    private static final int LEFT_BTN_RIGHT_FOCUS_KEYCODE = 744;

    /**
     * When true, an up move from position 0 or a down move from the last item returns unconsumed,
     * so an enclosing container can take the key.
     */
    private boolean hasViewPagerParent = false;
    /**
     * When true, directional and side-button keys are consumed even if focus did not move, and
     * back calls dismiss on the DockSwitchAppManager instance.
     */
    private boolean interceptFocus = false;
    /**
     * Set while a scroll-then-focus is pending; every handled key is consumed without action until
     * the delayed callback clears it.
     */
    private boolean lockKeyEvent = false;

    public BaseListRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BaseListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass gets the first chance; custom navigation runs only for keys it did not
        // consume.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    /**
     * 设置是否有父容器
     *
     * @param has 是否有父容器
     */
    public void setHasViewPagerParent(boolean has) {
        hasViewPagerParent = has;
    }

    /**
     * 是否拦截焦点
     *
     * @param intercept 是否拦截
     */
    public void setIsInterceptFocus(boolean intercept) {
        interceptFocus = intercept;
    }

    // 获取应用的根视图
    private Optional<View> getRootParent(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "getRootParent view is null");
            return Optional.empty();
        }
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            DraleRiaLog.info(TAG, "getRootParent viewParent is null");
            // A view with no parent is treated as its own root.
            return Optional.of(view);
        }
        // Climbs until the parent's grandparent is null, stopping one level below the topmost
        // parent; for view→A→B→C with C parentless, it stops at B.
        while (viewParent.getParent() != null && viewParent.getParent().getParent() != null) {
            viewParent = viewParent.getParent();
        }
        // An ancestor that is not a View yields empty, so the focus lookups that use it report
        // false.
        if (viewParent instanceof View) {
            DraleRiaLog.info(TAG, "getRootParent get viewParent");
            return Optional.of((View) viewParent);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Logging only; it changes no state.
     */
    private void executeKeyEvent(boolean handled, KeyEvent event) {
        if (handled) {
            DraleRiaLog.info(TAG, "executeKeyEvent"
                    + " event.getAction: " + event.getAction()
                    + " event.getKeyCode: " + event.getKeyCode()
                    + " handled" + " mIsLockKeyEvent: " + lockKeyEvent);
        }
    }

    /**
     * Returns false, leaving the key unconsumed, for a null event, no layout manager, or focus
     * outside any item. Only key-down is evaluated, so key-up always returns false.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return false;
        }
        View currentFocusView = findFocus();
        View currentFocusedView = currentFocusView == null ? null : layoutManager.findContainingItemView(currentFocusView);
        if (currentFocusedView == null) {
            DraleRiaLog.warn(TAG, "currentFocusedView is null");
            return false;
        }
        int position = layoutManager.getPosition(currentFocusedView);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Short-circuit order matters: while locked no move is attempted, and the
                    // intercept flag is checked last, so the move still runs and the key is
                    // consumed even if it fails.
                    if (lockKeyEvent || moveFocusUp(position, currentFocusedView, layoutManager) || interceptFocus) {
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (lockKeyEvent || moveFocusDown(position, currentFocusedView, layoutManager) || interceptFocus) {
                        handled = true;
                    }
                    break;
                case CONTENT_FOCUS_KEYCODE:
                    if (lockKeyEvent || requestFocusOnContent()) {
                        handled = true;
                    }
                    break;
                case LEFT_BTN_FOCUS_KEYCODE:
                    if (lockKeyEvent || requestFocusOnLeftButton()) {
                        handled = true;
                    }
                    break;
                case LEFT_BTN_LEFT_FOCUS_KEYCODE:
                case LEFT_BTN_RIGHT_FOCUS_KEYCODE:
                    if (lockKeyEvent || interceptFocus) {
                        handled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // When locked, handleInterceptedFocus is skipped, so back is consumed without
                    // dismissing the panel.
                    if (lockKeyEvent || handleInterceptedFocus()) {
                        handled = true;
                        break;
                    }
                    break;
                default:
                    break;
            }
            executeKeyEvent(handled, event);
        }
        return handled;
    }

    /**
     * Dismisses the dock panel only while intercepting, and reports whether back was consumed.
     */
    private boolean handleInterceptedFocus() {
        if (interceptFocus) {
            DockSwitchAppManager.getInstance().dismiss();
        }
        return interceptFocus;
    }

    /**
     * Returns false at the last item under a pager parent. At the last item, or when the next item
     * is laid out but not both focusable and visible, it searches rightward from the list, then
     * downward from the current item if the next item is invisible. Otherwise it looks for a
     * focusable view below within this list and, if none is found, scrolls one item height and
     * returns true before focus lands.
     */
    private boolean moveFocusDown(int position, View currentFocusedView, LayoutManager layoutManager) {
        if (position == layoutManager.getItemCount() - 1 && hasViewPagerParent) {
            return false;
        }
        View nextFocusView;
        // Null when the next item is not laid out, which sends the move to the in-list search and
        // scroll branch.
        View nextItemView = layoutManager.findViewByPosition(position + 1);
        if (position == layoutManager.getItemCount() - 1
                || (nextItemView != null && !(nextItemView.isFocusable() && nextItemView.getVisibility() == View.VISIBLE))) {
            nextFocusView = focusSearch(View.FOCUS_RIGHT);
            if (nextFocusView == null && nextItemView != null && nextItemView.getVisibility() != View.VISIBLE) {
                nextFocusView = focusSearch(currentFocusedView, View.FOCUS_DOWN);
            }
        } else {
            nextFocusView = currentFocusedView.getParent() == null
                    ? null
                    : FocusFinder.getInstance().findNextFocus(this, currentFocusedView, View.FOCUS_DOWN);
            if (nextFocusView == null) {
                // 根据可视高度计算偏移量，以获取需要在向下滑动时需要获取焦点的下一个View
                int scrollHeight = currentFocusedView.getBottom() - currentFocusedView.getTop();
                // For an item spanning top 40 to bottom 160 this scrolls 120 px down, then targets
                // position + 1.
                scrollRecyclerView(scrollHeight, layoutManager, position + 1);
                return true;
            }
        }
        if (nextFocusView != null) {
            nextFocusView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Mirrors moveFocusDown. Position 0 under a pager parent returns false, and position 0
     * otherwise searches leftward from the list. Any other item searches upward within the list or
     * scrolls back one item.
     */
    private boolean moveFocusUp(int position, View currentFocusedView, LayoutManager layoutManager) {
        if (position == 0 && hasViewPagerParent) {
            return false;
        }
        View nextFocusView;
        if (position == 0) {
            nextFocusView = focusSearch(View.FOCUS_LEFT);
        } else {
            nextFocusView = currentFocusedView.getParent() == null
                    ? null
                    : FocusFinder.getInstance().findNextFocus(this, currentFocusedView, View.FOCUS_UP);
            if (nextFocusView == null) {
                // 根据可视高度计算偏移量，以获取需要在向上滑动时需要获取焦点的前一个View
                int scrollHeight = currentFocusedView.getTop() - currentFocusedView.getBottom();
                // The negative height scrolls up; top 40 and bottom 160 give -120.
                scrollRecyclerView(scrollHeight, layoutManager, position - 1);
                return true;
            }
        }
        if (nextFocusView != null) {
            nextFocusView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Locks keys, scrolls vertically, then after SCROLL_OFFSET_DEFAULT ms focuses the target item
     * if it is laid out, else the list itself. Every callback path clears the lock; if the window
     * has lost focus, the callback only unlocks.
     */
    private void scrollRecyclerView(int scrollHeight, LayoutManager layoutManager, int targetPosition) {
        lockKeyEvent = true;
        smoothScrollBy(0, scrollHeight);
        postDelayed(() -> {
            if (!hasWindowFocus()) {
                DraleRiaLog.warn(TAG, "scrollRecyclerView has not window focus");
                lockKeyEvent = false;
                return;
            }
            View nextFocusView = layoutManager.findViewByPosition(targetPosition);
            if (nextFocusView != null) {
                DraleRiaLog.info(TAG, "scrollRecyclerView nextFocusView != null");
                nextFocusView.requestFocus();
                lockKeyEvent = false;
            } else {
                requestFocus();
                lockKeyEvent = false;
            }
        }, SCROLL_OFFSET_DEFAULT);
    }

    /**
     * Focuses the content view under the window root, falling back to gridview_slots; returns
     * false if the root or both views are missing.
     */
    private boolean requestFocusOnContent() {
        Optional<View> rootView = getRootParent(this);
        if (rootView.isPresent()) {
            View focusView = rootView.get().findViewById(R.id.content);
            if (focusView != null) {
                focusView.requestFocus();
                return true;
            } else {
                focusView = rootView.get().findViewById(R.id.gridview_slots);
                if (focusView != null) {
                    focusView.requestFocus();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Focuses back_button under the window root; returns false if it is not found.
     */
    private boolean requestFocusOnLeftButton() {
        Optional<View> rootView = getRootParent(this);
        if (rootView.isPresent()) {
            View focusView = rootView.get().findViewById(R.id.back_button);
            if (focusView != null) {
                focusView.requestFocus();
                return true;
            }
        }
        return false;
    }
}
