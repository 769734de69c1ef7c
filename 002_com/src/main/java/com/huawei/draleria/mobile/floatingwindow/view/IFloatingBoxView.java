package com.huawei.draleria.mobile.floatingwindow.view;

import android.content.Context;
import android.graphics.Point;

/**
 * 悬浮框
 *
 */
public interface IFloatingBoxView {
    /**
     * 设置初始位置
     *
     * @param windowSize 窗口大小
     * @param screenSize 屏幕大小
     */
    void setInitialLocation(Point windowSize, Point screenSize);

    /**
     * 获取悬浮窗View的上下文对象
     *
     * @return Context的实例
     */
    Context getViewContext();

}
