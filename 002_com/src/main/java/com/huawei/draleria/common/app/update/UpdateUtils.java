/*
 * Static wrapper around UpdateSdkAPI for app update checks. checkAppUpdate runs a foreground check
 * at once. checkUpdateInBackground runs a client OTA check on TaskExecutor, and only while
 * autoCheckEnabled is true and the user has some agreement on record. Each check gets a new
 * OnUpdateCallBack. That callback clears autoCheckEnabled after showing the dialog and calls
 * releaseCallBack for certain button states.
 */
package com.huawei.draleria.common.app.update;

import android.content.Context;

import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.updatesdk.UpdateSdkAPI;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

/**
 * Update组件OTA升级操作封装类
 */
public class UpdateUtils {
    /**
     * Starts true, and OnUpdateCallBack sets it false once a new version's dialog is shown. It is
     * volatile so the write is seen by whichever thread calls checkUpdateInBackground next.
     */
    private static volatile boolean autoCheckEnabled = true;

    /**
     * 检查系统新版本并在前台弹窗提示升级
     *
     * @param context 上下文
     * @param listener onCheckedResultListener
     */
    public static void checkAppUpdate(Context context, OnUpdateCallBack.OnCheckedResultListener listener) {
        // A null context is ignored silently. Unlike the background check, this one is not gated
        // by autoCheckEnabled or by the agreements.
        if (context == null) {
            return;
        }
        UpdateSdkAPI.checkAppUpdate(context, new OnUpdateCallBack(context, listener),
                false, false);
    }

    /**
     * 后台静默检查应用版本更新情况
     *
     * @param context 上下文
     * @param autoCheckUpdateMode 断网，下载策略
     * @param listener OnCheckedResultListener
     */
    public static void checkUpdateInBackground(Context context, int autoCheckUpdateMode,
            OnUpdateCallBack.OnCheckedResultListener listener) {
        if (context == null || !autoCheckEnabled) {
            DraleRiaLog.warn("UpdateUtils ", "Context is null or No need check for update");
            return;
        }
        // No check runs until StatementManager reports at least one agreement.
        if (!StatementManager.getInstance().hasAnyAgreement()) {
            DraleRiaLog.warn("UpdateUtils ", "Auto check for update,User has not granted the network permission!");
            return;
        }
        // The callback is built on the caller's thread, and only the SDK call itself runs on
        // TaskExecutor.
        OnUpdateCallBack updateCallBack = new OnUpdateCallBack(context, listener);
        TaskExecutor.getInstance()
                .execute(() -> checkClientOta(context, updateCallBack, autoCheckUpdateMode));
    }

    private static void checkClientOta(Context context, OnUpdateCallBack updateCallBack,
            int autoCheckUpdateMode) {
        UpdateSdkAPI.checkClientOTAUpdate(context, updateCallBack, false,
                autoCheckUpdateMode, false);
    }

    /**
     * 释放访问检查更新时的回调接口
     */
    public static void releaseCallBack() {
        UpdateSdkAPI.releaseCallBack();
    }

    /**
     * 设置是否开启自动检查.
     *
     * @param autoCheckEnabled true：打开自动检查  false：关闭自动检查
     */
    public static void setAutoCheckEnabled(boolean autoCheckEnabled) {
        UpdateUtils.autoCheckEnabled = autoCheckEnabled;
    }
}
