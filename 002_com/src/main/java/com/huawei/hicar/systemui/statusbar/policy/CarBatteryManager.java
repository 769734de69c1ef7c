/*
 * Listens for the system battery-changed broadcast and turns each one into a percentage plus
 * plugged, full and charging flags. It pushes the result to registered callbacks only when
 * something changed. A single shared instance holds the last values and the callback list. No
 * broadcasts arrive until registerBatteryReceiver is called, while callbacks can be added at any
 * time and receive the last known values at once. destroyInstance unregisters the receiver and
 * empties the list, so the next getInstance starts from a fresh, unregistered object.
 */
package com.huawei.hicar.systemui.statusbar.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.IntentExtras;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自定义实现了一个电池感应器，用于状态栏电池view的刷新
 *
 */
public class CarBatteryManager extends BroadcastReceiver {
    private static CarBatteryManager instance;
    /**
     * The copy-on-write list lets callbacks be added or removed while notifyBatteryLevelChanged
     * walks it.
     */
    private final List<BatteryLevelChangeCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean isRegistered;
    private boolean isPlugged;
    private boolean isFull;
    private boolean isCharging;
    /**
     * -1 means no broadcast has been read yet; callbacks added before the first broadcast receive
     * this value.
     */
    private int batteryLevel = -1;
    /**
     * Same default as an empty charge_status extra, so a missing extra is not counted as a change.
     */
    private String chargeStatus = "-1";

    /**
     * 获取CarBatteryManager实例
     *
     * @return CarBatteryManager
     */
    public static synchronized CarBatteryManager getInstance() {
        if (instance == null) {
            instance = new CarBatteryManager();
        }
        return instance;
    }

    /**
     * 销毁CarBatteryManager实例
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.unregisterBatteryReceiver();
        }
        instance = null;
    }

    private void notifyBatteryLevelChanged() {
        for (BatteryLevelChangeCallback callback : callbacks) {
            try {
                callback.onBatteryLevelChanged(batteryLevel, isPlugged, isCharging);
            } catch (IndexOutOfBoundsException exception) {
                DraleRiaLog.error("CarBatteryManager ","fireBatteryLevelChanged IndexOutOfBoundsException ");
                break;
            }
        }
    }

    private void unregisterBatteryReceiver() {
        if (isRegistered) {
            CarApplication.getInstance().unregisterReceiver(this);
        }
        // The callback list is cleared even when the receiver was never registered.
        callbacks.clear();
        isRegistered = false;
    }

    /**
     * 注册电池感应器BroadcastReceiver监听电池变化
     */
    public void registerBatteryReceiver() {
        // Repeat calls are harmless: the receiver is registered only once until
        // unregisterBatteryReceiver resets the flag.
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            DraleRiaLog.info("CarBatteryManager ", " init action is register");
            CarApplication.getInstance().registerReceiver(this, filter);
        }
        isRegistered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || !IntentExtras.isValid(intent)) {
            DraleRiaLog.warn("CarBatteryManager ", "intent is invalid");
            return;
        }
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            DraleRiaLog.warn("CarBatteryManager ", "intent is invalid : " + intent.getAction());
            return;
        }
        int fullLevel = IntentExtras.getIntExtra(intent, BatteryManager.EXTRA_SCALE, 100);
        // A zero scale would make the percentage below a division by zero, so such a broadcast is
        // ignored.
        if (fullLevel == 0) {
            DraleRiaLog.warn("CarBatteryManager ", " fullLevel is 0.");
            return;
        }
        int level = IntentExtras.getIntExtra(intent, BatteryManager.EXTRA_LEVEL, 0);
        // The value is scaled to a percentage and truncated: level 45 of scale 50 gives 90, and
        // level 1 of scale 3 gives 33.
        int propertyLevel = (int) (level * 100.0f / fullLevel);

        String charging = IntentExtras.getStringExtra(intent, "charge_status");
        if (TextUtils.isEmpty(charging)) {
            charging = "-1";
        }
        int status = IntentExtras.getIntExtra(intent, BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);

        boolean hasBatteryFull = status == BatteryManager.BATTERY_STATUS_FULL;
        // A full battery also counts as charging.
        boolean hasBatteryCharge = hasBatteryFull || (status == BatteryManager.BATTERY_STATUS_CHARGING);
        int plugged = IntentExtras.getIntExtra(intent, BatteryManager.EXTRA_PLUGGED, 0);
        boolean hasPlugged = plugged != 0;
        // A change in any one of the five stored values triggers a notification; an identical
        // repeated broadcast notifies no one.
        boolean hasUpdate = (isPlugged != hasPlugged) || (isFull != hasBatteryFull);
        hasUpdate = hasUpdate || (batteryLevel != propertyLevel) || (isCharging != hasBatteryCharge);
        hasUpdate = hasUpdate || !chargeStatus.equals(charging);
        if (hasUpdate) {
            batteryLevel = propertyLevel;
            isPlugged = hasPlugged;
            isFull = hasBatteryFull;
            isCharging = hasBatteryCharge;
            chargeStatus = charging;
            notifyBatteryLevelChanged();
        }
    }

    /**
     * 电池电量变化回调
     */
    public interface BatteryLevelChangeCallback {
        /**
         * 回调接口给其他模块用来刷新电池信息
         *
         * @param batteryLevel 实时电量百分比
         * @param isPlugged 是否在接电的情况下
         * @param isCharging 是否在充电中
         */
        void onBatteryLevelChanged(int batteryLevel, boolean isPlugged, boolean isCharging);
    }

    /**
     * 添加电池信息回调接口
     *
     * @param callback 电池信息回调接口
     */
    public void addBatteryLevelCallback(BatteryLevelChangeCallback callback) {
        if (callback == null) {
            DraleRiaLog.warn("CarBatteryManager ", "addStateChangedCallback callback is null!");
            return;
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The callback gets the current values at once, even if it was already in the list.
        callback.onBatteryLevelChanged(batteryLevel, isPlugged, isCharging);
    }

    /**
     * 移除电池信息回调接口
     *
     * @param callback 电池信息回调接口
     */
    public void removeBatteryLevelCallback(BatteryLevelChangeCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
