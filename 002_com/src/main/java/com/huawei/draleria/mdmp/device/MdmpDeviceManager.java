package com.huawei.draleria.mdmp.device;

/**
 * Keeps what the phone's receivers learn about its own links while it serves a car, such as the time it last
 * joined a Wi-Fi network.
 */
public class MdmpDeviceManager {
    private static MdmpDeviceManager instance;

    private volatile long wifiConnectTime;

    private MdmpDeviceManager() {
    }

    /**
     * The instance is created on first use under the class lock.
     *
     * @return the manager
     */
    public static synchronized MdmpDeviceManager getInstance() {
        if (instance == null) {
            instance = new MdmpDeviceManager();
        }
        return instance;
    }

    /**
     * Records when the phone last started or finished joining a Wi-Fi network.
     *
     * @param time the time in milliseconds since the epoch
     */
    public void setWifiConnectTime(long time) {
        wifiConnectTime = time;
    }
}
