/*
 * Entry point that boots the SDK implementation and declares the lifecycle operations an
 * implementation must provide. The static create validates listener, context and ak/sk, records
 * version and package data for reporting, then loads the bootstrap class by name and passes
 * everything to its initSdk. A static CountDownLatch guarded by LOCK spaces out back-to-back
 * creates: addCountDown installs a latch or waits up to 650 ms on the current one, and the public
 * releaseCountDown clears it. create only reads isSdkCreated, rejecting a new create while it is
 * true.
 */
package com.huawei.hiassistant.platform.base.northinterface;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.agconnect.apms.APMS;
import com.huawei.hiassistant.platform.base.BaseSdk;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.asr.KitAsrInterface;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.DataServiceInterface;
import com.huawei.hiassistant.platform.base.northinterface.obs.KitObsInterface;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.KitOperationInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.KitRecognizeInterface;
import com.huawei.hiassistant.platform.base.northinterface.service.DecisionServiceInterface;
import com.huawei.hiassistant.platform.base.northinterface.tts.KitTtsInterface;
import com.huawei.hiassistant.platform.base.northinterface.ui.KitUiInterface;
import com.huawei.hiassistant.platform.base.northinterface.visible.VisibleInterface;
import com.huawei.hiassistant.platform.base.northinterface.wakeup.KitWakeupInterface;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * VoiceKitSdk
 *
 */
public abstract class VoiceKitSdk implements
        KitAsrInterface,
        DataServiceInterface,
        KitObsInterface,
        KitOperationInterface,
        KitRecognizeInterface,
        DecisionServiceInterface,
        KitTtsInterface,
        KitUiInterface,
        VisibleInterface, KitWakeupInterface {
    /**
     * Guards every read and write of latch in this class; waiting happens outside it so
     * releaseCountDown can still take it.
     */
    private static final Object LOCK = new Object();

    /**
     * Loaded by reflection in create; Class.newInstance needs an accessible no-argument
     * constructor, and the result is used only if it is a BaseSdk.
     */
    private static final String SDK_CLASSNAME = "com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrap";

    private static final String TAG = "VoiceKitSdk";

    /**
     * Upper bound in milliseconds on how long addCountDown waits for an earlier create; once it
     * elapses the new create goes on anyway.
     */
    private static final int COUNT_DOWN_TIME = 650;

    /**
     * latch
     */
    protected static CountDownLatch latch;

    /**
     * isSdkCreated
     */
    protected static boolean isSdkCreated;

    /**
     * 创建语音助手sdk,异步初始化
     *
     * @param context 外部的context;
     * @param intent  内部包含业务相关的authAk,authSk,key;
     * @param listener 创建结果监听器
     * @param sdkConfig 语音助手自定义配置信息的接口
     */
    public static void create(Context context, Intent intent,
                              VoiceKitSdkListener listener, SdkConfig sdkConfig) {
        KitLog.info(TAG, "kitonCreate");
        // This part runs before validation, so even a rejected create sets the offline-report mode
        // and enables APMS collection; without the extra the mode is set to false rather than left
        // unchanged.
        boolean isOfflineReport = false;
        if (intent != null && intent.hasExtra(Constants.OFFLINE_REPORT)) {
            isOfflineReport = SecureIntentUtil.getSecureIntentBoolean(intent, Constants.OFFLINE_REPORT, false);
        }
        OfflineReportManager.getInstance().setOfflineReportMode(isOfflineReport);
        APMS.getInstance().enableCollectionByUser(true);
        KitLog.info(TAG, "VoiceKit sdk version= " + Constants.VERSION);
        OperationReportUtils.getInstance().getKitLifeCycleRecord().setVoiceKitSdkVersion(Constants.VERSION);

        // On failure, isParamsValid returns before addCountDown, so a latch still held by an
        // earlier create is left untouched.
        if (!isParamsValid(context, intent, listener)) {
            return;
        }
        logCreateInterfaceParams(intent);
        OperationReportUtils.getInstance().getKitLifeCycleRecord().setAppPkgName(context.getPackageName());
        OperationReportUtils.getInstance().getKitLifeCycleRecord()
                .setAppPkgVersion(
                        IAssistantConfig.getInstance().getPkgVersion(context,context.getPackageName()));
        // A deviceName extra is applied with "phone" as the fallback value; without the extra the
        // device name is not touched.
        if (intent.hasExtra("deviceName")) {
            String deviceName = SecureIntentUtil.getSecureIntentString(intent, "deviceName", "phone");
            KitLog.info(TAG,"deviceName :" +deviceName);
            DeviceUtil.setDeviceName(deviceName);
        }

        // Repeat create: the privacy-agreement extra, if present, is still written to the session
        // state, then the listener gets error 1; no latch is taken on this path.
        if (isSdkCreated) {
            KitLog.warn(TAG, "ignore create::isClientCreated true");
            if (intent.hasExtra(Constants.UserData.PRIVACY_AGREEMENT)) {
                boolean result = SecureIntentUtil.getSecureIntentBoolean(
                        intent, Constants.UserData.PRIVACY_AGREEMENT, false);
                ModuleInstanceFactory.State.platformState()
                        .getSessionState().setPrivacyAgreement(result);
            }
            listener.onError(1, "Sdk created already");
            return;
        }
        // 添加计数器
        addCountDown();

        try {
            // 通过反射创建SDK实现类
            Class<?> clz = Class.forName(SDK_CLASSNAME);
            // Class.newInstance throws InstantiationException or IllegalAccessException when the
            // constructor is missing or not accessible; those and ClassNotFoundException lead to
            // handleError.
            Object instance = clz.newInstance();
            if (instance instanceof BaseSdk) {
                ((BaseSdk) instance).initSdk(context, intent, listener, sdkConfig);
                // The start time is stamped after initSdk returns; an instance that is not a
                // BaseSdk is only logged.
                OperationReportUtils.getInstance().getKitLifeCycleRecord().setStartTime(System.currentTimeMillis());
            } else {
                KitLog.error(TAG, "object not VoiceKitSdk");
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            KitLog.error(TAG, "create sdk exception" + e.getMessage());
            handleError(listener);
        }
    }

    /**
     * 创建语音助手sdk,异步初始化
     *
     * @param context  外部的上下文
     * @param intent   内部包含业务相关的authAk,authSk,key
     * @param listener 创建结果监听器
     */
    public static void create(Context context, Intent intent, VoiceKitSdkListener listener) {
        create(context, intent, listener,null);
    }

    /**
     * Failure path: notifies the listener with code 0, frees the latch so a waiting create is not
     * held for the full 650 ms, then records error "0" and the end time and sends the life-cycle
     * report.
     */
    private static void handleError(VoiceKitSdkListener listener) {
        listener.onError(0, "create sdk failed::catch exception");
        releaseCountDown();
        OperationReportUtils.getInstance().getKitLifeCycleRecord().setError(String.valueOf(0));
        OperationReportUtils.getInstance().getKitLifeCycleRecord().setEndTime(System.currentTimeMillis());
        OperationReportUtils.getInstance().reportKitLifeCycleRecord();
    }

    /**
     * A null listener fails without a callback, since nobody can be told; otherwise a null
     * context, a null intent, or an empty authAk or authSk each give error 3. Example: an intent
     * with authAk "a" and no authSk fails on the ak/sk check.
     */
    private static boolean isParamsValid(Context context, Intent intent, VoiceKitSdkListener listener) {
        if (listener == null) {
            KitLog.error(TAG, "VoiceKitSdk listener is null");
            return false;
        }

        if (context == null) {
            KitLog.error(TAG, "context is null");
            listener.onError(3, "param is invalid::context is null");
            return false;
        }

        if (intent == null || TextUtils.isEmpty(SecureIntentUtil.getSecureIntentString(intent,"authAk"))
                || TextUtils.isEmpty(SecureIntentUtil.getSecureIntentString(intent,"authSk"))) {
            KitLog.error(TAG, "ignore create::empty ak sk");
            listener.onError(3, "empty ak sk");
            return false;
        }
        return true;
    }

    /**
     * Builds one debug line; the cert and session id are mentioned only when empty, while the
     * callback flag, country code and vtId are written out as read.
     */
    private static void logCreateInterfaceParams(Intent intent) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(SecureIntentUtil.getSecureIntentString(intent,"authCert"))) {
            builder.append("cert is empty, ");
        }

        if (TextUtils.isEmpty(SecureIntentUtil.getSecureIntentString(intent,"sessionId"))) {
            builder.append("session id is empty, ");
        }
        builder.append("disCallback is ")
                .append(SecureIntentUtil.getSecureIntentBoolean(intent,"isNeedDisCallback",false)).append(", ");
        builder.append("countryCode is ")
                .append(SecureIntentUtil.getSecureIntentString(intent,"IssueCountry.countryCode")).append(", ");
        builder.append("vtId is ").append(SecureIntentUtil.getSecureIntentString(intent,"vtId"));
        KitLog.debug(TAG, builder.toString());
    }

    /**
     * Two phases: under LOCK, install a new count-1 latch if none exists, else capture the current
     * one, then wait outside the lock. Example: create A installs a latch at 0 ms and create B
     * arrives at 100 ms and waits; if A releases at 300 ms, B wakes and installs its own, and if A
     * never releases, B wakes at 750 ms.
     */
    private static void addCountDown() {
        Optional<CountDownLatch> optionalLatch = Optional.empty();
        synchronized (LOCK) {
            if (latch == null) {
                latch = new CountDownLatch(1);
            } else {
                KitLog.info(TAG, "wait lock");
                optionalLatch = Optional.ofNullable(latch);
            }
        }
        // The lambda parameter shadows the field, so the wait is on the captured latch even if the
        // field is cleared meanwhile.
        optionalLatch.ifPresent(latch -> {
            try {
                latch.await(COUNT_DOWN_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                KitLog.error(TAG, "interruptException");
            }
        });
        // Checked again because the latch may still be set after a timeout; in that case this
        // create proceeds without a latch of its own.
        synchronized (LOCK) {
            if (latch == null) {
                latch = new CountDownLatch(1);
            }
        }
    }

    /**
     * Swaps the field to null under LOCK and counts down outside it; with no latch set the call
     * does nothing, so extra calls have no effect.
     */
    public static void releaseCountDown() {
        Optional<CountDownLatch> optional;
        synchronized (LOCK) {
            optional = Optional.ofNullable(latch);
            latch = null;
        }
        optional.ifPresent(latch -> latch.countDown());
    }

    /**
     * 获取语音助手的版本信息
     *
     * @param tag 关键字
     * @return 版本信息
     */
    public abstract String getVersionInfo(String tag);

    /**
     * 释放语音助手的所有资源
     */
    public abstract void release();

    /**
     * 更新会话信息
     *
     * @param sdkIntent 会话参数
     */
    public abstract void renewSession(Intent sdkIntent);

    /**
     * 释放TTS引擎
     *
     * @param sdkIntent 本次会话的参数
     */
    public abstract void releaseTtsEngine(Intent sdkIntent);

    /**
     * 释放Asr引擎
     */
    public abstract void releaseRecognizeEngine();

    /**
     * 停止业务接口,比如收音、上云、tts播放等
     *
     * @param sdkIntent 停止业务的参数
     */
    public abstract void stopBusiness(Intent sdkIntent);

}
