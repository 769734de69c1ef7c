/*
 * Adds D-pad and custom-key focus movement to a HwRecyclerView list. dispatchKeyEvent lets the
 * superclass try the key first; only if it is not consumed does executeKeyEvent find the item that
 * holds focus. It then sends up/left to focusPreviousItem, down/right to focusNextItem, and back
 * and custom codes to helpers that close the app list window or focus views found under the root.
 * When no neighbour can take focus, smoothScrollAndRefocus scrolls one item height and sets
 * lockKeyEvent. About 160 ms later, scrollRecyclerView focuses the target position and clears the
 * lock.
 */
package com.huawei.draleria.base.carfocus;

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
import com.huawei.draleria.base.router.ISystemUiRouterProvider;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import app.util3.DraleRiaLog;

import app.fentavia.FentaViaHelper;

import java.util.Optional;

/**
 * 基础列表类的RecyclerView
 *
 */
public class BaseListRecyclerView extends HwRecyclerView {
    // 父布局是否是属于viewPage
    private boolean hasViewPagerParent = false;
    /**
     * When true, arrow keys and codes 743/744 are reported as handled even if focus did not move,
     * and back closes the app list window through the router service.
     */
    private boolean interceptFocus = false;
    /**
     * True while a scroll-and-refocus is pending. While set, every key that executeKeyEvent
     * recognises on ACTION_DOWN is consumed with no action. scrollRecyclerView clears it on each
     * of its paths.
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
        // Because || short-circuits, custom handling runs only when the superclass and its
        // children did not consume the key.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    /**
     * 上一个焦点处理
     *
     * @param currentKeyPosition 当前焦点项在列表中的位置
     * @param currentFocusedView 当前焦点所在View
     * @param layoutManager      布局管理器
     * @return 是否走通 true 走通 否则false
     */
    protected boolean focusPreviousItem(int currentKeyPosition, View currentFocusedView,
            RecyclerView.LayoutManager layoutManager) {
        // At the first item inside a pager, returning false leaves the key unhandled so it can
        // reach the enclosing parent.
        if (currentKeyPosition == 0 && hasViewPagerParent) {
            return false;
        }
        View previousItemView = null;
        boolean isResultValid = false;
        // 第一项向左查找焦点，其余项向上查找焦点
        if (currentKeyPosition == 0) {
            // For position 0, the search goes left from the whole list rather than from the item,
            // so focus can leave the list.
            previousItemView = focusSearch(View.FOCUS_LEFT);
        } else {
            // FocusFinder is asked only while the item view is attached; a detached view leaves
            // previousItemView null and leads to the scroll path.
            if (currentFocusedView.getParent() != null) {
                // 使用FocusFinder.getInstance().findNextFocus()查找下一个焦点
                previousItemView = FocusFinder.getInstance().findNextFocus(this, currentFocusedView, View.FOCUS_UP);
            }
            // 如果未找到焦点，执行滚动加定位的操作
            if (previousItemView == null) {
                // The offset is minus one item height: top 200 and bottom 320 give -120, so the
                // list scrolls up 120 px and then position currentKeyPosition-1 is focused.
                smoothScrollAndRefocus(currentFocusedView.getTop() - currentFocusedView.getBottom(), layoutManager,
                        currentKeyPosition - 1);
                // Reported as handled even though focus moves later, so the key is not passed on
                // during the scroll.
                isResultValid = true;
            }
        }
        if (previousItemView != null) {
            previousItemView.requestFocus();
            isResultValid = true;
        }
        return isResultValid;
    }

    /**
     * 下一个焦点处理
     *
     * @param currentKeyPosition 当前焦点项在列表中的位置
     * @param currentFocusedView 当前焦点所在View
     * @param layoutManager      布局管理器
     * @return 是否走通 true 走通 否则false
     */
    protected boolean focusNextItem(int currentKeyPosition, View currentFocusedView,
            RecyclerView.LayoutManager layoutManager) {
        // Mirrors the first-item rule: at the last item inside a pager, the key is left for the
        // parent.
        if (currentKeyPosition == layoutManager.getItemCount() - 1 && hasViewPagerParent) {
            return false;
        }
        int nextPosition = currentKeyPosition + 1;
        // Null when the next position is not laid out; the check below then treats it as an
        // ordinary next item and takes the down/scroll branch.
        View nextView = layoutManager.findViewByPosition(nextPosition);
        boolean isResultValid = false;
        View nextItemView;
        // 最后一项或下一项不可获焦时向右查找焦点，否则向下查找焦点
        if (currentKeyPosition == layoutManager.getItemCount() - 1 || (nextView != null
                && (!nextView.isFocusable() || nextView.getVisibility() != View.VISIBLE))) {
            // Used for the last item (e.g. position 9 of 10) or for a laid-out next item that is
            // unfocusable or not VISIBLE; focus then goes to the right of the whole list.
            nextItemView = focusSearch(View.FOCUS_RIGHT);
            // If nothing lies to the right and the next item is only hidden, the search falls back
            // to looking down from the focused item.
            if (nextItemView == null && nextView != null && nextView.getVisibility() != View.VISIBLE) {
                // 向下查找焦点
                nextItemView = focusSearch(currentFocusedView, View.FOCUS_DOWN);
            }
        } else {
            if (currentFocusedView.getParent() != null) {
                // 使用FocusFinder.getInstance().findNextFocus()查找下一个焦点
                nextItemView = FocusFinder.getInstance().findNextFocus(this, currentFocusedView, View.FOCUS_DOWN);
            } else {
                nextItemView = null;
            }
            // 如果未找到焦点，执行滚动加定位的操作
            if (nextItemView == null) {
                // The offset is plus one item height: top 200 and bottom 320 scroll down 120 px,
                // and then nextPosition is focused.
                smoothScrollAndRefocus(currentFocusedView.getBottom() - currentFocusedView.getTop(), layoutManager,
                        nextPosition);
                isResultValid = true;
            }
        }
        if (nextItemView != null) {
            nextItemView.requestFocus();
            isResultValid = true;
        }
        return isResultValid;
    }

    /**
     * 滑动后重新选择焦点处理
     *
     * @param offset             垂直滚动距离
     * @param layoutManager      布局管理器
     * @param currentKeyPosition 滚动后需要获取焦点的位置
     */
    protected final void smoothScrollAndRefocus(int offset, RecyclerView.LayoutManager layoutManager,
            int currentKeyPosition) {
        // Locks first, so keys that arrive during the smooth scroll are consumed by
        // executeKeyEvent instead of starting another move.
        lockKeyEvent = true;
        smoothScrollBy(0, offset);
        // The 160 ms delay lets the smooth scroll bring the target on screen before
        // scrollRecyclerView looks it up with the same layout manager.
        postDelayed(() -> scrollRecyclerView(layoutManager, currentKeyPosition), 160L);
    }

    /**
     * 滚动列表
     *
     * @param layoutManager      布局管理器
     * @param currentKeyPosition 需要获取焦点的位置
     */
    private void scrollRecyclerView(RecyclerView.LayoutManager layoutManager, int currentKeyPosition) {
        // Without window focus, no focus is requested, but the lock is still cleared so later keys
        // are not blocked.
        if (!hasWindowFocus()) {
            DraleRiaLog.warn(":Focus BaseListRec ", "scrollRecyclerView has not window focus");
            this.lockKeyEvent = false;
            return;
        }
        View nextFocusView = layoutManager.findViewByPosition(currentKeyPosition);
        if (nextFocusView != null) {
            DraleRiaLog.info(":Focus BaseListRec ", "scrollRecyclerView nextFocusView != null");
            nextFocusView.requestFocus();
            this.lockKeyEvent = false;
        } else {
            // If the target position is still not laid out, the list itself takes focus; on either
            // branch the lock is released.
            this.requestFocus();
            this.lockKeyEvent = false;
        }
    }

    /**
     * 执行key事件
     *
     * @param event 事件
     * @return true 处理掉了事件
     */
    private boolean executeKeyEvent(KeyEvent event) {
        boolean isHandled = false;
        if (event == null) {
            DraleRiaLog.warn(":Focus BaseListRec ", "event is null");
            return false;
        }
        int currentKeyPosition;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Positions cannot be resolved without a layout manager, so the key is left unhandled.
        if (layoutManager == null) {
            DraleRiaLog.warn(":Focus BaseListRec ", "layoutManager is null");
            return false;
        }
        View currentFocusedView = findFocus();
        if (currentFocusedView != null) {
            // findFocus may return a view nested inside an item; this maps it to the item view
            // that is a direct child of the list, so getPosition can resolve it. Null means focus
            // is outside any item.
            currentFocusedView = layoutManager.findContainingItemView(currentFocusedView);
        }
        if (currentFocusedView == null) {
            DraleRiaLog.warn(":Focus BaseListRec ", "currentFocusedView is null");
            return false;
        }

        currentKeyPosition = layoutManager.getPosition(currentFocusedView);
        // Only key-down is acted on; the matching key-up falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int eventKeyCode = event.getKeyCode();
            switch (eventKeyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Left and up both move to the previous item. interceptFocus keeps the key
                    // consumed even when nothing moved, e.g. at position 0 inside a pager.
                    if (lockKeyEvent || focusPreviousItem(currentKeyPosition, currentFocusedView, layoutManager)
                            || interceptFocus) {
                        isHandled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (lockKeyEvent || focusNextItem(currentKeyPosition, currentFocusedView, layoutManager)
                            || interceptFocus) {
                        isHandled = true;
                    }
                    break;
                // 返回键自定义处理
                case KeyEvent.KEYCODE_BACK:
                    // While locked, back is consumed without closing anything.
                    if (lockKeyEvent || closeAppListIfIntercepting()) {
                        isHandled = true;
                    }
                    break;
                // 自定义按键：焦点移到语音控件
                case 742:
                    // Handled only if a view with id car_voice_chips exists under the root
                    // returned by getRootParent.
                    if (lockKeyEvent || requestVoiceChipsFocus()) {
                        isHandled = true;
                    }
                    break;
                // 自定义按键：焦点移到媒体控件
                case 741:
                    // Tries media_home_icon_layout first, then media_list_toolbar_button.
                    if (lockKeyEvent || requestMediaFocus()) {
                        isHandled = true;
                    }
                    break;
                case 743:
                case 744:
                    // These codes move no focus; they are consumed only while locked or
                    // intercepting.
                    if (lockKeyEvent || interceptFocus) {
                        isHandled = true;
                    }
                    break;
                default:
                    break;
            }
            // Logs only handled key-downs.
            logKeyEvent(isHandled, event);
        }
        return isHandled;
    }

    /**
     * 事件被处理时打印按键信息
     *
     * @param isHandled 事件是否被处理
     * @param event 按键事件
     */
    private void logKeyEvent(boolean isHandled, KeyEvent event) {
        if (isHandled) {
            DraleRiaLog.info(":Focus BaseListRec ",
                    "executeKeyEvent event.getAction: " + event.getAction() + " event.getKeyCode: " + event.getKeyCode()
                            + " handled mIsLockKeyEvent: " + this.lockKeyEvent);
        }
    }

    /**
     * 是否拦截了键焦点
     *
     * @return true 已经被拦截，false 未被拦截
     */
    private boolean closeAppListIfIntercepting() {
        // Closes the window only while intercepting; the return value tells executeKeyEvent
        // whether back was consumed.
        if (interceptFocus) {
            FentaViaHelper.service(ISystemUiRouterProvider.class).getService().closeAppListWindow();
        }
        return interceptFocus;
    }

    private boolean requestMediaFocus() {
        Optional<View> optional = getRootParent(this);
        if (optional.isPresent()) {
            // The search starts from the root, so the target may sit anywhere in the window
            // hierarchy, outside this list.
            View focusView = optional.get().findViewById(R.id.media_home_icon_layout);
            if (focusView != null) {
                focusView.requestFocus();
                return true;
            }
            View mediaFocusView = optional.get().findViewById(R.id.media_list_toolbar_button);
            if (mediaFocusView != null) {
                mediaFocusView.requestFocus();
                return true;
            }
        }
        return false;
    }

    private boolean requestVoiceChipsFocus() {
        Optional<View> optional = getRootParent(this);
        if (optional.isPresent()) {
            View focusView = optional.get().findViewById(R.id.car_voice_chips);
            if (focusView != null) {
                focusView.requestFocus();
                return true;
            }
        }
        return false;
    }

    private Optional<View> getRootParent(View view) {
        if (view == null) {
            DraleRiaLog.warn(":Focus BaseListRec ", "getRootParent view is null");
            return Optional.empty();
        }

        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            DraleRiaLog.info(":Focus BaseListRec ", "getRootParent viewParent is null");
            // A detached view counts as its own root.
            return Optional.of(view);
        }

        // Climbs until the ancestor whose parent has no parent. For this→A→B→R with R's parent
        // null, it stops at B, one level below the top of the chain.
        while (viewParent.getParent() != null && viewParent.getParent().getParent() != null) {
            viewParent = viewParent.getParent();
        }
        // If that ancestor is not a View, no root is returned, and the voice and media helpers
        // report the key as unhandled.
        if (viewParent instanceof View) {
            DraleRiaLog.info(":Focus BaseListRec ", "getRootParent get viewParent");
            return Optional.of((View) viewParent);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Set to true so that up/left on the first item and down/right on the last item return
     * unhandled, letting an enclosing pager take the key.
     */
    public void setHasViewPagerParent(boolean hasViewPagerParent) {
        this.hasViewPagerParent = hasViewPagerParent;
    }

    public void setIsInterceptFocus(boolean isInterceptFocus) {
        interceptFocus = isInterceptFocus;
    }
}
