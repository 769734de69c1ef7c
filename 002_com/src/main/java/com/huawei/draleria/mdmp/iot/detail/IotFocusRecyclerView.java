/*
 * A BaseRecyclerView whose D-pad handlers move focus one adapter position at a time. Down and
 * right target position + 1, and up and left target position - 1. When that neighbour is not laid
 * out or not focusable and is not at the list edge, the list scrolls by one item height and
 * retries focus after SCROLL_DELAY. Left from position 0, or from an item whose root is
 * btn_return, hands focus to whatever focusSearch finds to the left, or else sends a key press. Up
 * from position 0 hands focus to the view found above.
 */
package com.huawei.draleria.mdmp.iot.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.common.BaseRecyclerView;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.Optional;

import app.display6.CarDisplayUtils;

public class IotFocusRecyclerView extends BaseRecyclerView {
    private static final String TAG = "IotFocusRecyclerView ";
    /**
     * Milliseconds to wait after scrolling before retrying focus, giving the scrolled-in item time
     * to be laid out.
     */
    private static final long SCROLL_DELAY = 160;

    /**
     * Constructor
     *
     * @param context 上下文
     */
    public IotFocusRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public IotFocusRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 默认样式
     */
    public IotFocusRecyclerView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * window焦点变化时回调
     *
     * @param hasFocus 是否有焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The foreground is cleared on every window focus change, whether focus is gained or lost.
        setForeground(null);
    }

    /**
     * 向下按键事件处理
     *
     * @param layoutManager 布局属性
     * @param currentPosition 当前位置
     */
    @Override
    protected boolean doDpadDown(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info(TAG, "doDpadDown");
        Optional<View> nextFocusView = findNextFocusView(layoutManager, currentPosition, FOCUS_DOWN);
        if (nextFocusView.isPresent()) {
            CommonWrapperUtil.scrollToRequestFocus(this, nextFocusView.get());
            return true;
        }

        // Not the last item, so a neighbour exists but is off screen or not focusable. On the last
        // item the key is not handled here.
        if (currentPosition < layoutManager.getItemCount() - 1) {
            return scheduleFocusRetry(layoutManager, currentPosition, FOCUS_DOWN);
        }
        return false;
    }

    /**
     * 向左按键事件处理
     *
     * @param layoutManager 布局属性
     * @param currentPosition 当前位置
     */
    @Override
    protected boolean doDpadLeft(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info(TAG, "doDpadLeft");
        // A true result from the shared list helper ends handling; otherwise the checks below run
        // in order.
        if (CommonWrapperUtil.focusNextInList(layoutManager, currentPosition, FOCUS_LEFT)) {
            return true;
        }

        RecyclerView.ViewHolder targetViewHolder = findViewHolderForLayoutPosition(currentPosition);
        // A focused return button always leaves the list to the left. If focusSearch finds
        // nothing, the shown key code is sent instead.
        if (targetViewHolder != null && targetViewHolder.itemView.getId() == R.id.btn_return) {
            View backView = focusSearch(FOCUS_LEFT);
            if (backView != null) {
                backView.requestFocus();
            } else {
                CommonWrapperUtil.sendKeyPress(getContext(), 743);
            }
            return true;
        }

        Optional<View> nextFocusView = findNextFocusView(layoutManager, currentPosition, FOCUS_LEFT);
        if (nextFocusView.isPresent()) {
            CommonWrapperUtil.scrollToRequestFocus(this, nextFocusView.get());
            return true;
        }

        // Positions above 0 scroll and retry, position 0 leaves the list like the return button,
        // and negative positions fall through to false.
        if (currentPosition > 0) {
            return scheduleFocusRetry(layoutManager, currentPosition, FOCUS_LEFT);
        }

        if (currentPosition == 0) {
            View backView = focusSearch(FOCUS_LEFT);
            if (backView != null) {
                backView.requestFocus();
            } else {
                CommonWrapperUtil.sendKeyPress(getContext(), 743);
            }
            return true;
        }

        return false;
    }

    /**
     * 向右按键事件处理
     *
     * @param layoutManager 布局属性
     * @param currentPosition 当前位置
     */
    @Override
    protected boolean doDpadRight(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info(TAG, "doDpadRight");
        if (CommonWrapperUtil.focusNextInList(layoutManager, currentPosition, FOCUS_RIGHT)) {
            return true;
        }
        // On the last item in landscape, the key is consumed without moving focus, so it cannot
        // leave the list to the right.
        if (currentPosition == layoutManager.getItemCount() - 1 && CarDisplayUtils.isLandscape()) {
            return true;
        }
        Optional<View> nextFocusView = findNextFocusView(layoutManager, currentPosition, FOCUS_RIGHT);
        if (nextFocusView.isPresent()) {
            CommonWrapperUtil.scrollToRequestFocus(this, nextFocusView.get());
            return true;
        }
        if (currentPosition < layoutManager.getItemCount() - 1) {
            return scheduleFocusRetry(layoutManager, currentPosition, FOCUS_RIGHT);
        }
        return false;
    }

    /**
     * 向上按键事件处理
     *
     * @param layoutManager 布局属性
     * @param currentPosition 当前位置
     */
    @Override
    protected boolean doDpadUp(RecyclerView.LayoutManager layoutManager, int currentPosition) {
        DraleRiaLog.info(TAG, "doDpadUp");
        Optional<View> nextFocusView = findNextFocusView(layoutManager, currentPosition, FOCUS_UP);
        if (nextFocusView.isPresent()) {
            CommonWrapperUtil.scrollToRequestFocus(this, nextFocusView.get());
            return true;
        }

        if (currentPosition > 0) {
            return scheduleFocusRetry(layoutManager, currentPosition, FOCUS_UP);
        }

        // Reached only at position 0, or a negative position, with no focusable previous item. It
        // hands focus to the view above, or returns false if there is none.
        View upView = focusSearch(FOCUS_UP);
        if (upView != null) {
            upView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 获取下一个焦点视图
     *
     * @param layoutManager 布局属性
     * @param currentPosition 当前位置
     * @param direction 方向
     * @return 下一个焦点视图
     */
    public Optional<View> findNextFocusView(RecyclerView.LayoutManager layoutManager, int currentPosition,
            int direction) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "findNextFocus, layoutManager is null");
            return Optional.empty();
        }
        // Only the direct neighbour is checked. For example, position 3 with FOCUS_DOWN looks up
        // position 4 and accepts it only if it or a descendant can take focus.
        switch (direction) {
            case FOCUS_DOWN:
            case FOCUS_RIGHT: {
                View next = layoutManager.findViewByPosition(currentPosition + 1);
                return Optional.ofNullable((next == null || !next.hasFocusable())
                        ? null : next);
            }
            case FOCUS_LEFT:
            case FOCUS_UP: {
                View pre = layoutManager.findViewByPosition(currentPosition - 1);
                return Optional.ofNullable((pre == null || !pre.hasFocusable())
                        ? null : pre);
            }
            default:
                return Optional.empty();
        }
    }

    /**
     * 获取当前焦点位置
     *
     * @return 焦点
     */
    @Override
    public int getCurrentFocusedPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            // Returns 0 both when nothing is focused and when item 0 is focused, so callers cannot
            // tell these apart.
            return 0;
        }
        View mView = findFocus();
        // The focused view may be nested inside an item, so it is mapped up to its item root
        // before the position is read.
        View currentFocusedView = mView == null ? null
                : layoutManager.findContainingItemView(mView);
        if (currentFocusedView == null) {
            DraleRiaLog.warn(TAG, "currentFocusedView is null");
            return 0;
        }
        return layoutManager.getPosition(currentFocusedView);
    }

    private void requestFocusAt(RecyclerView.LayoutManager layoutManager, int currentPosition,
            int direction) {
        // The retry searches from the original position again; if the neighbour is still missing
        // or not focusable, nothing happens.
        findNextFocusView(layoutManager, currentPosition, direction).ifPresent(View::requestFocus);
    }

    private boolean scheduleFocusRetry(
            RecyclerView.LayoutManager layoutManager, int currentPosition, int direction) {
        boolean scrolled =
                CommonWrapperUtil.scrollByItemHeight(this, currentPosition, direction);
        // If no scroll happened, no retry is posted and false is returned to the D-pad handler.
        if (scrolled) {
            postDelayed(
                    () -> requestFocusAt(layoutManager, currentPosition, direction), SCROLL_DELAY);
        }
        return scrolled;
    }
}
