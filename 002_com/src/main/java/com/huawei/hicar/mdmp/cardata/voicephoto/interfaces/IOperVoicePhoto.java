package com.huawei.hicar.mdmp.cardata.voicephoto.interfaces;

import com.huawei.draleria.base.responsecallbck.ResponseCallback;

/**
 * 语音拍照操作类
 */
public interface IOperVoicePhoto {
    /**
     * 拍照
     *
     * @param callback 车机应答回调
     * @param cameraPosition 摄像头位置
     */
    void operSymeVia(ResponseCallback callback, int cameraPosition);

    /**
     * 查询车机拍照能力
     */
    void querySymeViaAbility();
}
