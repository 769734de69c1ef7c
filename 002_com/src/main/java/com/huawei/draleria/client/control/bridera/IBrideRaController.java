package com.huawei.draleria.client.control.bridera;

import android.content.Context;

/**
 * 车连接卡片controller
 */
public interface IBrideRaController {
    /**
     * 断开当前车辆连接
     *
     * @param context 上下文
     */
    void disconnectCurrentCar(Context context);

    /**
     * 启动二维码扫码连接车辆
     *
     * @param context 上下文
     */
    void startQrScan(Context context);
}
