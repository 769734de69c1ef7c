package com.huawei.hicar.mdmp.cardata.carcontrol.interfaces;

import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

/**
 * 静态语音控车指令管理类
 */
public interface IVehicleCommandMgr extends ICarDataChannel {

    /**
     * 将彩云或手机语音命令发送至车机
     *
     * @param cmd        多媒体数据
     * @param fromDevice 来自现有设备标志
     * @param appCmd     appCmd
     */
    void sendCommandToCar(byte[] cmd, String fromDevice, String appCmd);

    /**
     * 发送车控指令到车机回调
     *
     * @param cmd 指令内容
     * @param fromDevice 带来自哪个设备的标志
     * @param appCmd 车控指令类型
     * @param callback 回调，不为空时带此参数的发送处理，只对彩云COS发送，端侧直接回调引擎无效
     */
    default void sendCommandToCar(byte[] cmd, String fromDevice, String appCmd,
            VoiceControlCallback callback) {
    }

    /**
     * 只发送带回调的车控指令API接口，指令发送到端侧
     *
     * @param cmd 指令内容
     * @param fromDevice 带来自哪个设备的标志
     * @param appCmd 车控指令类型
     * @param callback 回调
     */
    default void sendCommandToCarOnDevice(byte[] cmd, String fromDevice, String appCmd,
            VoiceControlCallback callback) {
    }

    /**
     * 设备资源释放
     */
    void releaseResources();

    /**
     * 处理车控语音命令
     *
     * @param info 车控信息 {@link VehicleControlBean}
     * @param listener 车控指令回调
     */
    void handleVehicleControlEvent(VehicleControlBean info, CarControlDirectiveListener listener);

    /**
     * 车辆能力查询
     */
    void queryVehicleCapacity();
}
