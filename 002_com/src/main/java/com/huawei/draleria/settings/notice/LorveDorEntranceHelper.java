/*
 * Adds a free-wake-up entry to a settings PreferenceScreen and keeps its on/off summary in step
 * with DeviceAiProxy. A caller builds the helper with a context and a screen, then calls
 * register(), and later calls release(). register() adds the entry only when the device supports
 * both the AI engine and plugin download. Adding the entry also subscribes the helper as a
 * DeviceAiStateListener, whose three callbacks rewrite the summary and refresh the preference; a
 * click on the entry opens LorveDorActivity.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.settings.preferences.MultiSummaryPreference;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import proxy.DeviceAiProxy;

/**
 * 免唤醒入口辅助类，管理免唤醒功能的UI展示和交互。
 * <p>该类负责：
 * <ul>
 *   <li>注册设备AI状态监听</li>
 *   <li>创建和管理入口Preference</li>
 *   <li>处理点击事件，跳转到免唤醒详情页</li>
 *   <li>监听设备AI状态变化，更新UI</li>
 * </ul>
 */

public class LorveDorEntranceHelper implements DeviceAiStateListener {

    /** 上下文 */
    private Context context = null;
    /** 免唤醒功能的Preference */
    private MultiSummaryPreference lorveDorPreference;
    /** 偏好屏幕，用于添加入口 */
    private PreferenceScreen preferenceScreen = null;

    /**
     * 构造免唤醒入口辅助类
     *
     * @param context 上下文
     * @param preferenceScreen 偏好屏幕
     */
    public LorveDorEntranceHelper(Context context, PreferenceScreen preferenceScreen) {
        this.context = context;
        this.preferenceScreen = preferenceScreen;
    }

    /**
     * 添加免唤醒入口到偏好设置中。
     * <p>注册设备AI状态监听，创建Preference并添加到偏好屏幕。
     */
    private void addLorveDorEntrance() {
        // The listener is subscribed before the preference exists, so a callback that arrives in
        // between finds lorveDorPreference null and is only logged.
        DeviceAiProxy.getInstance().registerStateListener(this);
        lorveDorPreference = new MultiSummaryPreference(context, R.layout.free_wake_up_layout);
        // The key, trailing space included, must equal the literal compared in the click listener
        // below, or clicks open nothing.
        lorveDorPreference.setKey("LorveDorEntrance ");
        lorveDorPreference.setDividerStyle(R.dimen.setting_cards_divider_padding);
        lorveDorPreference.setTitle(R.string.free_wake_up_settings_title);
        lorveDorPreference.setSummary(R.string.ai_mobility_voice_style_summary);
        // The first summary comes from the proxy's current agreement state; later changes arrive
        // through the listener callbacks.
        lorveDorPreference.setSummaryResId(DeviceAiProxy.getInstance()
                .isAgreeLorveDorOnCar() ? R.string.free_wake_up_on : R.string.free_wake_up_off);
        lorveDorPreference.setOrder(0);
        lorveDorPreference.refresh();
        preferenceScreen.addPreference(lorveDorPreference);
        lorveDorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled even when nothing is opened.
                if (preference == null) {
                    return true;
                }
                String preferenceClickKey = preference.getKey();
                // Only a click whose key equals this entry's key opens LorveDorActivity, started
                // through the helper's stored context.
                if (!TextUtils.isEmpty(preferenceClickKey) && "LorveDorEntrance ".equals(preferenceClickKey)) {
                    Intent intent = new Intent(context, LorveDorActivity.class);
                    ComponentUtils2.startActivitySafely(context, intent);
                }
                return true;
            }
        });
    }

    /**
     * 注册免唤醒入口，根据设备支持情况决定是否添加。
     * <p>仅在设备支持AI引擎且插件下载可用时，才添加免唤醒入口。
     */
    public void register() {
        // Both checks must pass before anything is added or subscribed; otherwise the screen is
        // left unchanged and no listener is registered.
        if (!DeviceAiProxy.getInstance().isSupportAiEngineOnDevice()) {
            return;
        }
        if (!DeviceAiProxy.getInstance().isSupportPluginDownload(true, true)) {
            return;
        }
        addLorveDorEntrance();
    }

    /**
     * 释放资源，取消监听并清空引用。
     */
    public void release() {
        // Unsubscribes even when register() added nothing. The fields are then cleared, so any
        // later callback finds a null preference and only logs.
        unregisterListener();
        if (lorveDorPreference != null) {
            lorveDorPreference = null;
        }
        if (preferenceScreen != null) {
            preferenceScreen = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * 当免唤醒确认状态变更时的回调。
     *
     * @param isAgreeLorveDor 是否同意免唤醒
     */
    @Override
    public void onCheckedConfirm(boolean isAgreeLorveDor) {
        if (lorveDorPreference == null) {
            DraleRiaLog.warn("LorveDorEntrance ", "onCheckedConfirm mLorveDorEntrancePreference is null");
            return;
        }
        // true shows the on summary and false shows the off summary.
        lorveDorPreference.setSummaryResId(isAgreeLorveDor ? R.string.free_wake_up_on : R.string.free_wake_up_off);
        lorveDorPreference.refresh();
    }

    /**
     * 当设备AI关闭时的回调，更新入口状态为关闭。
     */
    @Override
    public void onDeviceAiOff() {
        if (lorveDorPreference == null) {
            DraleRiaLog.warn("LorveDorEntrance ", "onDeviceAiOff mLorveDorEntrancePreference is null");
            return;
        }
        lorveDorPreference.setSummaryResId(R.string.free_wake_up_off);
        lorveDorPreference.refresh();
    }

    /**
     * 当设备AI开启时的回调，更新入口状态为开启。
     */
    @Override
    public void onDeviceAiOn() {
        if (lorveDorPreference == null) {
            DraleRiaLog.warn("LorveDorEntrance ", "onDeviceAiOn mLorveDorEntrancePreference is null");
            return;
        }
        lorveDorPreference.setSummaryResId(R.string.free_wake_up_on);
        lorveDorPreference.refresh();
    }

    /**
     * 取消注册设备AI状态监听。
     */
    private void unregisterListener() {
        DeviceAiProxy.getInstance().unregisterStateListener(this);
    }
}
