/*
 * Adjusts D-pad focus movement in the settings home list. dispatchKeyEvent records whether the
 * event being handled is a left-key press. focusPreviousItem uses that flag near the top of the
 * list in landscape: if item 0 is off screen, it scrolls up by one item height. focusNextItem
 * looks at the view of the next position. If that view is not laid out, the base class decides. If
 * it is an outline layout, it takes focus directly. Any other view sends focus to the item after
 * it, or scrolls down when that item is not laid out.
 */
package com.huawei.draleria.settings.carsetting.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;

import app.util3.DraleRiaLog;

import app.display6.CarDisplayUtils;

/**
 * 设置主页列表的自定义RecyclerView，实现右侧的聚焦
 *
 */
public class SettingHomeRecyclerView extends BaseListRecyclerView {
    private static final String TAG = "SettingHomeRecyclerView";

    // 初始化左方向键是否已经被按下
    private boolean leftKeyDown = false;

    public SettingHomeRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SettingHomeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingHomeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean focusPreviousItem(int position, View focusedChild, LayoutManager layoutManager) {
        // Example: focus on position 1 in landscape while left is pressed takes this branch, not
        // the base behaviour.
        if (shouldHandleLeftEdge(position)) {
            return scrollBackToFirstItem(focusedChild, layoutManager);
        }
        return super.focusPreviousItem(position, focusedChild, layoutManager);
    }

    @Override
    protected boolean focusNextItem(int position, View focusedChild, LayoutManager layoutManager) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "RecyclerView LayoutManager null");
            return false;
        }
        int nextPosition = position + 1;
        View nextFocus = layoutManager.findViewByPosition(nextPosition);
        // The next item is not laid out yet, so the base class handles the move.
        if (nextFocus == null) {
            return super.focusNextItem(position, focusedChild, layoutManager);
        } else if (isFocusableContent(nextFocus)) {
            return moveRightToNextItem(nextPosition, nextFocus, layoutManager);
        } else if (isOutlineLayout(nextFocus)) {
            nextFocus.requestFocus();
            return true;
        }
        DraleRiaLog.warn(TAG, "method doDpadRight impossible to execute branch else");
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 在按下左键时，将leftKeyDown标志设置为true以表示左键已按下
        leftKeyDown = event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only positions 0 and 1 count as the left edge, and only in landscape.
     */
    private boolean shouldHandleLeftEdge(int position) {
        return leftKeyDown && position <= 1 && CarDisplayUtils.isLandscape();
    }

    private boolean scrollBackToFirstItem(View focusedChild, LayoutManager layoutManager) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "RecyclerView LayoutManager null");
            return false;
        }
        if (layoutManager.findViewByPosition(0) == null) {
            // 第一项不可见时向上滚动一个条目的高度
            smoothScrollBy(0, focusedChild.getTop() - focusedChild.getBottom());
            return true;
        }
        // Item 0 is already visible, so the key is reported unhandled without deferring to the
        // base class.
        return false;
    }

    private boolean moveRightToNextItem(int position, View nextFocus, LayoutManager layoutManager) {
        // position is already the next item, so focus targets the item two past the focused one:
        // focused 3 and next 4 give target 5.
        int nextPosition = position + 1;
        // There is no item two ahead, so the base class handles it, with the next view passed as
        // the focused child.
        if (nextPosition >= layoutManager.getItemCount()) {
            return super.focusNextItem(position, nextFocus, layoutManager);
        }
        focusOrScrollToItem(nextPosition, nextFocus.getHeight(), layoutManager);
        return true;
    }

    private void focusOrScrollToItem(int position, int height, LayoutManager layoutManager) {
        View targetView = layoutManager.findViewByPosition(position);
        if (targetView == null) {
            // Scrolls down by the next row's height to bring the target into layout; focus does
            // not move on this key press.
            smoothScrollBy(0, height);
        } else {
            targetView.requestFocus();
        }
    }

    private boolean isOutlineLayout(View view) {
        return view instanceof HwOutLineLayout;
    }

    private boolean isFocusableContent(View view) {
        return !isOutlineLayout(view);
    }
}
