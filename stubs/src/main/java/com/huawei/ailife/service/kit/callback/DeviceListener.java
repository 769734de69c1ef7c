/*
 * Stand-in for the smart-home kit's device event listener (com.huawei.ailife.service.kit.callback.DeviceListener).
 */
package com.huawei.ailife.service.kit.callback;

import com.huawei.ailife.service.kit.model.HiLinkDevice;

import com.huawei.ailife.service.kit.model.ProfileDataChangeEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners of device events, made with its builder.
 */
public final class DeviceListener {
    /**
     * The event name under which profile data changes are subscribed.
     */
    public static final String PROFILE_DATA_CHANGE = "profileDataChange";

    private DeviceAddListener addListener;

    private DeviceDeleteListener deleteListener;

    private final Map<String, ProfileDataListener> profileDataListeners;

    private DeviceListener(Builder builder) {
        this.addListener = builder.addListener;
        this.deleteListener = builder.deleteListener;
        this.profileDataListeners = new LinkedHashMap<>(builder.profileDataListeners);
    }

    /**
     * The devices (profile ids) whose data this listener follows, each with the events it takes.
     *
     * @return device id to event names
     */
    public Map<String, List<String>> getDeviceMap() {
        Map<String, List<String>> deviceMap = new LinkedHashMap<>();
        for (String deviceId : profileDataListeners.keySet()) {
            List<String> events = new ArrayList<>();
            events.add(PROFILE_DATA_CHANGE);
            deviceMap.put(deviceId, events);
        }
        return deviceMap;
    }

    /**
     * Hand changed profile data of a device to the listener added for it.
     *
     * @param deviceId the device (profile id)
     * @param entity the changed data
     */
    public void notifyProfileDataChanged(String deviceId, ProfileDataChangeEntity entity) {
        ProfileDataListener listener = profileDataListeners.get(deviceId);
        if (listener != null) {
            listener.onProfileDataChange(entity);
        }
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
        profileDataListeners.clear();
    }

    /**
     * Makes a {@link DeviceListener}.
     */
    public static final class Builder {
        private DeviceAddListener addListener;

        private DeviceDeleteListener deleteListener;

        private final Map<String, ProfileDataListener> profileDataListeners = new LinkedHashMap<>();

        public Builder addProfileDataListener(String deviceId, ProfileDataListener listener) {
            profileDataListeners.put(deviceId, listener);
            return this;
        }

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
