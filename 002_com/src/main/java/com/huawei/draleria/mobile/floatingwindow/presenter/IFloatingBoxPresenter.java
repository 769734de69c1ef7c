package com.huawei.draleria.mobile.floatingwindow.presenter;

import android.graphics.Point;

/**
 * UI层展示悬浮框
 *
 */
public interface IFloatingBoxPresenter {
    /**
     * 初始化
     */
    void onInit();

    /**
     * 屏幕缩放和分辨率修改后的事件通知
     *
     * @param windowSize 窗口大小
     * @param screenSize 屏幕大小
     */
    void onLocationAndResolutionChanged(Point windowSize, Point screenSize);

    /**
     * Home键点击消息
     */
    void onHomeBtnClicked();
}
