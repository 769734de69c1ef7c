/*
 * An image view that shows the car battery icon; it is registered with the CarBatteryManager
 * singleton while attached and unregistered on detach. Each level report sets the image level and
 * picks a context by night mode and darkMode. It then draws either the plain battery drawable or a
 * layered one with a charging glyph, and sets the capsule background.
 */
package com.huawei.draleria.systemui.dock.status;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.ThemeManager;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.systemui.dock.status.policy.CarBatteryManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.display6.CarDisplayUtils;

/**
 * 车机状态栏的电池控件
 */
public class BatteryView extends HwImageView implements CarBatteryManager.BatteryLevelChangeCallback {
    private static final String TAG = "BatteryView ";

    /**
     * Guards against adding the callback twice; because addCallback reports the stored state at
     * once, attaching triggers an immediate update.
     */
    private boolean registered = false;

    private boolean darkMode;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void updateBatteryStatus(int batteryLevel, boolean isCharging) {
        DraleRiaLog.debug(TAG, "setBatteryStatus level: " + batteryLevel + ",isOnCharge:" + isCharging);
        setImageLevel(batteryLevel);

        Optional<Context> dispContext = Optional.empty();
        // In night mode the context follows darkMode; otherwise the theme manager's themed context
        // is used. Without a context, nothing is redrawn and the previous icon stays.
        if (CommonUtil.isNightMode(getContext())) {
            dispContext = CarDisplayUtils.getContextForUiMode(darkMode);
        } else {
            dispContext = Optional.ofNullable(ThemeManager.getInstance().createThemedContext());
        }

        if (!dispContext.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }

        Context context = dispContext.get();

        if (isCharging) {
            // LayerDrawable draws in array order, so the tinted battery body sits under the
            // charging glyph.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = context.getDrawable(R.drawable.car_statusbar_state_bar_battery);
            drawables[1] = context.getDrawable(R.drawable.car_ic_status_bar_battery_charging);
            DrawableCompat.setTint(DrawableCompat.wrap(drawables[0]), context.getColor(R.color.menu_status_color));
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            setImageDrawable(layerDrawable);
        } else {
            setImageDrawable(context.getDrawable(R.drawable.car_statusbar_state_bar_battery));
        }

        // 电池图标是否镜像在阿语言下需要动态变化
        getDrawable().setAutoMirrored(true);
        // 设置电池图标的背景
        setBackground(context.getDrawable(R.drawable.car_ic_status_bar_battery_capsule));
    }

    /**
     * 注销电池电量变化回调
     */
    public void unregisterBatteryCallback() {
        // Removes the callback only when registered, so repeated calls are harmless.
        if (registered) {
            CarBatteryManager.getInstance().removeCallback(this);
            registered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // darkMode is reread on every attach, so a value from setDarkMode lasts only until the
        // next attach.
        darkMode = ThemeConfigManager.getInstance().isDarkMode();
        if (!registered) {
            CarBatteryManager.getInstance().addCallback(this);
            registered = true;
        }
    }

    @Override
    public void onBatteryLevelChanged(int level, boolean isPlugged, boolean isCharging) {
        // 如果传入的level比100大，就需要转成100
        if (level > 100) {
            level = 100;
        }

        if (level <= -1) {
            DraleRiaLog.warn(TAG, "the battery level is invalid.");
            return;
        }

        // The charging layer is chosen by isPlugged; isCharging is not used here.
        updateBatteryStatus(level, isPlugged);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBatteryCallback();
        registered = false;
    }

    public void setDarkMode(boolean isDarkMode) {
        this.darkMode = isDarkMode;
    }
}
