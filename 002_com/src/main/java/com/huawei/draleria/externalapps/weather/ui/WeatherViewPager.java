/*
 * Turns pages with an animation, one page per D-pad left/right press or per press of the two
 * extended key codes. Keys go first to the standard ViewPager dispatch and reach the paging switch
 * only if that dispatch did not use them. A key that cannot turn a page at either edge returns
 * false, so it stays unused. A right-hand focus search from a focused view is blocked, so focus
 * stays inside the pager.
 */
package com.huawei.draleria.externalapps.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util3.DraleRiaLog;

/**
 * 滑动容器
 */
public class WeatherViewPager extends ViewPager {

    public WeatherViewPager(@NonNull Context context) {
        super(context);
    }

    public WeatherViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this XML-inflation constructor turns off the default focus highlight; the
        // context-only constructor leaves it on.
        setDefaultFocusHighlightEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits, so executeKeyEvent runs only when the inherited dispatch did not
        // consume the key.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event == null) {
            DraleRiaLog.warn(":WeatherViewPager ", "event is null");
            return false;
        }
        DraleRiaLog.warn(":WeatherViewPager ", "executeKeyEvent : " + event.getKeyCode());
        // Only key-down turns pages; any other action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = pageLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = pageRight();
                    break;
                // 扩展按键码
                case 743:
                    handled = pageLeft();
                    break;
                case 744:
                    handled = pageRight();
                    break;
                default:
                    // Other key codes keep ViewPager's own key handling.
                    handled = super.executeKeyEvent(event);
                    break;
            }
            if (handled) {
                DraleRiaLog.info(":WeatherViewPager ", "executeKeyEvent event.getAction: " + event.getAction()
                        + " event.getKeyCode: " + event.getKeyCode() + " handled");
            }
        }
        return handled;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // 向右查找焦点时拦截处理，不让系统查找新焦点
        if (direction == View.FOCUS_RIGHT && focused != null) {
            DraleRiaLog.info(":WeatherViewPager ", "prevent system find focus");
            // Returning null means no next view is found, so a right press cannot move focus out
            // of the focused view.
            return null;
        }
        return super.focusSearch(focused, direction);
    }

    public boolean pageLeft() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
            return true;
        }
        return false;
    }

    public boolean pageRight() {
        // The adapter is null-checked before its count is read; with 3 pages and current item 2,
        // the test 2 < 2 fails and the call returns false.
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
            return true;
        }
        return false;
    }
}
