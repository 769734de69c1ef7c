/*
 * Keeps a lazily created shared instance that holds two module id strings and a millisecond
 * timestamp, set and read through plain accessors.
 */
package com.huawei.draleria.base;

import app.util3.DraleRiaLog;

public class CarSessionManager {
    private static CarSessionManager instance;
    private String deviceModuleId;
    private String moduleId;
    private long timestamp;

    /**
     * Both ids start as empty strings, not null, so the getters return "" before any set.
     */
    private CarSessionManager() {
        this.deviceModuleId = "";
        this.moduleId = "";
    }

    /**
     * Creates the instance on the first call; after destroyInstance, the next call builds a fresh
     * one with empty ids and a zero timestamp.
     */
    public static synchronized CarSessionManager getInstance() {
        CarSessionManager carSessionManager;
        synchronized (CarSessionManager.class) {
            if (instance == null) {
                instance = new CarSessionManager();
            }
            carSessionManager = instance;
        }
        return carSessionManager;
    }

    public static synchronized void destroyInstance() {
        synchronized (CarSessionManager.class) {
            instance = null;
        }
    }

    /**
     * Clears only the device module id back to empty; moduleId and timestamp keep their values.
     */
    public void releaseDeviceModuleId() {
        DraleRiaLog.info("CarSessionManager", "release DeviceModuleId");
        this.deviceModuleId = "";
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public String getDeviceModuleId() {
        return this.deviceModuleId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The timestamp reads 0 until this is first called.
     */
    public void updateTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setDeviceModuleId(String deviceModuleId) {
        this.deviceModuleId = deviceModuleId;
    }
}
