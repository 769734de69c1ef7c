/*
 * Remembers the latest car-screen activity and the latest phone activity, telling them apart by
 * the UI mode type in their configuration. setCurrentActivity stores an activity in the matching
 * slot and then tells every callback which kind became current. setCurrentActivityPaused clears
 * the car foreground flag, and onActivityDestroyed clears the stored reference to a destroyed
 * activity. isTopCarActivity is true from a car activity's setCurrentActivity until a car activity
 * is paused. release clears both references and all callbacks before dropping the singleton, so
 * the next getInstance starts empty.
 */
package com.huawei.draleria.common;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.DraleRiaLog;

/**
 * 记录当前车机和手机端的Activity管理类
 */
public class TopActivityManager {
    private static final String TAG = "TopActivityManager ";
    private static TopActivityManager instance;

    /**
     * Cleared in onActivityDestroyed, so a destroyed activity is not held on to.
     */
    private Activity currentCarActivity = null;
    private Activity currentPhoneActivity = null;
    /**
     * Set true only in setCurrentActivity and false only in setCurrentActivityPaused; pausing any
     * car activity clears it, not only the stored one.
     */
    private boolean isTopCarActivity = false;
    private CopyOnWriteArrayList<TopActivityChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    private TopActivityManager() {}


    /**
     * 获取sInstance实例
     *
     * @return TopActivityManager TopActivityManager单例
     */
    public static synchronized TopActivityManager getInstance() {
        if (instance == null){
            instance = new TopActivityManager();
        }
        return instance;
    }

    /**
     * 释放整个实例对象
     */
    public static synchronized void release() {
        if (instance != null){
            instance.clear();
            instance = null;
        }
    }

    /**
     * 添加Activity变化回调
     * @param callBack 回调
     */
    public void addCallback(TopActivityChangeCallback callBack) {
        // Duplicates are ignored, so each callback gets a given change once.
        if (callBack == null || callbacks.contains(callBack)) {
            return;
        }
        callbacks.add(callBack);
    }

    /**
     * 当销毁时做处理
     *
     * @param activity 需要处理的Activity
     */
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "the activity is null.");
            return;
        }

        // Each slot is checked on its own and cleared only if it holds this exact activity; a
        // newer activity already in that slot is kept.
        if (activity.equals(currentCarActivity)) {
            currentCarActivity = null;
        }

        if (activity.equals(currentPhoneActivity)) {
            currentPhoneActivity = null;
        }
    }

    /**
     * clear方法
     */
    public void clear() {
        currentCarActivity = null;
        currentPhoneActivity = null;
        // The isTopCarActivity flag is not reset here.
        callbacks.clear();
    }

    /**
     * 通知TopActivity变化
     *
     * @param isTopCarActivity true 车机Activity false 手机Activity
     */
    public void notifyTopActivityChange(boolean isTopCarActivity) {
        // Iterates a snapshot of the copy-on-write list, so callbacks can be added or removed
        // during notification.
        Iterator<TopActivityChangeCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            TopActivityChangeCallback callback = iterator.next();
            if (isTopCarActivity) {
                // Phone changes go to topPhoneActivityChange, which does nothing by default, so
                // callbacks that care only about the car screen need not implement it.
                callback.topCarActivityChange();
            } else {
                callback.topPhoneActivityChange();
            }
        }
    }

    /**
     * 设置当前TopActivity
     *
     * @param activity 需要处理的Activity
     */
    public void setCurrentActivity(Activity activity) {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "setCurrentActivity: activity is null.");
            return;
        }
        boolean isCarActivity = isCarActivity(activity);
        if (isCarActivity) {
            currentCarActivity = activity;
            isTopCarActivity = true;
        } else {
            currentPhoneActivity = activity;
        }

        // Callbacks run after the slot and flag are updated, so they can read the new activity
        // through the getters.
        notifyTopActivityChange(isCarActivity);
    }

    /**
     * 设置当前TopActivity为onPause状态时
     *
     * @param activity 需要处理的Activity
     */
    public void setCurrentActivityPaused(Activity activity) {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "setCurrentActivityPaused: activity is null.");
            return;
        }
        // A phone activity pausing leaves the flag unchanged.
        if (isCarActivity(activity)) {
            isTopCarActivity = false;
        }
    }

    private boolean isCarActivity(Activity activity) {
        // Only the type bits of uiMode are compared with UI_MODE_TYPE_CAR.
        int uiMode = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
        // For example, a car display whose uiMode also carries night-mode bits still masks down to
        // UI_MODE_TYPE_CAR and counts as a car activity.
        return (uiMode == Configuration.UI_MODE_TYPE_CAR);
    }

    /**
     * 获取当前车机TopActivity
     *
     * @return 当前车机Activity
     */
    public Activity getCurrentCarActivity() {
        return currentCarActivity;
    }

    /**
     * 获取当前手机TopActivity
     *
     * @return 当前手机Activity
     */
    public Activity getCurrentPhoneActivity() {
        return currentPhoneActivity;
    }

    /**
     * 获取当前车机TopActivity状态
     * true 在前台
     * false 在后台
     *
     * @return boolean
     */
    public boolean isTopCarActivity() {
        return isTopCarActivity;
    }

    /**
     * Activity变化回调
     * 切换前后台
     *
     */
    public interface TopActivityChangeCallback {
        /**
         * 当车机Activity变化回调
         */
        void topCarActivityChange();

        /**
         * 当手机Activity变化回调
         */
        default void topPhoneActivityChange() {
            return;
        }
    }

    /**
     * 移除回调
     * @param callBack 回调
     */
    public void removeCallback(TopActivityChangeCallback callBack) {
        // Removing a callback that was never added leaves the list unchanged.
        if (callBack == null) {
            return;
        }
        callbacks.remove(callBack);
    }
}
