package com.huawei.hicar.mdmp.cardata.carcontrol.interfaces;

import com.huawei.draleria.base.entity.VehicleControlBean;

import org.json.JSONObject;

/**
 * 静态语音控车车辆状态控制接口， 接收引擎通路及发送指令的回调
 */
public interface VehicleStateControl {
    /**
     * 判断该车辆是否可可以进行车控
     *
     * @param fromDevice 车控指令来自哪个设备
     * @param controlInfo 车控状态判断是否可以车控
     * @return true 可以发送，false不可以发送
     */
    boolean isNeedSendCommandToCar(String fromDevice, VehicleControlBean controlInfo);

    /**
     * 如果该车辆可可以进行车控，通过此接口构造出发送到车机的车控指令串
     *
     * @param fromDevice 车控指令来自哪个设备
     * @param controlInfo 车控信息，用来构造指令
     * @return 返回发送的指令串，不可以进行车控时返回null
     */
    byte[] constructCommandStr(String fromDevice, VehicleControlBean controlInfo);

    /**
     * 处理车机回调的指令结果
     *
     * @param appCmd 车控指令类型
     * @param commandResult 指令执行结果
     */
    void handleResponseFromCar(String appCmd, String commandResult, JSONObject bundle);

    /**
     * 是否支持语音控车，子类需要根据是否有车控参数，返回true， 否则后续流程会出现问题。
     */
    boolean isSupportVoiceControl();
}
