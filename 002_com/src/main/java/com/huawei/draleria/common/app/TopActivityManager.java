/*
 * Singleton that records the most recent car-mode and phone-mode activities and whether a car
 * activity is currently on top. setCurrentActivity sorts an activity by its configuration's UI
 * mode type, stores it in the matching slot, and notifies callbacks synchronously.
 * setCurrentActivityPaused clears the car-top flag only for car activities. removeActivity empties
 * whichever slot holds the given activity. release clears both slots and all callbacks and drops
 * the instance.
 */
package com.huawei.draleria.common.app;

import android.app.Activity;
import android.content.res.Configuration;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 前台页面管理类
 *
 */
public class TopActivityManager {
    private static TopActivityManager instance;

    /**
     * Holds the last car activity given to setCurrentActivity until removeActivity or clear drops
     * it.
     */
    private Activity topCarActivity = null;

    private Activity topPhoneActivity = null;

    /**
     * Set by setCurrentActivity and cleared by setCurrentActivityPaused, both only for car
     * activities. removeActivity and clear leave it unchanged.
     */
    private boolean carActivityTop = false;

    /**
     * Copy-on-write lets a callback add or remove callbacks during notifyTopActivityChange without
     * breaking the loop.
     */
    private CopyOnWriteArrayList<TopActivityChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    private TopActivityManager() {}

    /**
     * 获取TopActivityManager 实例
     *
     * @return TopActivityManager
     */
    public static synchronized TopActivityManager getInstance() {
        if (instance == null) {
            instance = new TopActivityManager();
        }
        return instance;
    }

    /**
     * 释放资源
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /**
     * 添加栈顶 activity 变化监听
     *
     * @param callback 回调
     */
    public void addCallback(TopActivityChangeCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            // Duplicate registrations are skipped, so each callback fires once per change.
            callbacks.add(callback);
        }
    }

    /**
     * 删除移除的 activity
     *
     * @param activity activity
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            DraleRiaLog.error("TopActivityManager ", "the activity is null.");
            return;
        }
        // An activity that is in neither slot changes nothing, so calling this for any destroyed
        // activity is harmless.
        if (activity.equals(topCarActivity)) {
            topCarActivity = null;
        }
        if (activity.equals(topPhoneActivity)) {
            topPhoneActivity = null;
        }
    }

    /**
     * 清空缓存数据
     */
    public void clear() {
        topCarActivity = null;
        topPhoneActivity = null;
        callbacks.clear();
    }

    /**
     * 通知 activity 栈顶变化
     *
     * @param carActivity 是否车机页面
     */
    public void notifyTopActivityChange(boolean carActivity) {
        // Callbacks run on the caller's thread in registration order. Phone changes reach only
        // callbacks that override the default no-op.
        for (TopActivityChangeCallback callback : callbacks) {
            if (carActivity) {
                callback.topCarActivityChange();
            } else {
                callback.topPhoneActivityChange();
            }
        }
    }

    /**
     * 设置 activity
     *
     * @param activity activity
     */
    public void setCurrentActivity(Activity activity) {
        if (activity == null) {
            DraleRiaLog.error("TopActivityManager ", "setCurrentActivity: activity is null.");
            return;
        }
        // The car slot is updated for car-mode activities and the phone slot for all others.
        boolean carActivity = isCarActivity(activity);
        if (carActivity) {
            topCarActivity = activity;
            carActivityTop = true;
        } else {
            topPhoneActivity = activity;
        }
        // Callbacks fire on every call, even when the same activity is set again.
        notifyTopActivityChange(carActivity);
    }

    /**
     * 设置 activity状态
     *
     * @param activity activity
     */
    public void setCurrentActivityPaused(Activity activity) {
        if (activity == null) {
            DraleRiaLog.error("TopActivityManager ", "setCurrentActivityPaused: activity is null.");
            return;
        }
        // Pausing a phone activity leaves the car-top flag as it was.
        if (isCarActivity(activity)) {
            carActivityTop = false;
        }
    }

    /**
     * activity 是否是车机页面
     *
     * @param activity activity
     * @return boolean
     */
    private boolean isCarActivity(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // Only the type bits are compared. Example: a uiMode with UI_MODE_TYPE_CAR plus night-mode
        // bits still counts as car.
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * 获取栈顶车机页面
     *
     * @return 栈顶车机页面
     */
    public Activity getTopCarActivity() {
        return topCarActivity;
    }

    /**
     * 获取栈顶手机页面
     *
     * @return 栈顶手机页面
     */
    public Activity getTopPhoneActivity() {
        return topPhoneActivity;
    }

    /**
     * 是否有车机页面在栈顶
     *
     * @return 栈顶是否有车机页面
     */
    public boolean isCarActivityTop() {
        return carActivityTop;
    }

    /**
     * 移除 activity 变化监听
     *
     * @param callback 回调
     */
    public void removeCallback(TopActivityChangeCallback callback) {
        if (callback != null) {
            // A callback that was never added is simply not found, and nothing changes.
            callbacks.remove(callback);
        }
    }

    /**
     * 栈顶 activity 变化监听
     */
    public interface TopActivityChangeCallback {
        /**
         * 车机 activity 在栈顶回调
         */
        void topCarActivityChange();

        /**
         * 手机 activity 在栈顶回调
         */
        default void topPhoneActivityChange() {}

    }
}
