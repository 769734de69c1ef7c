/*
 * Floating menu that shows back, home and a DPI label, and reports presses and drags to an
 * IFloatMenuInterface listener. It also has a panel for stepping an app scale value in place.
 * Touches on the controls feed gesture detectors; their scroll callbacks move the menu and cancel
 * a 1.5 s long-press timer. If that timer fires first, a long back is reported and the back click
 * that follows is suppressed. The listener's getMenuType chooses which groups are visible, and
 * setButtonState switches between that layout and the DPI panel, which is inflated from a ViewStub
 * on first use. The panel changes only its own label, from 1.0x to 2.0x in steps of 0.1, until
 * confirm passes the parsed value to the listener.
 */
package com.huawei.draleria.systemui.floatmenu;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.display6.CarDisplayUtils;

/**
 * Floating menu
 *
 */
public class FloatMenu extends LinearLayout implements View.OnClickListener {
    private static final long FLOAT_MENU_LONG_PRESS_DURATION = 1500L;
    /**
     * Minimum display size in dp for the big layout; isBigMenuScreen converts these values to
     * pixels with the display density.
     */
    private static final float FLOAT_MENU_BIG_SCREEN_WIDTH = 1200.0f;
    private static final float FLOAT_MENU_BIG_SCREEN_HEIGHT = 800.0f;
    private static final float FLOAT_MENU_DPI_STEP_VALUE = 0.1f;

    private ImageView dpiIncreaseView;
    private ImageView dpiDecreaseView;
    private ImageView dpiConfirmView;
    private HwTextView dpiTextView;
    private HwTextView dpiValueText;
    private View homeGroup;
    private View backButton;
    private View backGroup;
    /**
     * Reset to false on ACTION_DOWN and set to true by a scroll; a scrolled press never triggers
     * long back.
     */
    private boolean scrolled;
    private IFloatMenuInterface listener;
    /**
     * One detector for each touch source, each with its own ScrollGestureListener and last raw Y,
     * so the event streams from the menu, the back buttons, the DPI label and home do not mix.
     */
    private GestureDetectorCompat viewGesture;
    private GestureDetectorCompat touchGesture;
    private GestureDetectorCompat dpiTextGesture;
    private GestureDetectorCompat homeGesture;
    /**
     * Null until the DPI state is first entered; after that it holds the panel inflated from the
     * ViewStub.
     */
    private View dpiPanel;
    private final Runnable longPressRunnable = this::triggerLongBack;
    /**
     * At most one fractional digit, with Locale.ROOT so the decimal separator is always '.' and
     * Float.parseFloat can read the result back.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * True once onLongBack has been reported during the current press; it suppresses the click
     * that follows.
     */
    private boolean longBackFired;
    private int buttonState = IFloatMenuInterface.FLOAT_BUTTON_STATE_NORMAL;
    /**
     * The scale shown when the DPI panel was opened; it is written back to the panel label when
     * the panel is left, and compared against to choose the confirm or quit icon.
     */
    private float currentDpi = 1.0f;
    private boolean isBigMenu = false;

    /**
     * Shared by both back buttons; returning false lets the view's own click handling still run
     * after the press is timed.
     */
    private final OnTouchListener touchListener = new SpringMotion(SpringMotion.DefaultType.LIGHT) {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            super.onTouch(view, motionEvent);
            if (motionEvent == null) {
                return false;
            }
            handleTouch(motionEvent);
            return false;
        }
    };

    public FloatMenu(Context context, IFloatMenuInterface floatMenuInterface) {
        super(context);
        // With a null argument nothing is inflated and every view field stays null.
        if (context == null || floatMenuInterface == null) {
            return;
        }
        listener = floatMenuInterface;
        isBigMenu = isBigMenuScreen();
        DraleRiaLog.info("FloatMenu ", "mIsBigMenu = " + isBigMenu);
        LayoutInflater.from(context).inflate(isBigMenu ? R.layout.layout_float_menu_big : R.layout.layout_float_menu,
            this);

        backGroup = findViewById(R.id.layout_back);
        homeGroup = findViewById(R.id.home_and_no);
        viewGesture = new GestureDetectorCompat(context, new ScrollGestureListener());
        viewGesture.setIsLongpressEnabled(false);
        touchGesture = new GestureDetectorCompat(context, new ScrollGestureListener());
        touchGesture.setIsLongpressEnabled(false);
        dpiTextGesture = new GestureDetectorCompat(context, new ScrollGestureListener());
        dpiTextGesture.setIsLongpressEnabled(false);
        homeGesture = new GestureDetectorCompat(context, new ScrollGestureListener());
        homeGesture.setIsLongpressEnabled(false);
        initBackButtons();
        initHomeButton();
        initDpiText();
    }

    /**
     * Reads the scale back from the panel label by dropping the "x", so "1.5x" gives 1.5; no
     * panel, empty text or text that does not parse gives 0.
     */
    private float getAppDpiTextValue() {
        if (dpiValueText == null) {
            return 0.0f;
        }
        CharSequence charSequence = dpiValueText.getText();
        if (!TextUtils.isEmpty(charSequence)) {
            try {
                String appDpiString = charSequence.toString().replace("x", "");
                return Float.parseFloat(appDpiString);
            } catch (NumberFormatException e) {
                DraleRiaLog.error("FloatMenu ", "dpi value exception" + charSequence);
            }
        }
        return 0.0f;
    }

    /**
     * Rounds the label value to one decimal through decimalFormat, so a value such as 1.3000001
     * becomes 1.3 and later comparisons with currentDpi match.
     */
    private float getModulus() {
        float ratio = 1.0f;
        try {
            ratio = getAppDpiTextValue();
            String s = decimalFormat.format(ratio);
            ratio = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            DraleRiaLog.error("FloatMenu ", "parse error");
        }
        return ratio;
    }

    /**
     * A down event clears the scroll and long-back flags and arms the long-back timer; up or
     * cancel disarms it, and a scroll disarms it earlier through ScrollGestureListener.
     */
    private void handleTouch(MotionEvent motionEvent) {
        if (touchGesture != null) {
            touchGesture.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            scrolled = false;
            longBackFired = false;
            postDelayed(longPressRunnable, FLOAT_MENU_LONG_PRESS_DURATION);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPressRunnable);
        }
    }

    private void initBackButtons() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnTouchListener(touchListener);
        backButton.setOnClickListener(this);
        ImageView backButton = findViewById(R.id.backAndNo);
        backButton.setOnTouchListener(touchListener);
        backButton.setOnClickListener(this);
    }

    private void initDpiText() {
        dpiTextView = findViewById(R.id.dpi_text);
        dpiTextView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                super.onTouch(view, motionEvent);
                if (dpiTextGesture != null) {
                    dpiTextGesture.onTouchEvent(motionEvent);
                }
                return false;
            }
        });
        dpiTextView.setOnClickListener(this);
    }

    private void inflateDpiPanel() {
        // A ViewStub can be inflated only once, so this must run at most once; setButtonState
        // guards it with the dpiPanel null check.
        View dpiLayoutView = ((ViewStub) findViewById(R.id.view_dip_stub)).inflate();

        dpiPanel = dpiLayoutView.findViewById(R.id.dpi_panel);
        dpiValueText = dpiLayoutView.findViewById(R.id.dpi_value);
        dpiValueText.setText(dpiTextView.getText());
        dpiIncreaseView = dpiLayoutView.findViewById(R.id.dpi_increase);
        dpiIncreaseView.setOnClickListener(this);
        dpiDecreaseView = dpiLayoutView.findViewById(R.id.dpi_decrease);
        dpiDecreaseView.setOnClickListener(this);
        dpiConfirmView = dpiLayoutView.findViewById(R.id.dpi_confirm);
        dpiConfirmView.setOnClickListener(this);

    }

    private void initHomeButton() {
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                super.onTouch(view, motionEvent);
                if (homeGesture != null) {
                    homeGesture.onTouchEvent(motionEvent);
                }
                return false;
            }
        });
        homeButton.setOnClickListener(this);
    }

    /**
     * Compares the raw display size with 1200 × 800 dp converted to pixels with +0.5 rounding; at
     * density 1.5 the display must be at least 1800.5 by 1200.5 pixels.
     */
    private boolean isBigMenuScreen() {
        float density = CarDisplayUtils.getCarDisplayDensity();
        Point displaySize = CarDisplayUtils.getRawSize();
        return displaySize.x >= FLOAT_MENU_BIG_SCREEN_WIDTH * density + 0.5f
            && displaySize.y >= FLOAT_MENU_BIG_SCREEN_HEIGHT * density + 0.5f;
    }

    private void triggerLongBack() {
        if (!scrolled && listener != null) {
            longBackFired = true;
            listener.onLongBack();
        }
    }

    /**
     * Shows the groups for the listener's menu type and sets the DPI label's top margin; unknown
     * types are treated like FLOAT_MENU_BACK. Example: a big menu of type FLOAT_MENU_BACK_HOME_DPI
     * shows home and the back group, hides backButton and uses
     * float_menu_dpi_margin_home_and_back.
     */
    private void updateMenuLayout() {
        ViewGroup.LayoutParams rawParams = dpiTextView.getLayoutParams();
        ViewGroup.MarginLayoutParams params =
                rawParams instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) rawParams : null;
        int margin = isBigMenu ? R.dimen.float_menu_dpi_with_back_margin
            : R.dimen.float_menu_dpi_with_back_margin_bottom;
        int menuType = listener.getMenuType();
        switch (menuType) {
            case IFloatMenuInterface.FLOAT_MENU_BACK:
            case IFloatMenuInterface.FLOAT_MENU_BACK_DPI:
            default:
                homeGroup.setVisibility(View.GONE);
                backGroup.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case IFloatMenuInterface.FLOAT_MENU_BACK_HOME:
                homeGroup.setVisibility(View.VISIBLE);
                backGroup.setVisibility(View.GONE);
                break;
            case IFloatMenuInterface.FLOAT_MENU_BACK_HOME_DPI:
                homeGroup.setVisibility(View.VISIBLE);
                backGroup.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                margin = isBigMenu ? R.dimen.float_menu_dpi_margin_home_and_back
                    : R.dimen.float_menu_dpi_margin_home_and_back_bottom;
                break;
        }

        if (params != null) {
            params.setMargins(0, getResources().getDimensionPixelSize(margin), 0, 0);
        }
    }

    /**
     * Steps the label value by ±0.1 and rounds it to one decimal, so 1.2 + 0.1 = 1.3000001 becomes
     * 1.3. The buttons are updated before the range check: stepping 2.0 up to 2.1 disables
     * increase while the label stays 2.0x, and stepping below 1.0 likewise leaves the label
     * unchanged.
     */
    private void changeDpi(boolean isIncrease) {
        if (dpiValueText == null) {
            return;
        }
        float ratio = 1.0f;
        try {
            ratio = getAppDpiTextValue();
            float increaseValue = isIncrease ? FLOAT_MENU_DPI_STEP_VALUE : -FLOAT_MENU_DPI_STEP_VALUE;
            ratio += increaseValue;
            String s = decimalFormat.format(ratio);
            ratio = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            DraleRiaLog.error("FloatMenu ", "parse error");
        }

        boolean isDpiChanged = Float.compare(currentDpi, ratio) != 0;
        updateDpiButtons(ratio, isDpiChanged);

        boolean isDpiBound = isIncrease ? Float.compare(ratio, 2.0f) > 0 : Float.compare(ratio, 1.0f) < 0;
        if (isDpiBound) {
            return;
        }
        dpiValueText.setText(ratio + "x");
    }

    /**
     * At or above 2.0 only decrease stays enabled, and at or below 1.0 only increase does; the
     * confirm image appears when the value differs from the opening value, and the quit image
     * otherwise.
     */
    private void updateDpiButtons(float ratio, boolean isDpiChanged) {
        if (Float.compare(ratio, 2.0f) >= 0) {
            dpiIncreaseView.setEnabled(false);
            dpiDecreaseView.setEnabled(true);
        } else if (Float.compare(ratio, 1.0f) <= 0) {
            dpiIncreaseView.setEnabled(true);
            dpiDecreaseView.setEnabled(false);
        } else {
            dpiIncreaseView.setEnabled(true);
            dpiDecreaseView.setEnabled(true);
        }
        int resId = isDpiChanged ? R.drawable.ic_dpi_confirm : R.drawable.ic_dpi_quit;
        dpiConfirmView.setImageResource(resId);
    }

    /**
     * Entering the DPI state hides both groups, shows the panel and stores the label value as
     * currentDpi. Any other state writes currentDpi back to the label, which drops steps that were
     * not confirmed, then hides the panel and reapplies the menu layout.
     */
    public void setButtonState(int state) {
        if (backGroup == null) {
            return;
        }
        buttonState = state;
        if (state == IFloatMenuInterface.FLOAT_BUTTON_STATE_DPI) {
            if (dpiPanel == null) {
                inflateDpiPanel();
            }
            backGroup.setVisibility(View.GONE);
            homeGroup.setVisibility(View.GONE);
            dpiPanel.setVisibility(View.VISIBLE);
            currentDpi = getModulus();
            updateDpiButtons(currentDpi, false);
        } else {
            if (dpiValueText != null) {
                dpiValueText.setText(currentDpi + "x");
            }
            if (dpiPanel != null) {
                dpiPanel.setVisibility(View.GONE);
            }
            updateMenuLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout depends on the listener's menu type, so it is applied again each time the
        // menu is attached.
        updateMenuLayout();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.dpi_text:
                if (listener != null) {
                    listener.onClickDpi();
                }
                break;
            case R.id.backButton:
            case R.id.backAndNo:
                // A press that already fired onLongBack does not also report a back click.
                if (listener != null && !longBackFired) {
                    listener.onClickBack();
                }
                break;
            case R.id.home:
                if (listener != null) {
                    listener.onClickHome();
                }
                break;
            case R.id.dpi_increase:
                changeDpi(true);
                break;
            case R.id.dpi_decrease:
                changeDpi(false);
                break;
            case R.id.dpi_confirm:
                if (listener != null) {
                    // Reports the value parsed from the label, not currentDpi, so the stepped
                    // value is the one confirmed.
                    listener.onUpdateDpi(getAppDpiTextValue());
                }
                break;
            default:
                DraleRiaLog.info("FloatMenu ", "The button is invalid.");
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending long-back runnable from firing after the menu is detached.
        removeCallbacks(longPressRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that reach the menu's own onTouchEvent go to viewGesture, so drags there also
        // move the menu.
        if (viewGesture != null) {
            viewGesture.onTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * For 1.5f, writes "1.5x" to the panel label, if it has been inflated, and to the DPI button
     * label.
     */
    public void setAppDpiValue(float dpi) {
        if (dpiValueText != null) {
            dpiValueText.setText(dpi + "x");
        }
        if (dpiTextView != null) {
            dpiTextView.setText(dpi + "x");
        }
    }

    /**
     * Changes the transition alpha of the first child only, and only on Android Q or later; a
     * value within 0.000001 of the current one is logged and skipped.
     */
    public void setViewTransparent(float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        float sourceAlpha = Math.abs(view.getTransitionAlpha() - alpha);
        if (sourceAlpha <= 0.000001) {
            DraleRiaLog.warn("FloatMenu ", "alpha is wrong.");
            return;
        }

        view.setTransitionAlpha(alpha);
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float lastRawY;

        ScrollGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            if (motionEvent != null) {
                lastRawY = motionEvent.getRawY();
            }
            return super.onDown(motionEvent);
        }

        /**
         * dx is the detector's distanceX (previous minus current x) cut to an int, while dy is the
         * current raw Y minus the previous one; for example, 300 then 312 gives dy 12. Raw
         * coordinates are used because the menu moves under the finger while it is dragged.
         */
        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
            if (motionEvent2 == null || buttonState != IFloatMenuInterface.FLOAT_BUTTON_STATE_NORMAL) {
                return false;
            }
            scrolled = true;
            removeCallbacks(longPressRunnable);
            if (listener != null) {
                int dx = (int) distanceX;
                int dy = (int) (motionEvent2.getRawY() - lastRawY);
                lastRawY = motionEvent2.getRawY();
                listener.onMoveView(dx, dy);
            }
            return true;
        }
    }
}
