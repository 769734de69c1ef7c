package com.huawei.draleria.systemui.floatmenu;

/**
 * 悬浮窗接口
 *
 */
public interface IFloatWindow {
    /**
     * 打开悬浮窗
     */
    void openFloatWindow();

    /**
     * 关闭悬浮窗
     */
    void closeFloatWindow();

    /**
     * 接触屏幕事件
     *
     * @return boolean 是否为悬浮窗接触屏幕
     */
    boolean onTouchScreen();

    /**
     * 是否正处在显示状态
     *
     * @return boolean 悬浮窗是否正处在显示状态
     */
    boolean isShowing();

    /**
     * Destroys the floating window; each implementation decides what it releases.
     */
    void destroy();
}
