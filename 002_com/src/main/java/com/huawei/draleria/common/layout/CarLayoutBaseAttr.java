package com.huawei.draleria.common.layout;

import app.display.DisplayInfo;
import app.statusbar.StatusBarUtils;

import com.huawei.draleria.systemui.dock.DockSizeManager;

/**
 * HiCar布局基础属性
 */
public interface CarLayoutBaseAttr {
    /**
     * 高宽比为0.375(9:24)
     */
    float SCREEN_HEIGHT_WIDTH_RATIO_9_24 = 0.375f;

    /**
     * 横屏宽高比为0.6(9:15)
     */
    float SCREEN_HEIGHT_WIDTH_RATIO_9_15 = 0.6f;

    /**
     * 手机宽高比（3:4）
     */
    float SCREEN_HEIGHT_WIDTH_RATIO_3_4 = 0.75f;

    /**
     * Dock图标宽高
     */
    int DOCK_ICON_WIDTH = 44;

    /**
     * 误差修正参数PIXCEL_REVISE
     */
    float PIXCEL_REVISE = 0.5f;

    /**
     * Dock位置
     */
    enum DockPosition {
        /**
         * LEFT is used for wide screens, where the dock takes width; BOTTOM is used for tall
         * screens, where it takes height.
         */
        LEFT, BOTTOM
    }

    /**
     * 初始化布局属性
     */
    void init();

    /**
     * 获取投影分辨率属性列表
     *
     * @return 投影分辨率属性列表
     */
    DisplayInfo getCarAttr();

    /**
     * 获取Dock位置属性
     *
     * @return Dock位置属性
     */
    DockPosition getDockPosition();

    /**
     * 获取Dock占用尺寸
     *
     * @return Dock占用尺寸
     */
    int getDockSize();

    /**
     * 获取Item区域总宽度
     *
     * @return Item区域总宽度
     */
    int getItemsAreaWidth();

    /**
     * 获取Item区域总高度
     *
     * @return Item区域总高度
     */
    int getItemsAreaHeight();

    /**
     * 获取车载状态栏高度
     *
     * @return 车载状态栏高度
     */
    int getStatusBarHeight();

    /**
     * 获取列网格间隙
     *
     * @return 列网格间隙
     */
    int getGutterSize();

    /**
     * 根据投影分辨率获取Dock占用尺寸
     *
     * @param carWidth 投影分辨率宽度
     * @param carHeight 投影分辨率高度
     * @param screenDensity 车机屏幕像素密度比
     * @return Dock占用尺寸
     */
    static int getDockSizeByDensity(int carWidth, int carHeight, float screenDensity) {
        return DockSizeManager.getInstance().toDockPixels(carWidth, carHeight, screenDensity);
    }

    /**
     * 根据车机屏幕像素比获取车载状态栏高度
     *
     * @param carScreenDensity 车机屏幕像素比
     * @return 车载状态栏高度
     */
    static int getStatusBarHeightByDensity(float carScreenDensity){
        return StatusBarUtils.getStatusBarScaledValue(carScreenDensity);
    }

    /**
     * 根据车机分辨率获取Dock位置属性
     *
     * @param carWidth 车机分辨率宽度
     * @param carHeight 车机分辨率高度
     * @return Dock位置属性
     */
    static DockPosition getDockPositionByScreenSize(int carWidth, int carHeight) {
        // Zero height always gives LEFT. Without this, a 0x0 size would give 0/0 = NaN, and NaN <=
        // 0.75 is false, which would pick BOTTOM.
        if (carHeight == 0) {
            return DockPosition.LEFT;
        }
        // The float cast is required, since integer division gives 0 for every landscape screen.
        // For example, 1920x720 gives 0.375 and LEFT, 1024x768 gives 0.75 and still LEFT because
        // the bound is inclusive, and 1080x1920 gives about 1.78 and BOTTOM.
        float ratio = (float) carHeight / carWidth;
        return (ratio <= SCREEN_HEIGHT_WIDTH_RATIO_3_4) ? DockPosition.LEFT : DockPosition.BOTTOM;
    }
}
