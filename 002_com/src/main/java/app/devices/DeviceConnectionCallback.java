/*
 * Implementation of ConnectionManager.Callback whose five device events (add, rename, status
 * change, brand icon, removal) all do nothing, so a subclass can override only the events it
 * needs.
 */
package app.devices;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

/**
 *  Default impl of  device connection callback
 */
public class DeviceConnectionCallback implements ConnectionManager.Callback {
    @Override
    public void onDeviceAdd(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceNameChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceStatusChanged(DeviceInfo deviceInfo) {

    }

    @Override
    public void onBrandIconReceive(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceRemove(DeviceInfo deviceInfo) {
    }

}
