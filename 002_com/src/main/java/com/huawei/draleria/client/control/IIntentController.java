package com.huawei.draleria.client.control;

/**
 * 自定义IntentController
 */
public interface IIntentController {
    /**
     * 启动第三方app
     */
    void startThirdApp();

    /**
     * 启动设备AI
     *
     * @param packageName 包名
     */
    void startDeviceAi(String packageName);
}
