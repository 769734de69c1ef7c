/*
 * A card view that shows a thermal control tip with an icon, a title and an action button, and
 * sizes them to the free form card rectangle once inflation finishes. onFinishInflate registers
 * this view for theme, configuration and motion blur callbacks, and unregisterCallbacks undoes all
 * three, so the two must stay paired. Theme changes recolor the title and button, and locale
 * changes reset layout direction and reload both texts. Key dispatch turns a right press on the
 * action button into a downward rocker move when the display is not landscape. The focused child
 * is recorded on losing window focus and handed to the knob helper when focus changes.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import car.input.RockerUtils;
import car.input.ViewInfo2;

import java.util.Locale;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * 显示通知卡片view
 */
public class FreeFormThermalControlView extends LinearLayout implements ThemeCallBack, ConfigurationCallbacks {
    private static final String TAG = "FreeFormThermalControlView ";

    private TextView titleView;

    private HwButton actionButton;

    // 当前获得焦点的view
    private View focusedView = null;

    // 当前焦点view的前背景
    private Drawable focusedForeground = null;

    /**
     * 构造方法
     *
     * @param context context
     */
    public FreeFormThermalControlView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     */
    public FreeFormThermalControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public FreeFormThermalControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造方法
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public FreeFormThermalControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * If the card rectangle is null this returns before the lookups, so titleView and actionButton
     * stay null; the later callbacks null-check them for that case.
     */
    private void updateViewSizes() {
        MapFreeFormCardManager freeFormCardManager = MapFreeFormCardManager.getInstance();
        Rect cardSize = freeFormCardManager.getCardRect();
        if (cardSize == null) {
            return;
        }
        titleView = findViewById(R.id.title);
        actionButton = findViewById(R.id.action_btn);
        ViewGroup.LayoutParams actionButtonParams = actionButton.getLayoutParams();
        // The button takes half of the card width left after start padding on both sides, with
        // integer division: for a 800 px card and 40 px padding, (800 - 80) / 2 = 360 px.
        int targetWidth = (cardSize.width() - getContext().getResources()
                .getDimensionPixelSize(R.dimen.draleria_thermal_control_start_padding) * 2) / 2;
        actionButtonParams.width = targetWidth;
        actionButton.setLayoutParams(actionButtonParams);

        // Larger icon, title and button text sizes are applied only when the card is at least as
        // tall as the top bar; shorter cards keep the inflated sizes.
        if (cardSize.height() >= getResources().getDimensionPixelSize(R.dimen.top_bar_height)) {
            ImageView iconImage = findViewById(R.id.icon_image);
            ViewGroup.LayoutParams params = iconImage.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.draleria_launcher_icon);
            iconImage.setLayoutParams(params);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.draleria_text_size_title));
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) getResources().getDimensionPixelSize(R.dimen.emui_text_size_button2));
        }
    }

    /**
     * Returns true only when the event was consumed here; a null event, no focused descendant, a
     * focus other than the action button, or a landscape display all fall through.
     */
    private boolean handleKeyEvent(final KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        View view = findFocus();
        if (view == null) {
            return false;
        }

        if (view.getId() != R.id.action_btn || CarDisplayUtils.isLandscape()) {
            return false;
        }

        // 按钮上按下右键时改为发送向下键
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Only the ACTION_DOWN of a right press is consumed; the matching ACTION_UP
                // returns false and reaches the default dispatch.
                RockerUtils.moveRockerRight(KeyEvent.KEYCODE_DPAD_DOWN);
                return true;
            }
        }

        return false;
    }

    /**
     * Strings are read from the application context on each call, so a call after a locale change
     * shows the current translation.
     */
    private void updateTexts() {
        // 更新文字内容
        if (titleView != null) {
            titleView.setText(CarApplication.getAppContext().getString(R.string.draleria_thermal_control_tip_title));
        }

        if (actionButton != null) {
            actionButton.setText(CarApplication.getAppContext().getString(
                    R.string.draleria_thermal_control_introduction_action));
        }
    }

    /**
     * Unregister callbacks.
     */
    void unregisterCallbacks() {
        // Undoes the three registrations made in onFinishInflate, using the same blur client type
        // string for the unbind.
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        CardMotionBlurManager.getInstance().unbindView(this, BlurConstant$ClientType.WINDOW_CARD.toString());
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // The custom remapping runs before the default dispatch so a consumed right press never
        // moves focus normally.
        if (handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sizing runs first so child views are looked up before any theme or locale callback tries
        // to update them.
        updateViewSizes();
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        CardMotionBlurManager.getInstance().bindView(this, BlurConstant$ClientType.WINDOW_CARD.toString());
    }

    @Override
    public String getCurrentName() {
        // The class name serves as this callback's name.
        return this.getClass().getName();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.debug(TAG, "onLocalChanged");
        // Update Layout direction.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL) {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        updateTexts();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.debug(TAG, "onThemeModeChange");
        // Colors and the button background come from the car display context; with no such context
        // the method returns without changing anything.
        Context currentContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (currentContext == null) {
            return;
        }
        int iconColor = currentContext.getColor(R.color.emui_text_primary);
        if (titleView != null) {
            titleView.setTextColor(iconColor);
        }
        if (actionButton != null) {
            actionButton.setTextColor(iconColor);
            actionButton.setBackground(currentContext.getDrawable(R.drawable.draleria_freeform_thermal_control_button));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus is recorded only when the window loses focus while a descendant holds it; in other
        // cases the previously saved view is kept.
        if (!hasWindowFocus) {
            // 记录当前获得焦点的view
            if (hasFocus()) {
                focusedView = findFocus();
                focusedForeground = focusedView == null ? null : focusedView.getForeground();
            }
        }
        // On regaining window focus this carries the view and foreground saved at the last focus
        // loss.
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, focusedView, focusedForeground);
        // Saved focus is cleared only when the knob helper reports true, so otherwise it survives
        // for the next focus change.
        if (CarKnobUtils.onWindowFocusChanged(getContext(), TAG, viewInfo)) {
            focusedView = null;
            focusedForeground = null;
        }
    }
}
