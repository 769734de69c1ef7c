/*
 * Text view that, while locked, always reports itself focused and unable to scroll horizontally,
 * passes on only focus gains, and clears its foreground on every window focus change.
 */
package com.huawei.hicar.launcher.card.cardfwk.clients.operation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwtextview.widget.HwTextView;

/**
 * 运营卡片详情页文本控件，可锁定为始终获焦的显示状态
 */
public class OperationCardTextView extends HwTextView {
    /**
     * Lock flag set through setFocusLocked; false keeps plain text view behaviour.
     */
    private boolean mIsCanTagScroll = false;

    public OperationCardTextView(@NonNull Context context) {
        super(context);
    }

    public void setFocusLocked(boolean locked) {
        mIsCanTagScroll = locked;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mIsCanTagScroll) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean isFocused() {
        // While locked, the view reports focus even when it does not hold it.
        if (mIsCanTagScroll) {
            return true;
        }
        return super.isFocused();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // While locked, only focus gains reach the base class, so losing focus leaves the focused
        // state in place.
        if (mIsCanTagScroll) {
            if (focused) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
            }
        } else {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mIsCanTagScroll) {
            if (hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
            }
            // 清除前景
            setForeground(null);
        } else {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    public OperationCardTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperationCardTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
