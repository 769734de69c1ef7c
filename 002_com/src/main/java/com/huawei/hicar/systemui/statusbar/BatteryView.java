/*
 * A status-bar image view that draws the battery level and switches to a tinted battery with a
 * charging overlay when the plug flag is set. Attaching to a window registers it with the shared
 * battery manager, which calls back at once with the last known values. Detaching, or an explicit
 * unregisterBatteryListener call, removes it again, and the isRegistered flag keeps both steps
 * from repeating.
 */
package com.huawei.hicar.systemui.statusbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import app.util3.DraleRiaLog;
import com.huawei.hicar.systemui.statusbar.policy.CarBatteryManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.voice.cs.R;

/**
 * 底部系统栏自定义电池View
 *
 */
public class BatteryView extends HwImageView implements CarBatteryManager.BatteryLevelChangeCallback {
    private boolean isRegistered = false;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The level is set before the drawable is replaced; ImageView keeps the level and applies it
     * to each drawable set later, so the new drawable still shows the current level.
     */
    private void setBatteryStatus(int batteryLevel, boolean isCharging) {
        DraleRiaLog.info("BatteryView ", "setBatteryStatus level: " + batteryLevel + ",isOnCharge:" + isCharging);
        setImageLevel(batteryLevel);
        if (isCharging) {
            // 充电时设置两层drawable，分别是电池和闪电，并且给电池设置一个默认绿色tint，避免由于没有渲染默认是白色
            Drawable[] arrayDrawable = new Drawable[] {
                    getContext().getDrawable(R.drawable.ic_battery_unknown),
                    getContext().getDrawable(R.drawable.ic_battery_charging)
            };
            DrawableCompat.setTint(DrawableCompat.wrap(arrayDrawable[0]), getContext().getColor(R.color.battery_tins));
            // The lightning drawable is the second layer, so it is drawn above the tinted battery.
            LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
            setImageDrawable(layerDrawable);
        } else {
            setImageResource(R.drawable.ic_battery_unknown);
        }
        getDrawable().setAutoMirrored(true);
        if (getBackground() == null) {
            // 没有背景时补上电池背景
            setBackground(getContext().getDrawable(R.drawable.ic_battery_background));
        }
    }

    public void unregisterBatteryListener() {
        if (isRegistered) {
            CarBatteryManager.getInstance().removeBatteryLevelCallback(this);
            isRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isRegistered) {
            CarBatteryManager.getInstance().addBatteryLevelCallback(this);
            isRegistered = true;
        }
    }

    @Override
    public void onBatteryLevelChanged(int batteryLevel, boolean isPlugged, boolean isCharging) {
        // A reported 120, for instance, is shown as 100.
        if (batteryLevel > 100) {
            batteryLevel = 100; // 电量大于100时，屏幕固定显示100
        }
        // The manager starts at -1 and passes that value to callbacks added before its first
        // broadcast, so the view keeps its old image until a real level arrives.
        if (batteryLevel <= -1) {
            DraleRiaLog.warn("BatteryView ", "the battery level is invalid.");
            return;
        }
        // The plugged flag, not the charging flag, chooses between the plain drawable and the
        // layered one.
        setBatteryStatus(batteryLevel, isPlugged);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBatteryListener();
        isRegistered = false;
    }
}
