/*
 * Keeps a car-connection view in step with ConnectionManager. onViewInit registers a connection
 * callback and runs a first refresh. Device add, remove and status events trigger further
 * refreshes, while name changes update only the shown name. onViewDestory unregisters the
 * callback. Each refresh runs on a TaskExecutor pool thread: it reads the current device, caches
 * it in connectedDevice and switches the view to connected or not connected.
 */
package app.bridera;

import androidx.annotation.NonNull;

import app.devices.DeviceInfoManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.control.bridera.BrideRaStatus;
import com.huawei.draleria.client.control.bridera.IBrideRaPresenter;
import com.huawei.draleria.client.view.bridera.IBrideRaView;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

public class BrideRaPresenter implements IBrideRaPresenter {

    /**
     * One instance is kept so that removeCallback in onViewDestory drops the same object that
     * addCallback registered.
     */
    private final ConnectionManager.Callback callback = new ConnectionCallback();

    private final IBrideRaView view;

    /**
     * Written by the refresh task on a pool thread and read from connection callbacks, hence
     * volatile. It holds the last device read even when that device was judged not connected.
     */
    private volatile DeviceInfo connectedDevice;

    public BrideRaPresenter(@NonNull IBrideRaView view) {
        this.view = view;
    }

    private synchronized void scheduleRefresh() {
        if(this.view == null) {
            DraleRiaLog.warn("BrideRaPresenter ", "brideRaView is null");
            return;
        }
        // The status check runs off the calling thread, so the view methods in updateConnectStatus
        // are called from a pool thread.
        TaskExecutor.getInstance().execute(this::updateConnectStatus);
    }

    private void updateConnectStatus() {
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        connectedDevice = device;
        // Connected needs all three: a current device, version 4, and a paired hashed id. Any
        // failing check shows NOT_CONNECTED and leaves the shown id and name untouched.
        if (device == null || device.getVersion() != 4 || !DeviceInfoManager.getInstance().isPaired(device.getHashedDeviceId())) {
            DraleRiaLog.info("BrideRaPresenter ", "switch to not_connected status");
            this.view.switchBrideRaStatus(BrideRaStatus.NOT_CONNECTED);
            return;
        }
        DraleRiaLog.info("BrideRaPresenter ", "switch to connected status");
        this.view.switchBrideRaStatus(BrideRaStatus.CONNECTED);
        this.view.setCarId(device.getHashedDeviceId());
        this.view.setCarName(device.getAddress());
    }

    @Override
    public void onViewInit() {
        ConnectionManager.getInstance().addCallback(this.callback);
        scheduleRefresh();
    }

    private class ConnectionCallback implements ConnectionManager.Callback {
        @Override
        public void onBrandIconReceive(DeviceInfo deviceInfo) {
        }

        @Override
        public void onDeviceAdd(DeviceInfo deviceInfo) {
            DraleRiaLog.info("BrideRaPresenter ","onDeviceAdd");
            if(deviceInfo == null) {
                return;
            }
            scheduleRefresh();
        }

        @Override
        public void onDeviceNameChanged(DeviceInfo changeDevice) {
            DraleRiaLog.info("BrideRaPresenter ","onDeviceNameChanged");
            if(changeDevice == null) {
                return;
            }
            // Copied to a local so the null check and the id comparison see the same device even
            // if a refresh replaces the field in between.
            DeviceInfo connectedDevice = BrideRaPresenter.this.connectedDevice;
            if(connectedDevice != null && connectedDevice.getHashedDeviceId().equals(changeDevice.getHashedDeviceId())) {
                view.setCarName(changeDevice.getAddress());
            }
        }

        @Override
        public void onDeviceRemove(DeviceInfo deviceInfo) {
            DraleRiaLog.info("BrideRaPresenter ","onDeviceRemove");
            // No null check here: a removal re-reads the current device rather than using the
            // argument.
            scheduleRefresh();
        }

        @Override
        public void onDeviceStatusChanged(DeviceInfo changeDevice) {
            DraleRiaLog.info("BrideRaPresenter ","onDeviceStatusChanged");
            if(changeDevice == null) {
                return;
            }
            scheduleRefresh();
        }
    }

    @Override
    public void onViewDestory() {
        ConnectionManager.getInstance().removeCallback(this.callback);
    }
}
