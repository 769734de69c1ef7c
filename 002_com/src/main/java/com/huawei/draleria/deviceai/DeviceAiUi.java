/*
 * Gates device AI on three checks: the RECORD_AUDIO permission, engine support, and a plugin
 * download check that forces a cloud file check. Once they pass, start subscribes to on/off
 * events, then either opens the notice page on a first join or starts the engine, and finally
 * subscribes to mivenia state changes. mMiveniaState is written by onStateChanged and read by
 * onDeviceAiOn. destroy removes the card, stops the engine, drops both subscriptions and may
 * recheck plugin state.
 */
package com.huawei.draleria.deviceai;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.base.CarUi;
import com.huawei.draleria.base.listener.MiveniaCallback;
import com.huawei.draleria.base.listener.MiveniaState;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.deviceai.card.DeviceAiCardMgr;
import com.huawei.draleria.deviceai.plugin.DeviceAiPluginManager;
import com.huawei.draleria.deviceai.state.DeviceAiStateManager;

import app.util3.DraleRiaLog;

import app.fentavia.FentaViaHelper;

/**
 * Starts device AI only after its gates pass. After that, it keeps the engine in step with device
 * AI on/off events and mivenia state changes.
 */
public class DeviceAiUi extends CarUi implements DeviceAiStateListener, MiveniaCallback {
    /**
     * Route and type extra opened by start on a first join, sent with the DOWNLOAD type value.
     */
    public static final String NOTICE_FREE_WAKE_UP_ROUTE = "/settings/noticefreewakeup";
    public static final String NOTICE_FREE_WAKE_UP_WITH_TYPE_NAME = "type";
    public static final int NOTICE_FREE_WAKE_UP_WITH_TYPE_VALUE_DOWNLOAD = 0;
    public static final int NOTICE_FREE_WAKE_UP_WITH_TYPE_VALUE_MOBILE_NETWORK = 5;
    private static final String TAG = "DeviceAiUi ";
    /**
     * Starts as NORMAL, so onDeviceAiOn can start the engine before any mivenia callback has
     * arrived.
     */
    private MiveniaState mMiveniaState = MiveniaState.NORMAL;

    @Override
    public void start() {
        // The checks run in this order and each failure returns before anything is registered, so
        // a failed start leaves no listener or callback behind.
        if (!isGrantedAudioPermission()) {
            DraleRiaLog.warn(TAG, "not granted RECORD_AUDIO permission ");
            return;
        }
        if (!DeviceAiEngine.getInstance().isSupportAiEngine()) {
            DraleRiaLog.warn(TAG, "start is not support ai engine");
            return;
        }
        // Passes true to force a cloud file check and false for the second flag; a false result is
        // logged as the cloud plugin being missing.
        if (!DeviceAiPluginManager.getInstance().isSupportDeviceAiPluginDownload(true, false)) {
            DraleRiaLog.warn(TAG, "plugin in cloud is null");
            return;
        }
        DraleRiaLog.info(TAG, "start DeviceAiUi");
        // Registered before the first-join branch, so an on/off event raised while the notice page
        // is shown still reaches onDeviceAiOn or onDeviceAiOff.
        DeviceAiStateManager.getInstance().registerListener(this);
        if (DeviceAiStateManager.getInstance().isFirstJoinLorveDorOnCar()) {
            // The flag is cleared before routing, so the page opens only on the first detected
            // join; on this path the engine is not started here and waits for a later onDeviceAiOn
            // or a NORMAL state change.
            DeviceAiStateManager.getInstance().setLorveDorFirstJoinOnCar(false);
            FentaViaHelper.route(NOTICE_FREE_WAKE_UP_ROUTE)
                .f(NOTICE_FREE_WAKE_UP_WITH_TYPE_NAME, NOTICE_FREE_WAKE_UP_WITH_TYPE_VALUE_DOWNLOAD)
                .f("router_start_activity_flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .l();
        } else {
            DeviceAiEngine.getInstance().initAndStart();
        }
        // Subscribed last, after the engine may already be running, so a non-NORMAL state
        // delivered here stops it again.
        ExternalFeatureProxy.getInstance().registerMiveniaCallback(this);
    }

    @Override
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy DeviceAiUi");
        // Card removal and engine shutdown come before unsubscribing; the plugin check at the end
        // runs only when the engine reports on-device support.
        DeviceAiCardMgr.getInstance().removeCard();
        DeviceAiEngine.getInstance().stopAndDestroy();
        DeviceAiStateManager.getInstance().unregisterListener(this);
        ExternalFeatureProxy.getInstance().unregisterMiveniaCallbacks(this);
        if (DeviceAiEngine.getInstance().isSupportAiEngineOnDevice()) {
            DeviceAiPluginManager.getInstance().checkPluginState();
        }
    }

    @Override
    public void onDeviceAiOn() {
        // While mivenia state is not NORMAL, turning on is ignored. The engine starts again from
        // onStateChanged once the state returns to NORMAL.
        if (mMiveniaState != MiveniaState.NORMAL) {
            return;
        }
        DraleRiaLog.info(TAG, "onDeviceAiOn");
        DeviceAiEngine.getInstance().initAndStart();
    }

    @Override
    public void onDeviceAiOff() {
        DraleRiaLog.info(TAG, "onDeviceAiOff");
        // Stops regardless of mivenia state, unlike onDeviceAiOn.
        DeviceAiEngine.getInstance().stopAndDestroy();
    }

    @Override
    public void onStateChanged(MiveniaState state) {
        DraleRiaLog.info(TAG, "onStateChanged: " + state);
        // Saved before acting so a later onDeviceAiOn sees it. For example, a non-NORMAL state
        // stops the engine, an onDeviceAiOn during it returns early, and the next NORMAL state
        // starts the engine again.
        mMiveniaState = state;
        if (state != MiveniaState.NORMAL) {
            DeviceAiEngine.getInstance().stopAndDestroy();
        } else {
            DeviceAiEngine.getInstance().initAndStart();
        }
    }

    private static boolean isGrantedAudioPermission() {
        // Uses the application context from AppContext, so the check needs no activity.
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED;
    }
}
