/*
 * Supplies the SDK's switchable behaviour as default methods, so an integrator passes an
 * implementation to VoiceKitSdk.create and overrides only what differs; the three-argument create
 * passes null instead. Most defaults return fixed values, getDeviceModel reads Build.MODEL, and
 * isSupportInterrupt probes network, device, microphone, cast mode and drive mode on every call,
 * answering false at the first failing check.
 */
package com.huawei.hiassistant.platform.base.northinterface;

import android.media.MediaRecorder;
import android.os.Build;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.SessionState;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;

import java.util.Collections;
import java.util.Map;

/**
 * SdkConfig
 *
 */
public interface SdkConfig {
    /**
     * TAG
     */
    String TAG = "SdkConfig";

    /**
     * VoiceKit SDK是否需要HMS
     * 默认需要
     *
     * @return 是否需要
     */
    default boolean isNeedHms() {
        return true;
    }

    /**
     * VoiceKit SDK是否允许HA上报
     * 默认上传
     *
     * @return 是否需要上传
     */
    default boolean isAllowHaReport() {
        return true;
    }

    /**
     * 设置是否需要回调getCameraInfo
     *
     * @return 是否需要回调getCameraInfo
     */
    default boolean isSupportCamera() {
        return true;
    }

    /**
     * 是否需要音量回调
     *
     * @return 是否需要
     */
    default boolean isNeedVolumeCallback() {
        return true;
    }

    /**
     * 是否需要对外ssid事件回调
     *
     * @return 是否需要ssid回调
     */
    default boolean isNeedSsid() {
        return true;
    }

    /**
     * 是否监听电话状态
     *
     * @return true:监听，false:不监听
     */
    default boolean isNeedListeningPhoneState() {
        return true;
    }

    /**
     * VoiceKit 是否支持web socket压缩
     *
     * @return true or false
     */
    default boolean isNeedWsDeflate() {
        return false;
    }

    /**
     * 推送数据过滤全0数据
     *
     * @return true: 过滤，false：不过滤
     */
    default boolean isFilterZeroData() {
        return true;
    }

    /**
     * VoiceKit sdk是否支持匹配唤醒词
     *
     * @return true: 支持，false：不支持
     */
    default boolean isSupportMatchWakeupWord() {
        return false;
    }

    /**
     * 打断时是否显示ASR结果
     *
     * @return true or false
     */
    default boolean isDisplayAsrInInterrupt() {
        return false;
    }

    /**
     * 控制Debug日志是否强制打开，默认为false，关闭
     *
     * @return true 打开，false 关闭
     */
    default boolean isLogDebugForceOn() {
        return false;
    }

    /**
     * 网络模块是否支持切换AI
     *
     * @return true 支持，false不支持
     */
    default boolean isNetworkKitSupportSwitchAi() {
        return true;
    }

    /**
     * 获取设备IMEI
     *
     * @return 设备IMEI，默认为空
     */
    default String getDeviceImei() {
        // An empty string, not null, is the default, so callers get no identifier unless they
        // override this.
        return "";
    }

    /**
     * 获取设备型号
     *
     * @return 手机型号
     */
    default String getDeviceModel() {
        // Build.MODEL is read on each call; override to report a different model.
        return Build.MODEL;
    }

    /**
     * 是否需要自动重试
     *
     * @return true or false
     */
    default boolean isNeedAutoRetry() {
        return false;
    }

    /**
     * 是否支持耳机TTS流
     *
     * @return true or false
     */
    default boolean isSupportHeadsetTtsStream() {
        return false;
    }

    /**
     * 应用各权限的授予结果
     *
     * @return 权限名到是否授予，默认为空
     */
    default Map<String, Boolean> getPermissionResult() {
        // Collections.emptyMap() is immutable, so callers must not put into the default result; an
        // override supplies permission names mapped to whether each was granted.
        return Collections.emptyMap();
    }

    /**
     * 判断是否支持播放打断功能
     *
     * @return true or false
     */
    default boolean isSupportInterrupt() {
        // Checks run in a fixed order and each logs its reason before returning false; for
        // example, with no network it returns false at once, without touching the system proxy or
        // session state.
        if (!NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext())) {
            KitLog.info(TAG, "isSupportInterrupt no network");
            return false;
        }
        if (!PropertyUtil.isDeviceSupportInterrupt()) {
            KitLog.info(TAG, "isSupportInterrupt not 990");
            return false;
        }
        if (!DeviceUtil.isPhone()) {
            KitLog.info(TAG, "isSupportInterrupt not phone");
            return false;
        }

        // Returns false while the MIC audio source is already active, as reported by the system
        // proxy.
        if (SystemProxyFactory.getProxy().isSourceActive(MediaRecorder.AudioSource.MIC)) {
            KitLog.info(TAG, "isSupportInterrupt mic sourceActive");
            return false;
        }

        if (SystemProxyFactory.getProxy().isInWindowsCastMode()) {
            KitLog.info(TAG, "isSupportInterrupt isInWindowsCastMode");
            return false;
        }

        // A null session state is treated as not driving, so with all earlier checks passed the
        // method returns true.
        SessionState sessionState = ModuleInstanceFactory.State.platformState().getSessionState();

        if (sessionState != null && sessionState.isInDriveMode()) {
            KitLog.info(TAG, "isSupportInterrupt InDriveMode");
            return false;
        }

        return true;
    }
}
