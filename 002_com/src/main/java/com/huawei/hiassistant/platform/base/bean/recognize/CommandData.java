package com.huawei.hiassistant.platform.base.bean.recognize;

/**
 * A command handed to another device to run: the kind of device it goes to and whether that
 * device is near or far. It is sent as JSON.
 */
public class CommandData {
    private String devType;

    private String distanceType;

    public String getDevType() {
        return devType;
    }

    public String getDistanceType() {
        return distanceType;
    }
}
