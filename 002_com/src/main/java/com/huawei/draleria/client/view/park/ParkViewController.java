package com.huawei.draleria.client.view.park;

import android.view.View;

import com.huawei.draleria.client.control.park.ParkController;

/**
 * 停车卡片View接口
 *
 */
public interface ParkViewController {
    /**
     * 容器绑定
     *
     * @param parent 停车卡片
     * @param parkController 停车卡片控制器
     */
    void onAttachToParent(View parent, ParkController parkController);

    /**
     * 容器回收
     *
     * @param parent 停车卡片
     * @param parkController 停车卡片控制器
     */
    void onDetachedFromParent(View parent, ParkController parkController);
}
