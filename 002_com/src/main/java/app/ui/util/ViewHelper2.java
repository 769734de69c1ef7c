/*
 * Static view helpers. `setWrapContentParams` normalises layout params to wrap content.
 * `isFastClick` debounces clicks per view using a shared map of last accepted click times. The
 * focus helpers request focus on visible views, or replace the default focus highlight with a
 * rounded outline drawable.
 */
package app.ui.util;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供View快捷操作工具类
 *
 */
public class ViewHelper2 {

    /**
     * Maps a view's `hashCode` to the uptime of its last click that was not rejected as fast. It
     * is shared across all views and calls.
     */
    private static final Map<Integer, Long> LAST_CLICK_TIMES = new HashMap<>(16);

    /**
     * The linear scan behaves like a map lookup by key. -1 marks a view with no recorded click,
     * which `isFastClick` checks before subtracting.
     */
    private static long getLastClickTime(int hashKey) {
        for (Map.Entry<Integer, Long> entry : LAST_CLICK_TIMES.entrySet()) {
            int currentHash = entry.getKey();
            if (hashKey == currentHash) {
                return entry.getValue();
            }
        }
        return -1L;
    }

    /**
     * 将布局参数的宽高设置为包裹内容
     *
     * @param layoutParams 布局参数
     */
    public static ViewGroup.MarginLayoutParams setWrapContentParams(
            ViewGroup.LayoutParams layoutParams) {
        // A `MarginLayoutParams` argument is changed in place and returned. Any other params type
        // is left untouched and a new object is returned, so callers must apply the returned
        // value.
        ViewGroup.MarginLayoutParams lp = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * 是否为快速点击
     *
     * @param view 点击的控件
     */
    public static boolean isFastClick(View view) {
        if (view == null) {
            return false;
        }
        // Uptime is monotonic, so wall-clock changes cannot make the interval negative or huge.
        long currentTime = SystemClock.uptimeMillis();
        long lastClickTime = getLastClickTime(view.hashCode());
        // Rejected clicks are not recorded, so the 300 ms window counts from the last accepted
        // click. For example, clicks at 1000, 1250 and 1320 ms give false (recorded), then true
        // (250 ≤ 300), then false (320 > 300, recorded).
        if (lastClickTime != -1L
                && currentTime - lastClickTime <= 300L) {
            return true;
        }
        ViewHelper2.putLastClickTime(view.hashCode(), currentTime);
        return false;
    }

    private static void putLastClickTime(int hashKey, long currentTime) {
        LAST_CLICK_TIMES.put(hashKey, currentTime);
    }

    /**
     * View获取焦点
     *
     * @param view View
     */
    public static void requestFocusIfVisible(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            if (view.isFocusable()) {
                // Posting defers the request to a later message on the view's queue rather than
                // focusing synchronously inside the caller.
                view.post(() -> view.requestFocus());
            }
        }
    }

    /**
     * 使能view获得焦点后，外边显示outlinedrawable(圆角光效）
     *
     * @param view   view
     * @param radius radius
     */
    public static void applyFocusOutline(View view, float radius) {
        // A null view, or a radius of zero or below, leaves the view unchanged.
        if (view != null && Float.compare(radius, 0) > 0) {
            HwFocusedOutlineDrawable focusDrawable = new HwFocusedOutlineDrawable(view.getContext(),
                    null, view, view, false);
            focusDrawable.setOutlineRadius(radius);
            focusDrawable.setWindowFocusSensitive(false);
            // Turning off the framework's default focus highlight leaves the outline foreground as
            // the focus indicator.
            view.setDefaultFocusHighlightEnabled(false);
            view.setForeground(focusDrawable);
        }
    }
}
