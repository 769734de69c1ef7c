/*
 * Stand-in for the maker's device-connection SDK (DMSDP): one service (display, audio, GPS, ...)
 * that a connected device offers.
 */
package com.huawei.dmsdpsdk2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A service of a connected device; it travels in bundles between the app's components.
 */
public class DMSDPDeviceService implements Parcelable {
    public static final Creator<DMSDPDeviceService> CREATOR = new Creator<DMSDPDeviceService>() {
        @Override
        public DMSDPDeviceService createFromParcel(Parcel in) {
            DMSDPDeviceService service = new DMSDPDeviceService(in.readString(), in.readString(), in.readInt());
            in.readMap(service.properties, DMSDPDeviceService.class.getClassLoader());
            return service;
        }

        @Override
        public DMSDPDeviceService[] newArray(int size) {
            return new DMSDPDeviceService[size];
        }
    };

    private final String deviceId;
    private final String serviceId;
    private final int serviceType;
    private final Map<Integer, Object> properties = new HashMap<>();

    /**
     * Creates a service.
     *
     * @param deviceId id of the device that offers it
     * @param serviceId service id
     * @param serviceType service type
     */
    public DMSDPDeviceService(String deviceId, String serviceId, int serviceType) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public Object getProperties(int key) {
        return properties.get(key);
    }

    public void addProperties(int key, Object value) {
        properties.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeInt(serviceType);
        dest.writeMap(properties);
    }
}
