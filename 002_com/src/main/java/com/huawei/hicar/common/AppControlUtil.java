/*
 * Static helpers for closing apps by package, choosing the context that matches the current mode,
 * and checking whether the driving mode allows an app. closeApp either records a voice-close
 * launch mode with the animation manager when it is ready, or falls through to killApp. killApp
 * asks for the package's removal by a permission-guarded broadcast.
 */
package com.huawei.hicar.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;

import app.cardata.CarDataChannelManager;
import app.status.ThirdPartyAppStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import draleria.voice.bridge.SplitScreenRouter;
import mode.ModeSwitchContext;
import app.exception.CarChannelNotFoundException;

/**
 * <p>应用相关工具</p>
 *
 */
public class AppControlUtil {
    private static final String TAG = "AppControlUtil ";

    /**
     * 关闭应用
     *
     * @param pkgName 应用包名
     */
    public static void closeApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "packageName null");
            return;
        }

        // When the animation manager is ready, the package is only recorded with
        // LaunchMode.VOICE_CLOSE_APP here and killApp is not called.
        if (AnimManager.getInstance().isAnimReady()) {
            AnimManager.getInstance().recordLaunchMode(LaunchMode.VOICE_CLOSE_APP, pkgName);
        } else {
            killApp(pkgName);
        }
    }

    /**
     * 当前上下文 根据模式返回上下文
     *
     * @return 当前可显示的上下文
     */
    public static Context getCurrentContext() {
        // PHONE_ALONE always uses the application context. Other modes prefer the car display
        // context and fall back to the application context when it is absent.
        ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        DraleRiaLog.info(TAG, "current mode name is " + currentMode);
        if (currentMode == ModeName.PHONE_ALONE) {
            return AppContext.getAppContext();
        }
        return CarDisplayUtils.getCarDisplayContext().orElseGet(AppContext::getAppContext);
    }

    public static boolean isAppAllowed(BaseAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        try {
            IDrivingModeMgr mgr = CarDataChannelManager.getInstance().getDrivingModeMgr();
            // An app is blocked only when all three hold: park-only is set, the driving mode reads
            // 0, and the app type is 6. A null app is refused, and a missing car data channel
            // allows the app.
            return !(mgr.isOnlyParkAllow() && mgr.getDrivingMode() == 0
                    && appInfo.getType() == 6);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "registerCallback failed.");
            return true;
        }
    }

    public static void killApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "packageName null");
            return;
        }
        DraleRiaLog.info(TAG, "killApp:" + pkgName);

        // A result of -1 leaves the taskid extra out of the broadcast below.
        int taskId = CommonUtil.getTaskIdByPkg(pkgName);
        // While DraleRia show is running, this package is never removed. Apps are only hidden, and
        // even that is skipped when the animation is ready.
        if ("com.tencent.mm".equals(pkgName) && ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            if (!AnimManager.getInstance().isAnimReady()) {
                ThirdPartyAppStatusManager.getInstance().hideAllApps();
            }
            return;
        }

        Intent intent = new Intent("huawei.intent.action.hsm_remove_pkg");

        intent.putExtra("pkg_name", pkgName);

        intent.putExtra("userid", UserHandleEx.myUserId());

        if (taskId != -1) {
            intent.putExtra("taskid", taskId);
        }
        // The split-screen router is told about the voice close before the removal broadcast is
        // sent. Only receivers holding the permission named in sendBroadcast get the intent.
        SplitScreenRouter.notifyVoiceCloseApp(pkgName);
        AppContext.getAppContext().sendBroadcast(intent, "com.huawei.systemmanager.permission.ACCESS_INTERFACE");

        // 华为音乐在较新系统上需额外结束
        if (TextUtils.equals(pkgName, CommonUtil.getMusicPkgName())
            && BuildEx.VERSION.EMUI_SDK_INT >= 15) {
            CommonUtil.killApp(pkgName);
        }
    }
}
