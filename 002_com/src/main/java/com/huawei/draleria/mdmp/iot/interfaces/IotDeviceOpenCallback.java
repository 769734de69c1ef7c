package com.huawei.draleria.mdmp.iot.interfaces;

/**
 * 物联网设备调用接口
 */
public interface IotDeviceOpenCallback {
    /**
     * 发送物联网设备命令
     *
     * @param data     具体发送指令
     * @param callback 数据处理的回调方法
     */
    void sendCommand(IotServiceData data, IotDataCallback callback);

    /**
     * 重连
     */
    void reconnect();
}
