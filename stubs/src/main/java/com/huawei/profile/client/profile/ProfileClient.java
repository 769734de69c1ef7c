/*
 * Stand-in for the maker's device-profile store, kept in memory for this process: devices, their
 * services and the characteristics of each service.
 */
package com.huawei.profile.client.profile;

import android.os.Bundle;

import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile store.
 */
public final class ProfileClient {
    private static final ProfileClient INSTANCE = new ProfileClient();

    private final Map<String, DeviceProfile> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, ServiceProfile>> services = new LinkedHashMap<>();
    private final Map<String, ServiceCharacteristicProfile> characteristics = new LinkedHashMap<>();

    private ProfileClient() {
    }

    static ProfileClient getInstance() {
        return INSTANCE;
    }

    public synchronized Boolean putDevice(DeviceProfile profile) {
        if (profile == null || profile.getId() == null) {
            return false;
        }
        devices.put(profile.getId(), profile);
        return true;
    }

    public synchronized Boolean deleteDevice(String deviceId) {
        services.remove(deviceId);
        characteristics.keySet().removeIf(key -> key.startsWith(deviceId + "/"));
        return devices.remove(deviceId) != null;
    }

    public synchronized Boolean putServiceOfDevice(String deviceId, ServiceProfile profile) {
        if (!devices.containsKey(deviceId) || profile == null || profile.getId() == null) {
            return false;
        }
        services.computeIfAbsent(deviceId, key -> new LinkedHashMap<>()).put(profile.getId(), profile);
        return true;
    }

    /**
     * Deletes services of a device.
     *
     * @param deviceId the device
     * @param serviceIds the services
     * @param isSync unused
     * @param extras unused
     * @return the ids that were deleted, under "deleted"
     */
    public synchronized Bundle deleteServiceOfDevice(String deviceId, List<String> serviceIds, boolean isSync,
        Bundle extras) {
        ArrayList<String> deleted = new ArrayList<>();
        Map<String, ServiceProfile> ofDevice = services.get(deviceId);
        if (ofDevice != null && serviceIds != null) {
            for (String serviceId : serviceIds) {
                if (ofDevice.remove(serviceId) != null) {
                    deleted.add(serviceId);
                    characteristics.remove(deviceId + "/" + serviceId);
                }
            }
        }
        Bundle result = new Bundle();
        result.putStringArrayList("deleted", deleted);
        return result;
    }

    public synchronized Boolean putServiceCharacteristic(String deviceId, String serviceId,
        ServiceCharacteristicProfile profile) {
        Map<String, ServiceProfile> ofDevice = services.get(deviceId);
        if (profile == null || ofDevice == null || !ofDevice.containsKey(serviceId)) {
            return false;
        }
        characteristics.put(deviceId + "/" + serviceId, profile);
        return true;
    }

    /**
     * Devices whose "devType" parameter is one of the given types.
     *
     * @param deviceTypes device types
     * @param isSync unused
     * @param domains unused: all devices are local
     * @param filter unused
     * @return the devices with their services
     */
    public synchronized List<DeviceProfileEx> getDevicesByTypeEx(List<String> deviceTypes, boolean isSync,
        List<String> domains, Bundle filter) {
        List<DeviceProfileEx> found = new ArrayList<>();
        for (DeviceProfile device : devices.values()) {
            Object type = device.getParams().get("devType");
            if (deviceTypes == null || deviceTypes.contains(type)) {
                found.add(withServices(device));
            }
        }
        return found;
    }

    /**
     * Devices with the given ids.
     *
     * @param deviceIds the ids
     * @param isSync unused
     * @param trustIds unused
     * @param filter unused
     * @return the devices found, with their services
     */
    public synchronized List<DeviceProfileEx> getDevicesByIdEx(List<String> deviceIds, boolean isSync,
        List<String> trustIds, Bundle filter) {
        List<DeviceProfileEx> found = new ArrayList<>();
        if (deviceIds != null) {
            for (String deviceId : deviceIds) {
                DeviceProfile device = devices.get(deviceId);
                if (device != null) {
                    found.add(withServices(device));
                }
            }
        }
        return found;
    }

    /**
     * The characteristics of one service of a device.
     *
     * @param deviceId the device
     * @param serviceId the service
     * @param isSync unused
     * @param trustIds unused
     * @param filter unused
     * @return the characteristics, or null
     */
    public synchronized ServiceCharacteristicProfile getServiceCharacteristics(String deviceId, String serviceId,
        boolean isSync, List<String> trustIds, Bundle filter) {
        return characteristics.get(deviceId + "/" + serviceId);
    }

    private DeviceProfileEx withServices(DeviceProfile device) {
        DeviceProfileEx copy = new DeviceProfileEx();
        copy.c(device.getId());
        copy.a(device.getParams());
        Map<String, ServiceProfile> ofDevice = services.get(device.getId());
        if (ofDevice != null) {
            for (ServiceProfile service : ofDevice.values()) {
                ServiceProfileEx serviceEx = new ServiceProfileEx();
                serviceEx.setDeviceId(device.getId());
                serviceEx.b(service.getId());
                serviceEx.c(service.getType());
                serviceEx.setCharacters(characteristics.get(device.getId() + "/" + service.getId()));
                copy.getServices().add(serviceEx);
            }
        }
        return copy;
    }
}
