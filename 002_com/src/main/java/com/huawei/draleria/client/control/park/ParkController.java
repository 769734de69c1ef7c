package com.huawei.draleria.client.control.park;

import android.view.View;

/**
 * 移车拍照侧控制接口
 *
 */
public interface ParkController {
    /**
     * 开始拍照
     *
     * @param isTakingNotification 是否是拍照通知下拉
     */
    void onStartTakePhoto(boolean isTakingNotification);

    /**
     * 开始查看
     *
     * @param view 图片控件
     */
    void onStartViewPicture(View view);

    /**
     * 开始导航
     */
    void onStartNavigate();

    /**
     * 清除地址信息
     */
    void onClearLocationInfo();

    /**
     * 从高德获取地址
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    void startLocationAddressFromAmapAgain(String latitude, String longitude);
}
