/*
 * Floating back control for full-screen apps that switches between a normal layout, with a back
 * button and a DPI label, and a DPI editing layout with plus, minus and confirm buttons. A back
 * press posts a runnable that reports a long back after 1500 ms unless the finger drags, and a
 * long back suppresses the click that follows; releasing earlier cancels it. Scroll gestures on
 * the view, the back button or the DPI label become move offsets for the callback, but only in
 * normal mode. The DPI value lives in dpiText as text such as "1.3x", is parsed back on each edit
 * and on confirm, and steps by 0.1 within 1.0 to 2.0.
 */
package com.huawei.draleria.externalapps.moreapp.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.externalapps.moreapp.IFloatBackOutInterface;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 全屏应用回退：悬浮窗View 实现
 */
public class FloatBackOutView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "FloatBackOutView ";

    private static final float ONE_MULTIPLE = 1.0f;

    private static final float TWO_MULTIPLE = 2.0f;

    /**
     * Step added or removed by each plus or minus press.
     */
    private static final float DEFAULT_DPI = 0.1f;

    /**
     * Delay in milliseconds between pressing the back button and the long-back callback.
     */
    private static final int TIME_VIEW_SHOW = 1500;

    /**
     * Scroll gestures move the view only while this is normal mode; setMode changes it.
     */
    private int mode = IFloatBackOutInterface.FLOAT_BUTTON_STATE_NORMAL;

    // 回调
    private IFloatBackOutInterface callback;

    // ui
    private View normalLayout;

    private HwTextView topDpiText;

    private View dpiLayout;

    private HwTextView dpiText;

    private ImageView increaseButton;

    private ImageView decreaseButton;

    private ImageView confirmButton;

    /**
     * DPI shown when DPI mode was entered; edits are compared with it to light the confirm icon,
     * and leaving DPI mode writes it back to dpiText.
     */
    private float lastDpi = 1f;

    /**
     * One decimal place with Locale.ROOT, so the separator is '.', which Float.parseFloat accepts;
     * for example 1.6000001 formats to "1.6".
     */
    private final DecimalFormat dpiFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

    // 手势事件
    private GestureDetectorCompat backGestureDetector;

    /**
     * Each detector has its own ScrollGestureListener, so each keeps its own lastRawY.
     */
    private GestureDetectorCompat selfGestureDetector;

    private GestureDetectorCompat dpiGestureDetector;

    /**
     * Set by any accepted scroll and cleared on each back-button press; while it is set, the
     * pending long back is not reported.
     */
    private boolean isScrolling;

    /**
     * Cleared on each back-button ACTION_DOWN and set when the long-back fires, so the release
     * does not also perform a click.
     */
    private boolean isLongBackFired;

    /**
     * Posted on a back-button press and removed on release, cancel, scroll or detach.
     */
    private final Runnable hideRunnable = () -> notifyLongBack();

    public FloatBackOutView(Context context, IFloatBackOutInterface callback) {
        super(context);
        // With a missing argument nothing is inflated, so the views and the callback stay null.
        if (context == null || callback == null) {
            return;
        }
        this.callback = callback;
        LayoutInflater.from(context).inflate(R.layout.back_out_small_button, this);
        topDpiText = findViewById(R.id.float_back_dpi_top);
        normalLayout = findViewById(R.id.float_back_normal);
        dpiLayout = findViewById(R.id.float_back_dpi);
        dpiText = findViewById(R.id.dpi_value);

        // 移动
        selfGestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
        // Long press comes from the timed runnable instead, so the detectors only track scrolls.
        selfGestureDetector.setIsLongpressEnabled(false);

        // 回退手势
        backGestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
        backGestureDetector.setIsLongpressEnabled(false);
        // dpi区域的滑动事件
        dpiGestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
        dpiGestureDetector.setIsLongpressEnabled(false);

        topDpiText.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                super.onTouch(view, event);
                if (dpiGestureDetector != null) {
                    dpiGestureDetector.onTouchEvent(event);
                }
                // Returning false lets the label's own touch handling run, so its click listener
                // still fires.
                return false;
            }
        });
        // 回退点击事件手势处理
        ImageView backButton = findViewById(R.id.back_navi_button);
        backButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                super.onTouch(view, event);
                if (event == null) {
                    return false;
                }
                // Returning false afterwards keeps the back button's click listener working.
                handleBackTouch(event);
                return false;
            }
        });
        backButton.setOnClickListener(this);
        topDpiText.setOnClickListener(this);

        // dpi 调节相关
        increaseButton = findViewById(R.id.dpi_increase);
        increaseButton.setOnClickListener(this);
        decreaseButton = findViewById(R.id.dpi_decrease);
        decreaseButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.dpi_confirme);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 滑动手势监听，用以移动
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Screen Y of the previous event, updated on down and on each scroll.
         */
        private float lastRawY;

        @Override
        public boolean onDown(MotionEvent e) {
            if (e != null) {
                lastRawY = e.getRawY();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // dpi调节模式下不响应移动
            if (e2 == null || mode != IFloatBackOutInterface.FLOAT_BUTTON_STATE_NORMAL) {
                return false;
            }
            // A drag cancels any pending long back and marks the press as a drag.
            isScrolling = true;
            removeCallbacks(hideRunnable);
            if (callback != null) {
                // dx is the detector's distanceX, previous minus current x, while dy is current
                // minus previous raw y; a finger moving from raw y 300 to 310 gives dy 10.
                int dx = (int) distanceX;
                int dy = (int) (e2.getRawY() - lastRawY);
                lastRawY = e2.getRawY();
                callback.onMoveView(dx, dy);
            }
            return true;
        }
    }

    /**
     * Strips the "x" suffix and parses the rest, so "1.3x" gives 1.3; a missing view, empty text
     * or unparseable text gives 0.
     */
    private float getAppDpiTextValue() {
        if (dpiText == null) {
            return 0f;
        }
        CharSequence chars = dpiText.getText();
        if (!TextUtils.isEmpty(chars)) {
            try {
                float tmp = Float.parseFloat(chars.toString().replace("x", ""));
                return tmp;
            } catch (NumberFormatException e) {
                DraleRiaLog.error(TAG, "dpi value exception" + chars);
            }
        }
        return 0;
    }

    /**
     * 计算整0.1倍数
     *
     * @return 当前DPI除整0.1值
     */
    private float getModulus() {
        // Stays 1.0 only if parsing the formatted value fails; otherwise the current DPI is
        // rounded to one decimal.
        float modulus = 1.0f;
        try {
            modulus = getAppDpiTextValue();
            modulus = Float.parseFloat(dpiFormat.format(modulus));
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "parse error");
        }
        return modulus;
    }

    private void handleBackTouch(MotionEvent event) {
        // The detector sees every event first, so a drag on the button can cancel the long back.
        if (backGestureDetector != null) {
            backGestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下超过时长后触发长按回退
                isScrolling = false;
                // Reset on each press so an earlier long back does not block this press's click.
                isLongBackFired = false;
                postDelayed(hideRunnable, TIME_VIEW_SHOW);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing before 1500 ms cancels the long back and leaves the click to run.
                removeCallbacks(hideRunnable);
                break;
            default:
                break;
        }
    }

    private void notifyLongBack() {
        // A drag during the press suppresses the long back; the flag set here makes onClick skip
        // the click after release.
        if (!isScrolling && callback != null) {
            isLongBackFired = true;
            callback.onLongBack();
        }
    }

    private void changeDpi(boolean isAdd) {
        if (dpiText == null) {
            return;
        }
        // Kept at 1.0 only if the formatted value cannot be parsed.
        float dpi = 1.0f;
        try {
            dpi = getAppDpiTextValue();
            float value = isAdd ? dpi + DEFAULT_DPI : dpi - DEFAULT_DPI;
            // Formatting removes float drift, so 1.5 plus 0.1 becomes exactly 1.6.
            dpi = Float.parseFloat(dpiFormat.format(value));
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "parse error");
        }
        // icon 显示状态更改
        updateDpiButtons(dpi, Float.compare(lastDpi, dpi) != 0);
        // 边界校正
        if (isAdd && Float.compare(dpi, TWO_MULTIPLE) > 0) {
            // Out-of-range values return before the text is written; for example + at 2.0x
            // computes 2.1, which disables + above, and the label stays 2.0x.
            return;
        } else if (!isAdd && Float.compare(dpi, ONE_MULTIPLE) < 0) {
            return;
        }
        // The "x" suffix written here is what getAppDpiTextValue strips.
        dpiText.setText(dpi + "x");
    }

    private void updateDpiButtons(float dpi, boolean isUpdate) {
        // At or above 2.0 only minus is enabled, at or below 1.0 only plus, otherwise both.
        if (Float.compare(dpi, TWO_MULTIPLE) >= 0) {
            increaseButton.setEnabled(false);
            decreaseButton.setEnabled(true);
        } else if (Float.compare(dpi, ONE_MULTIPLE) <= 0) {
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(true);
        }
        // Confirm shows its enabled image only when the caller reports a change from lastDpi.
        confirmButton.setImageResource(isUpdate ? R.drawable.dpi_comfirm_enable
                : R.drawable.dpi_comfirm_disable);
    }

    /**
     * 根据模式更新显示，普通/dpi模式
     *
     * @param mode 显示模式
     */
    public void setMode(int mode) {
        if (normalLayout == null || dpiLayout == null) {
            return;
        }
        this.mode = mode;
        if (this.mode == IFloatBackOutInterface.FLOAT_BUTTON_STATE_DPI) {
            normalLayout.setVisibility(View.GONE);
            dpiLayout.setVisibility(View.VISIBLE);
            // Entering DPI mode snapshots the current value as the baseline for edits.
            lastDpi = getModulus();
            updateDpiButtons(lastDpi, false);
        } else {
            if (dpiText != null) {
                // Leaving DPI mode restores the snapshot and drops any unconfirmed edit.
                dpiText.setText(lastDpi + "x");
            }
            dpiLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.dpi_increase) {
            // 点击+
            changeDpi(true);
        } else if (id == R.id.float_back_dpi_top) {
            // 点击dpi按钮
            if (callback != null) {
                callback.onClickDpi();
            }
        } else if (id == R.id.dpi_decrease) {
            // 点击-
            changeDpi(false);
        } else if (id == R.id.dpi_confirme) {
            // 确定
            if (callback != null) {
                // Sends the value currently shown, parsed from the label.
                callback.onUpdateDpi(getAppDpiTextValue());
            }
        } else if (id == R.id.back_navi_button) {
            // A release that follows a long back does not also count as a click.
            if (callback != null && !isLongBackFired) {
                callback.onClickBack();
            }
        } else {
            DraleRiaLog.info(TAG, "The button is invalid.");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending long back from firing after the view leaves the window.
        removeCallbacks(hideRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selfGestureDetector != null) {
            // Drags on the view's own area feed the move detector; the result of super is returned
            // unchanged.
            selfGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 更新应用DPI
     */
    public void setAppDpiValue(float appDpi) {
        if (dpiText != null) {
            // Both labels get the same value with the "x" suffix.
            dpiText.setText(appDpi + "x");
        }
        if (topDpiText != null) {
            topDpiText.setText(appDpi + "x");
        }
    }

    /**
     * 设置透明度
     *
     * @param value 透明度
     */
    public void setViewTransparent(float value) {
        // Transition alpha needs API level Q, so older devices keep their current alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }

        // A value within 1e-6 of the current alpha is logged and not applied.
        if (Math.abs(view.getTransitionAlpha() - value) <= 1e-6) {
            DraleRiaLog.warn(TAG, "alpha is wrong.");
            return;
        }
        view.setTransitionAlpha(value);
    }
}
