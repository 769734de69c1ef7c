/*
 * Wraps another layout description and rescales all its sizes so the item area fits a given width
 * or height while keeping the base aspect ratio. The constructor stores the target size on one
 * axis; init() first initialises the base, then derives the scale ratio and the other axis, then a
 * separate font scale. Most size getters multiply the base value by that ratio and round, while
 * row, column and dock position pass straight through. Because every scaled value depends on
 * fields set in init(), init() must run before any getter.
 */
package appsettings;

import app.display.DisplayInfo;

import androidx.annotation.NonNull;

import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.layout.CarLayoutBaseAttr;

/**
 * 缩放卡片信息，根据图片的宽度或者高度来进行整张图片的等比例缩放、字体的等比例放大与缩小，且宽度与高度边缩放边进行
 *
 */
public class ScaledLayoutAttr implements CarAppLayoutAttr {
    // 按宽度缩放的方式
    private static final int DISPLAY_MODE_WIDTH = 0;

    // 根据宽度缩放或根据高度缩放
    private int layoutMode;

    // 缩放后的宽度和高度
    private int itemsWidth;
    /**
     * Only one of itemsWidth and itemsHeight is set by the constructor; init() fills in the other.
     * Before init() the ratio is 0, so each scaled getter returns 0.
     */
    private int itemsHeight;

    // 设计图中图标的密度分辨率
    private float designDensity;

    // 缩放的比例
    private float scaleRatio;

    // 字体的缩放比例
    private float fontScale;

    // 被缩放的布局
    private CarAppLayoutAttr baseAttr;

    /**
     * 构造函数
     *
     * @param dimen 缩放的宽度或高度值
     * @param layoutMode 缩放的方式，宽度或高度缩放
     * @param designDensity 设计图中图标的密度分辨率
     * @param baseAttr 被缩放卡片的基础信息
     */
    public ScaledLayoutAttr(int dimen, int layoutMode, float designDensity, @NonNull CarAppLayoutAttr baseAttr) {
        this.baseAttr = baseAttr;
        this.layoutMode = layoutMode;
        // Mode 0 means the given size is a width; any other value is read as a height.
        if (layoutMode == DISPLAY_MODE_WIDTH) {
            itemsWidth = dimen;
        } else {
            itemsHeight = dimen;
        }
        this.designDensity = designDensity;
    }

    @Override
    public void init() {
        // 初始化基础layoutAttr
        baseAttr.init();

        // 依据宽度
        if (layoutMode == DISPLAY_MODE_WIDTH) {
            // Example: target width 800 over a base area width of 1000 gives a ratio of 0.8. With
            // a base height of 500 and no left dock, the height becomes (int)(0.8 * 500 + 0.5) =
            // 400.
            scaleRatio = (float) itemsWidth / baseAttr.getItemsAreaWidth();
            // 当dock位于左侧时，高度需加上状态栏高度
            if (baseAttr.getDockPosition() == CarLayoutBaseAttr.DockPosition.LEFT) {
                // With the dock on the left, the base status bar height is counted in the height.
                // For a 500 area and a 50 bar, 0.8 * 550 + 0.5 = 440.5, which truncates to 440.
                itemsHeight = (int) (scaleRatio * (baseAttr.getItemsAreaHeight() + baseAttr.getStatusBarHeight()) + 0.5f);
            } else {
                itemsHeight = (int) (scaleRatio * baseAttr.getItemsAreaHeight() + 0.5f);
            }
        } else {
            // 依据高度
            // 当dock位于左侧时，高度需加上状态栏高度
            if (baseAttr.getDockPosition() == CarLayoutBaseAttr.DockPosition.LEFT) {
                // In height mode the ratio is the target height over the same area height used in
                // width mode, including the status bar when the dock is on the left, so the two
                // modes stay consistent.
                scaleRatio = (float) itemsHeight / (baseAttr.getItemsAreaHeight() + baseAttr.getStatusBarHeight());
            } else {
                scaleRatio = (float) itemsHeight / baseAttr.getItemsAreaHeight();
            }
            // Adding 0.5 before the int cast rounds half up for non-negative values. This pattern
            // is used throughout.
            itemsWidth = (int) (scaleRatio * baseAttr.getItemsAreaWidth() + 0.5f);
        }

        // 设置字体缩放比例，用内部图标缩放的比例值除以dpi值
        fontScale = scaleRatio * getCarAttr().getScale() / designDensity;
    }

    @Override
    public int getRowNum() {
        return baseAttr.getRowNum();
    }

    @Override
    public int getColumnNum() {
        return baseAttr.getColumnNum();
    }

    @Override
    public int getTopGap() {
        return (int) (scaleRatio * baseAttr.getTopGap() + 0.5f);
    }

    @Override
    public int getBottomGap() {
        return (int) (scaleRatio * baseAttr.getBottomGap() + 0.5f);
    }

    @Override
    public int getItemWidth() {
        return (int) (scaleRatio * baseAttr.getItemWidth() + 0.5f);
    }

    @Override
    public int getEndMargin() {
        return (int) (scaleRatio * baseAttr.getEndMargin() + 0.5f);
    }

    @Override
    public int getStartMargin() {
        return (int) (scaleRatio * baseAttr.getStartMargin() + 0.5f);
    }

    @Override
    public int getTopMargin() {
        // The top margin is always 0, whatever the base value.
        return 0;
    }

    @Override
    public int getRowGap() {
        return (int) (scaleRatio * baseAttr.getRowGap() + 0.5f);
    }

    @Override
    public int getGutterSize() {
        return (int) (scaleRatio * baseAttr.getGutterSize() + 0.5f);
    }

    @Override
    public int getItemHeight() {
        return (int) (scaleRatio * baseAttr.getItemHeight() + 0.5f);
    }

    @Override
    public int getIconSize() {
        return (int) (scaleRatio * baseAttr.getIconSize() + 0.5f);
    }

    @Override
    public int getStatusBarHeight() {
        return (int) (scaleRatio * baseAttr.getStatusBarHeight() + 0.5f);
    }

    @Override
    public int getDockSize() {
        return (int) (scaleRatio * baseAttr.getDockSize() + 0.5f);
    }

    @Override
    public CarLayoutBaseAttr.DockPosition getDockPosition() {
        return baseAttr.getDockPosition();
    }

    @Override
    public int getItemsAreaWidth() {
        return itemsWidth;
    }

    @Override
    public int getItemsAreaHeight() {
        return itemsHeight;
    }

    @Override
    public int getAppNameTextSize() {
        // The text size uses fontScale, not scaleRatio, so it also follows the display scale and
        // the design density.
        return (int) (fontScale * baseAttr.getAppNameTextSize() + 0.5f);
    }

    @Override
    public int getAppNameTextMarginTop() {
        return (int) (scaleRatio * baseAttr.getAppNameTextMarginTop() + 0.5f);
    }

    @Override
    public DisplayInfo getCarAttr() {
        return baseAttr.getCarAttr();
    }
}
