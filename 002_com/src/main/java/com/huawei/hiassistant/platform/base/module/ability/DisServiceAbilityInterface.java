package com.huawei.hiassistant.platform.base.module.ability;

/**
 * The ability that sends commands to other devices.
 */
public interface DisServiceAbilityInterface extends AbilityInterface {
    void initDisServiceEngine();

    int sendDisCommand(int cmdTag, String dataJson, DisCallbackAdapter adapter);

    String getCachedDevicesList();

    String getDisDevicesList();

    int sendResponse(String clientName, int code, String result);
}
