package com.huawei.draleria.systemui.floatmenu;

/**
 * 悬浮菜单action回调
 *
 */
public interface IFloatMenuInterface {
    /**
     * Button states: 0 normal, 1 DPI panel open. Menu types 0 to 3 choose which groups FloatMenu
     * shows.
     */
    int FLOAT_BUTTON_STATE_NORMAL = 0;
    int FLOAT_BUTTON_STATE_DPI = 1;
    int FLOAT_MENU_BACK = 0;
    int FLOAT_MENU_BACK_DPI = 1;
    int FLOAT_MENU_BACK_HOME = 2;
    int FLOAT_MENU_BACK_HOME_DPI = 3;

    /**
     * 悬浮菜单回退
     */
    void onClickBack();

    /**
     * 点击主页按钮
     */
    void onClickHome();

    /**
     * 点击修改dpi
     */
    void onClickDpi();

    /**
     * 移动悬浮菜单
     *
     * @param distanceX distanceX
     * @param distanceY distanceY
     */
    void onMoveView(int distanceX, int distanceY);

    /**
     * 长按回退
     */
    void onLongBack();

    /**
     * 确认修改dpi
     *
     * @param dpi dpi
     */
    void onUpdateDpi(float dpi);

    /**
     * getMenuType
     *
     * @return int
     */
    int getMenuType();
}
