package com.huawei.draleria.externalapps.moreapp;

/**
 * 全屏应用回退：悬浮窗事件接口定义
 */
public interface IFloatBackOutInterface {
    /**
     * Mode values for FloatBackOutView.setMode. Only the normal mode lets the window be dragged.
     */
    int FLOAT_BUTTON_STATE_NORMAL = 0;

    /**
     * DPI mode shows the scale controls and blocks dragging.
     */
    int FLOAT_BUTTON_STATE_DPI = 1;

    /**
     * 点击事件
     */
    void onClickBack();

    /**
     * 长按事件
     */
    void onLongBack();

    /**
     * 点击应用DPI
     */
    void onClickDpi();

    /**
     * 更改DPI
     *
     * @param appDpi 更改后的应用DPI
     */
    void onUpdateDpi(float appDpi);

    /**
     * 移动悬浮窗
     *
     * @param dx 偏移量,x
     * @param dy 相对于上次坐标的偏移量,y
     */
    void onMoveView(int dx, int dy);
}
