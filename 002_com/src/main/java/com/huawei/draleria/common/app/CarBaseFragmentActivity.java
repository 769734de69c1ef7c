/*
 * Base activity that adds knob and key focus handling on top of AnimActivity. applyFocusOutline
 * gives a view an outline drawable as its foreground and installs a key listener. On a key press,
 * that listener moves focus with focusSearch for the custom direction codes, or clicks the root
 * view on center or enter. setFocusOutlineColor later finds the outline again through the view's
 * foreground. When the window loses focus, onWindowFocusChanged remembers the focused view and its
 * foreground and passes them to CarKnobUtils. It clears that pair once the call returns true.
 */
package com.huawei.draleria.common.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import car.input.ViewInfo2;

import com.huawei.draleria.common.anim.AnimActivity;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import app.util3.DraleRiaLog;

public class CarBaseFragmentActivity extends AnimActivity {
    /**
     * Kept across calls together with mFocusBackground. Both are set only on a focus loss and
     * reset only when CarKnobUtils reports true.
     */
    private View mFocusedView = null;

    private Drawable mFocusBackground = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        DraleRiaLog.debug("CarBaseFragmentActivity ", "attachBaseContext");
        // Wrapping here means later getResources and getColor calls in this activity resolve
        // through the context returned by CommonUtil.getConfigContext.
        super.attachBaseContext(CommonUtil.getConfigContext(newBase));
    }

    /**
     * 给view添加focus轮廓
     * @param view 需要添加focus样式的view
     * @param rootView 第一个跳转页面的rootview
     * @param radius 焦点圆角
     */
    protected void applyFocusOutline(View view, View rootView, int radius) {
        if (view == null || rootView == null) {
            return;
        }
        HwFocusedOutlineDrawable allAppsButtonFocusDrawable = new HwFocusedOutlineDrawable(
                getBaseContext(), null, view, view, true);
        allAppsButtonFocusDrawable.setOutlineRadius(radius);
        allAppsButtonFocusDrawable.setOutlineDistance(
                getResources().getDimensionPixelSize(R.dimen.dp2)
        );
        allAppsButtonFocusDrawable.setWindowFocusSensitive(false);
        // The outline replaces any existing foreground. setFocusOutlineColor relies on finding
        // exactly this drawable type there.
        view.setForeground(allAppsButtonFocusDrawable);
        // Clicks and right moves are allowed, but left presses return false, so they are left to
        // normal key dispatch.
        setButtonKeyListener(view, rootView, true, false, true);
    }

    /**
     * 监听键盘输入事件，并且完成点击操作
     *
     * @param view     当前被点击控件
     * @param rootView 页面布局
     * @param clicked 是否允许点击
     * @param allowLeft 是否允许向左滑动
     * @param allowRight 是否允许向右滑动
     */
    protected void setButtonKeyListener(View view, View rootView,
                                        boolean clicked, boolean allowLeft, boolean allowRight) {
        if (view == null) {
            DraleRiaLog.error("CarBaseFragmentActivity ", "setButtonKeyListener, view is null");
            return;
        }
        // Focus search always starts from the view the listener was set on. The lambda passes that
        // view as mView.
        view.setOnKeyListener((buttonView, keyCode, event) ->
                handleKeyEvent(rootView, clicked, view, allowLeft, allowRight,
                        buttonView, keyCode, event));
    }

    /**
     * Returns true only when the event was consumed, either because a focus target was found and
     * focused or because the root view was clicked. Any other case returns false so the event
     * keeps propagating.
     */
    private static boolean handleKeyEvent(View rootView, boolean clicked, View mView,
                                          boolean allowLeft, boolean allowRight, View buttonView,
                                          int keyCode, KeyEvent event) {
        if (event == null || rootView == null) {
            DraleRiaLog.error("CarBaseFragmentActivity ",
                    "setButtonKeyListener, event or click view is null");
            return false;
        }
        // Only ACTION_DOWN acts, so a press moves focus or clicks once and the matching ACTION_UP
        // does nothing.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View nextView = null;
        // Example: code 743 with allowLeft false returns false at once, without searching. Code
        // 743 with allowLeft true searches FOCUS_LEFT from mView.
        switch (keyCode) {
            // 自定义方向键：上
            case 741:
                nextView = mView.focusSearch(View.FOCUS_UP);
                break;
            // 自定义方向键：下
            case 742:
                nextView = mView.focusSearch(View.FOCUS_DOWN);
                break;
            // 自定义方向键：左
            case 743:
                if (!allowLeft) {
                    return false;
                }
                nextView = mView.focusSearch(View.FOCUS_LEFT);
                break;
            // 自定义方向键：右
            case 744:
                if (!allowRight) {
                    return false;
                }
                nextView = mView.focusSearch(View.FOCUS_RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!clicked) {
                    return false;
                }
                // Center and enter click the root view passed in, not the view that has focus.
                rootView.performClick();
                return true;
            default:
                break;
        }
        // Reaching here with null means either no view lies in that direction or the key was not
        // one of the handled codes.
        if (nextView != null) {
            nextView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 设置Focus框的颜色
     *
     * @param view 要设置的视图
     * @param canPress 是否按下
     */
    protected void setFocusOutlineColor(View view, boolean canPress) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getForeground();
        // Views without the outline from applyFocusOutline are left unchanged.
        if (!(drawable instanceof HwFocusedOutlineDrawable)) {
            return;
        }
        HwFocusedOutlineDrawable focusedOutlineDrawable = (HwFocusedOutlineDrawable) drawable;
        // canPress true selects the click-effect color; false selects the accent color.
        int focusColor = canPress ?
                com.huawei.draleria.deviceai.R.color.hwcommon_emui_color_click_effect_light_2
                : R.color.emui_accent;
        focusedOutlineDrawable.setOutlineColor(getColor(focusColor));
        // Redraws the view so the new outline color shows at once.
        view.invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View rootView = getWindow().getDecorView();
        // The focused view is captured only when the window loses focus while its decor view still
        // holds focus. On regaining focus, the values saved earlier are passed along.
        if (!hasFocus && rootView.hasFocus()) {
            mFocusedView = getCurrentFocus();
            mFocusBackground = mFocusedView == null ? null : mFocusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasFocus, rootView, mFocusedView, mFocusBackground);
        // A false result keeps the saved view and foreground, so a later call can still use them.
        if (CarKnobUtils.onWindowFocusChanged(getBaseContext(), ":Focus TravelHomeActivity ",
            viewInfo)) {
            mFocusedView = null;
            mFocusBackground = null;
        }
    }
}
