/*
 * Reacts to an awareness fence trigger by finding a bonded Bluetooth device whose name matches the
 * fence state's "deviceName" extra, then starting a recommendation for that device. onFenceTrigger
 * validates the fence on the calling thread and looks up the device. The recommendation and the
 * BlueRecommendHagDeal are handed to the background handler, and stopSelf is then called. An
 * invalid fence returns before the lookup and without stopSelf.
 */
package com.huawei.draleria.mdmp.deviceaware;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.huawei.hiai.awareness.client.AbstractAwarenessEventListener;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.FenceState;
import com.huawei.draleria.client.bean.InvokerName;

import app.bluetooth.BlueRecommendHagDeal;
import app.remind.BluetoothInfoHelper;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import mobile.app.MobileAppUtils;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Bluetooth Aware Service
 */
public class BluetoothAwareService extends AbstractAwarenessEventListener {

    /**
     * Called only after isPresent() was checked, so get() does not throw; the device
     * recommendation starts before the BlueRecommendHagDeal.
     */
    private static void handleTargetDevice(Optional<BluetoothDevice> targetDevice) {
        BluetoothRecommendManager.getInstance().startDeviceRecommend(targetDevice.get());
        new BlueRecommendHagDeal().start();
    }

    @Override
    protected void onFenceTrigger(AwarenessFence fence) {
        DraleRiaLog.debug("BluetoothAwareService: ", "onFenceTrigger");
        MobileAppUtils.logAppVersion(InvokerName.CLASS_BLUETOOTHAWARESERVICE);
        if (fence == null) {
            DraleRiaLog.warn("BluetoothAwareService: ", "fence is null");
            return;
        }
        FenceState fenceState = fence.getState();
        // Only a current state of 1 proceeds; a null state or any other value returns early.
        if (fenceState == null || fenceState.getCurrentState() != 1) {
            DraleRiaLog.warn("BluetoothAwareService: ", "fence state is invalid");
            return;
        }
        // 获取fence state参数
        String curState = fenceState.getString("state");
        // 获取fence参数
        Bundle fenceBundle = fence.getArgs();
        String mDeviceName = BundleUtils2.getString(fenceState.getExtras(), "deviceName");
        DraleRiaLog.debug("BluetoothAwareService: ", "fence args: deviceName: " + CommonUtil.maskNumber(mDeviceName) + ", state: " + curState);
        DraleRiaLog.debug("BluetoothAwareService: ", "args " + fenceBundle.toString());
        Optional<BluetoothDevice> targetDevice = BluetoothInfoHelper.findBondedDeviceByName(mDeviceName);
        // With no bonded device of that name, the service stops without posting any work.
        if (!targetDevice.isPresent()) {
            DraleRiaLog.warn("BluetoothAwareService: ", "targetDevice is not Present");
            stopSelf();
            return;
        }
        // 在后台线程中处理目标设备
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> handleTargetDevice(targetDevice));
        // Runs right after posting and does not wait for the background task to finish.
        stopSelf();
    }
}
