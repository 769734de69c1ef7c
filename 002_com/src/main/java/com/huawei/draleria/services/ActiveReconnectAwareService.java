/*
 * Listens for awareness fence triggers and, when a Bluetooth device fence reports a connected
 * state, asks ActiveReconnectManager to reconnect the phone to the address stored with the fence.
 * onFenceTrigger filters the event step by step: the fence, its state, the user config, the
 * permissions and any current connection. It stops the service once the event gets past that gate,
 * whether or not a reconnect was started.
 */
package com.huawei.draleria.services;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.awareness.client.AbstractAwarenessEventListener;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.FenceState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.connect.ActiveReconnectManager;

import app.ui.permission.PermissionHelper;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import draleria.config.DraleRiaUserConfig;

/**
 * 感知围栏触发后主动重连车机的服务
 *
 */
public class ActiveReconnectAwareService extends AbstractAwarenessEventListener {
    @Override
    protected void onFenceTrigger(AwarenessFence awarenessFence) {
        if (awarenessFence == null) {
            DraleRiaLog.warn("ActiveReconnectAwareService ", "onFenceTrigger fence is null");
            return;
        }
        FenceState fenceState = awarenessFence.getState();
        if (fenceState == null) {
            return;
        }
        DraleRiaLog.info("ActiveReconnectAwareService ", "fence: " + awarenessFence.getIdentifier()
                + ", state: " + fenceState.getCurrentState());
        int currentState = fenceState.getCurrentState();
        // Only a current state of 1 goes on; every other value returns quietly, without reaching
        // stopSelf.
        if (currentState != 1) {
            return;
        }
        // The state string comes from the fence state, while the address and fence name come from
        // the fence's argument bundle.
        String state = fenceState.getString("state");
        Bundle args = awarenessFence.getArgs();
        String address = BundleUtils2.getString(args, "address");
        String fenceName = BundleUtils2.getString(args, "fence_name");
        DraleRiaLog.info("ActiveReconnectAwareService ", "fence args: mac: " + CommonUtil.maskNumber(address)
                + " ,name: " + fenceName + ", state: " + state);
        boolean allowDraleRia = !DraleRiaUserConfig.isPowerSaveRestricted() && DraleRiaUserConfig.WIRELESS_DRALERIA_MODE;
        // Both a connection in progress and an established phone connection count here, so a
        // reconnect is never started over an existing link.
        boolean isPhoneConnected = ConnectionManager.getInstance().isDeviceConnecting()
                || ConnectionManager.getInstance().isPhoneConnected();
        // If DraleRia is disallowed, permissions are missing, or a phone connection exists or is in
        // progress, this returns before stopSelf.
        if (!allowDraleRia || !PermissionHelper.checkPermissions() || isPhoneConnected) {
            DraleRiaLog.warn("ActiveReconnectAwareService ",
                    "not allow draleria reConnect or not allow draleria permission or auth success");
            return;
        }
        // Both strings must match exactly; an event for another fence or state that passed the
        // gate skips the reconnect but still reaches stopSelf.
        if (TextUtils.equals("connected", state) && TextUtils.equals("bluetooth_device_fence", fenceName)) {
            DraleRiaLog.info("ActiveReconnectAwareService ", "connectDraleRia");
            ActiveReconnectManager.getInstance().startPhoneReconnect(address);
        }
        stopSelf();
    }
}
