/*
 * Stand-in for the smart-home kit's device event listener (com.huawei.ailife.service.kit.callback.DeviceListener).
 */
package com.huawei.ailife.service.kit.callback;

import com.huawei.ailife.service.kit.model.HiLinkDevice;

import java.util.List;

/**
 * The listeners of device events, made with its builder.
 */
public final class DeviceListener {
    private DeviceAddListener addListener;

    private DeviceDeleteListener deleteListener;

    private DeviceListener(Builder builder) {
        this.addListener = builder.addListener;
        this.deleteListener = builder.deleteListener;
    }

    /**
     * Hand devices that were added to the add listener.
     *
     * @param devices the devices
     */
    public void notifyDevicesAdded(List<HiLinkDevice> devices) {
        if (addListener == null || devices == null) {
            return;
        }
        for (HiLinkDevice device : devices) {
            addListener.onDeviceAdd(device);
        }
        addListener.onDeviceAdd(devices);
    }

    /**
     * Hand a removed device to the delete listener.
     *
     * @param deviceId the device
     */
    public void notifyDeviceDeleted(String deviceId) {
        if (deleteListener != null) {
            deleteListener.onDeviceDelete(deviceId);
        }
    }

    /**
     * Drop both listeners; no event reaches them after this.
     */
    public void clear() {
        addListener = null;
        deleteListener = null;
    }

    /**
     * Makes a {@link DeviceListener}.
     */
    public static final class Builder {
        private DeviceAddListener addListener;

        private DeviceDeleteListener deleteListener;

        public Builder addDeviceAddListener(DeviceAddListener listener) {
            this.addListener = listener;
            return this;
        }

        public Builder addDeviceDeleteListener(DeviceDeleteListener listener) {
            this.deleteListener = listener;
            return this;
        }

        public DeviceListener build() {
            return new DeviceListener(this);
        }
    }
}
