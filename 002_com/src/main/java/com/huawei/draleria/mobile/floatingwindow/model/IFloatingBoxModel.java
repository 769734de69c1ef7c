package com.huawei.draleria.mobile.floatingwindow.model;

import android.graphics.Point;

import java.util.Optional;

/**
 * 悬浮球位置模型，保存悬浮球位置参数（支持读写）
 *
 */
public interface IFloatingBoxModel {

    /**
     * 保存当前悬浮球位置和屏幕分辨率
     *
     * @param locationPoint   悬浮球位置
     * @param screenSizePoint 屏幕分辨率
     */
    void saveLocationAndResolutionPoint(Point locationPoint, Point screenSizePoint);

    /**
     * 获取悬浮球位置
     *
     * @return 悬浮球的位置
     */
    Optional<Point> getLocationPoint();

    /**
     * 获取保存的悬浮球需要适配的屏幕分辨率
     *
     * @return 屏幕分辨率
     */
    Optional<Point> getScreenResolutionPoint();
}
