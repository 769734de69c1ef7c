/*
 * A singleton broadcast receiver that listens for ACTION_BATTERY_CHANGED and passes the derived
 * percentage, plugged flag and charging flag to registered callbacks. Two independent holders,
 * status and dock, keep it listening: each retain sets its flag and registers the receiver. The
 * matching release tears down only when neither flag remains, and teardown clears the callbacks
 * and drops the singleton. onReceive notifies only when a derived value changed, and addCallback
 * replays the stored values at once.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import app.util3.IntentWrapperUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于车机电量的变化的管理
 */
public class CarBatteryManager extends BroadcastReceiver {
    /**
     * 电池电量的变化
     */
    public interface BatteryLevelChangeCallback {
        /**
         * 接收当前的电池百分比
         *
         * @param batteryLevel 当前电池的电量
         * @param isPlugged 是否插入电源
         * @param isCharging 是否充电中
         */
        void onBatteryLevelChanged(int batteryLevel, boolean isPlugged, boolean isCharging);
    }

    private static final String TAG = "CarBatteryManager ";

    /**
     * Reset to null by unregisterIfIdle, so a later getInstance creates a fresh instance with
     * level -1 and no callbacks.
     */
    private static CarBatteryManager carBatteryManager = null;

    // 电量广播接收器是否已注册
    private boolean receiverRegistered = false;

    // 是否需要保持电量广播处于监听状态
    private boolean statusRetained = false;

    // 是否需要保持电量广播处于监听状态
    private boolean dockRetained = false;

    private final List<BatteryLevelChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Stays -1 until the first broadcast is processed.
     */
    private int batteryLevel = -1;

    // 是否充电中
    private boolean isCharging;

    // 是否插入电源
    private boolean isPlugged;

    // 是否充满电
    private boolean isFull;

    /**
     * A missing or empty charge_status extra is stored as "-1", so the equals comparison in
     * onReceive never sees null.
     */
    private String chargeStatus = "-1";

    /**
     * Teardown runs only when both retain flags are false. For example, retainForStatus,
     * retainForDock, then releaseForStatus keeps listening, and a later releaseForDock tears down.
     */
    private void unregisterIfIdle() {
        if (dockRetained || statusRetained) {
            return;
        }

        if (receiverRegistered) {
            CarApplication.getAppContext().unregisterReceiver(this);
        }

        receiverRegistered = false;
        // 清空所有的回调函数
        callbacks.clear();

        // 移除掉单实例
        carBatteryManager = null;
    }

    public static synchronized CarBatteryManager getInstance() {
        if (carBatteryManager == null) {
            carBatteryManager = new CarBatteryManager();
        }
        return carBatteryManager;
    }

    private void registerBatteryReceiver() {
        // Repeated retains register the receiver only once.
        if (!receiverRegistered) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            DraleRiaLog.debug(TAG, " init action is register");

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last one is delivered to this
            // receiver right after registration.
            CarApplication.getAppContext().registerReceiver(this, mIntentFilter);
        }
        receiverRegistered = true;
    }

    /**
     * 添加回调
     *
     * @param cb 回调对象
     */
    public void addCallback(BatteryLevelChangeCallback cb) {
        if (cb == null) {
            DraleRiaLog.warn(TAG, "addStateChangedCallback callback is null!");
            return;
        }

        // Duplicates are not added again, but the initial report is still sent to an already
        // registered callback.
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }

        // 初始化上报电池的状态
        cb.onBatteryLevelChanged(batteryLevel, isPlugged, isCharging);
    }

    /**
     * 通知状态变化
     */
    public void notifyBatteryLevelChanged() {
        // The loop runs over a copy-on-write snapshot; an IndexOutOfBoundsException from one
        // callback stops delivery to the remaining ones.
        for (BatteryLevelChangeCallback cb : callbacks) {
            try {
                cb.onBatteryLevelChanged(batteryLevel, isPlugged, isCharging);
            } catch (IndexOutOfBoundsException e) {
                DraleRiaLog.error(TAG, "fireBatteryLevelChanged IndexOutOfBoundsException ");
                return;
            }
        }
    }

    /**
     * 移除回调
     *
     * @param cb 回调函数
     */
    public void removeCallback(BatteryLevelChangeCallback cb) {
        // Removing an unknown or null callback does nothing.
        if (callbacks.contains(cb)) {
            callbacks.remove(cb);
        }
    }

    /**
     * 保持监听
     */
    public void retainForStatus() {
        statusRetained = true;
        registerBatteryReceiver();
    }

    /**
     * 保持监听
     */
    public void retainForDock() {
        dockRetained = true;
        registerBatteryReceiver();
    }

    /**
     * 解除监听
     */
    public void releaseForStatus() {
        statusRetained = false;
        unregisterIfIdle();
    }

    /**
     * 解除监听
     */
    public void releaseForDock() {
        dockRetained = false;
        unregisterIfIdle();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || !IntentWrapperUtils.hasAction(intent)) {
            DraleRiaLog.warn(TAG, "intent is invalid");
            return;
        }

        String batteryChangeAction = intent.getAction();
        if (!Intent.ACTION_BATTERY_CHANGED.equals(batteryChangeAction)) {
            DraleRiaLog.warn(TAG, "intent is invalid : " + intent.getAction());
            return;
        }

        // scale defaults to 100 and level to 0. The percentage is truncated, so level 37 with
        // scale 50 gives 74, and level 1 with scale 3 gives 33.
        int fullLevel = IntentWrapperUtils.getIntExtra(intent, "scale", 100);

        // A zero scale would divide by zero, so the broadcast is dropped without any update.
        if (fullLevel == 0) {
            DraleRiaLog.warn(TAG, " fullLevel is 0.");
            return;
        }
        int currentLevel = IntentWrapperUtils.getIntExtra(intent, "level", 0);
        int newBatteryLevel = (int) (100.0f * currentLevel / fullLevel);
        String reChargeStatus = IntentWrapperUtils.getStringExtra(intent, "charge_status");
        if (TextUtils.isEmpty(reChargeStatus)) {
            reChargeStatus = "-1";
        }

        int batteryStatus = IntentWrapperUtils.getIntExtra(intent, "status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery is also treated as charging.
        boolean flagFull = batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
        boolean flagCharging =
                flagFull || batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean flagPlugged = IntentWrapperUtils.getIntExtra(intent, "plugged", 0) != 0;

        // All five derived values are compared with the stored ones; any difference stores them
        // all and notifies once. For example, an unchanged level with a new charge_status still
        // notifies.
        boolean needUpdate = (isPlugged != flagPlugged) || (isFull != flagFull);
        if (!needUpdate) {
            needUpdate = (batteryLevel != newBatteryLevel) || (isCharging != flagCharging);
        }

        if (!needUpdate) {
            needUpdate = !this.chargeStatus.equals(reChargeStatus);
        }

        if (needUpdate) {
            batteryLevel = newBatteryLevel;
            isPlugged = flagPlugged;
            isFull = flagFull;
            isCharging = flagCharging;
            this.chargeStatus = reChargeStatus;

            notifyBatteryLevelChanged();
        }
    }
}
