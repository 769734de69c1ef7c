/*
 * Process-wide holder that measures the car display and derives the layout inputs from it. It
 * removes the dock and the status bar from the display size, computes a scale factor and a
 * suggested width, and builds the four layout calculators. refresh does all the measuring and
 * replaces all four calculators together. Each calculator getter calls refresh when its calculator
 * is null. If refresh still cannot build one, the getter returns a new default-width, scale-1
 * calculator that is not stored, so a later call retries refresh. getInstance and release are
 * synchronized; the instance methods are not.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import app.display6.CarDisplayUtils;
import app.statusbar.StatusBarUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.Optional;

/**
 * 屏幕宽度尺寸适配
 * 使用 CarDisplayUtils 工具类获取汽车显示信息
 */
public class ScreenCalculators {
    private static final int SUGGEST_WIDTH_DEFAULT = 1920;
    private static final int RATIO_WIDTH = 4;
    private static final int RATIO_HEIGHT = 3;

    private HomeLayoutCalculator homeCalculator;
    private ListLayoutCalculator listCalculator;
    private MediaPlayLayout detailCalculator;
    private PatternLayoutCalculator patternCalculator;
    /**
     * Horizontal shift for the content, set only by refresh. It is 0 until refresh runs and in
     * portrait.
     */
    private int offset = 0;
    private float scale = 1.0f;

    /**
     * Holds the default until refresh runs successfully.
     */
    private int suggestWidth = SUGGEST_WIDTH_DEFAULT;

    private static ScreenCalculators instance;

    private ScreenCalculators() {
    }

    /**
     * 计算缩放系数
     *
     * @param context 上下文
     * @param width  显示宽度
     * @param height  显示高度
     * @return 缩放系数
     */
    private float computeScale(Context context, int width, int height) {
        // Without both dimensions there is no ratio to compute, so the layout stays unscaled.
        if (width == 0 || height == 0) {
            return 1.0f;
        }
        Resources resource = context.getResources();
        int refWidth = resource.getDimensionPixelSize(R.dimen.screen_reference_width);
        int refHeight = resource.getDimensionPixelSize(R.dimen.screen_reference_height);
        // Displays narrower than 4:3 use the narrow reference height. Example: 1200x1000 has a
        // ratio of 1.2, which is below 1.33.
        if (((float) width) / height < ((float) RATIO_WIDTH) / RATIO_HEIGHT) {
            refHeight = resource.getDimensionPixelSize(R.dimen.screen_reference_height_narrow);
        }
        // The layout is never enlarged. When the display is smaller, the smaller of the two ratios
        // is used so both dimensions fit. Example: reference 1920x1080 and display 1440x1000 give
        // min(0.75, 0.926) = 0.75.
        if (width >= refWidth && height >= refHeight) {
            return 1.0f;
        }
        float widthRatio = ((float) width) / refWidth;
        float heightRatio = ((float) height) / refHeight;
        return widthRatio < heightRatio ? widthRatio : heightRatio;
    }

    /**
     * 计算建议宽度
     *
     * @param context 上下文
     * @param widthPx 当前的像素宽度
     * @param heightPx 当前的像素高度
     * @param dockWidth Dock 大小
     * @return suggest width
     */
    private int computeSuggestWidth(Context context, int widthPx, int heightPx, int dockWidth) {
        // 更新列宽和边距
        HwColumnSystem column = new HwColumnSystem(context, 0);
        // The column system is updated with the car display density, so the suggested width
        // follows that display rather than the default one.
        column.updateConfigation(context, widthPx, heightPx, CarDisplayUtils.getCarDisplayDensity());
        int suggestWidth = column.getSuggestWidth();
        // In landscape the suggestion is capped at the given width, which already excludes the dock.
        if (CarDisplayUtils.isLandscape()) {
            // widthPx has already had the dock removed by refresh, so the cap keeps the suggestion
            // inside the dock-free area.
            int noDockSize = widthPx;
            if (suggestWidth > noDockSize) {
                suggestWidth = noDockSize;
            }
        }
        return suggestWidth;
    }

    private void clearCalculators() {
        homeCalculator = null;
        listCalculator = null;
        detailCalculator = null;
        patternCalculator = null;
    }

    /**
     * 获取布局尺寸计算类实例
     *
     * @return single instance
     */
    public static synchronized ScreenCalculators getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // object.
        if (instance == null) {
            instance = new ScreenCalculators();
        }
        return instance;
    }

    /**
     * 释放布局尺寸计算类实例
     */
    public static synchronized void release() {
        // Dropping the calculators and the instance means the next getInstance starts unmeasured,
        // and its getters run refresh again.
        if (instance != null) {
            instance.clearCalculators();
        }
        instance = null;
    }

    /**
     * 获取首页尺寸计算类实例
     *
     * @return HomeLayoutCalculator
     */
    public HomeLayoutCalculator getHomeCalculator() {
        if (homeCalculator == null) {
            // This can still leave the field null when no car display context or display is
            // available.
            refresh();
        }
        if (homeCalculator == null) {
            // The fallback is built on every such call and not cached, so callers may receive
            // different objects.
            return new HomeLayoutCalculator(CarApplication.getAppContext(), SUGGEST_WIDTH_DEFAULT, 1.0f);
        }
        return homeCalculator;
    }

    /**
     * 获取列表的尺寸计算类实例
     *
     * @return ListLayoutCalculator
     */
    public ListLayoutCalculator getListCalculator() {
        if (listCalculator == null) {
            refresh();
        }
        if (listCalculator == null) {
            // The same uncached fallback pattern as the home calculator, using a fixed height of
            // 720.
            return new ListLayoutCalculator(CarApplication.getAppContext(), SUGGEST_WIDTH_DEFAULT,
                    720, 1.0f);
        }
        return listCalculator;
    }

    /**
     * 获取卡片尺寸计算类实例
     *
     * @return PatternLayoutCalculator
     */
    public PatternLayoutCalculator getPatternCalculator() {
        if (patternCalculator == null) {
            refresh();
        }
        if (patternCalculator == null) {
            return new PatternLayoutCalculator(CarApplication.getAppContext(), 1.0f);
        }
        return patternCalculator;
    }

    /**
     * 获取媒体播放尺寸计算类实例
     *
     * @return MediaPlayLayout
     */
    public MediaPlayLayout getDetailCalculator() {
        if (detailCalculator == null) {
            refresh();
        }
        if (detailCalculator == null) {
            return new MediaPlayLayout(CarApplication.getAppContext(), SUGGEST_WIDTH_DEFAULT,
                    720, 1.0f);
        }
        return detailCalculator;
    }

    /**
     * 获取缩放系数
     *
     * @return 缩放系数
     */
    public float getScale() {
        // Using the home calculator as the marker means scale is refreshed at most until the first
        // successful refresh. A failed refresh leaves the last value in place, initially 1.0.
        if (homeCalculator == null) {
            refresh();
        }
        return scale;
    }

    /**
     * 更新当前显示的信息
     * 使用 CarDisplayUtils 获取汽车显示信息
     */
    public void refresh() {
        // 使用 CarDisplayUtils 获取汽车显示 Context
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        // Returning here keeps the previous calculators, offset, scale and suggested width
        // unchanged.
        if (!contextOpt.isPresent()) {
            DraleRiaLog.warn(":MediaBasicCal ", "context is null");
            return;
        }

        Context context = contextOpt.get();

        // 使用 DockSizeManager 获取 Dock 大小
        int dynamicDockSize = DockSizeManager.getInstance().getEffectiveDockSize();

        // 使用 CarDisplayUtils 获取完整屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        Optional<Display> displayOpt = CarDisplayUtils.getCarDisplay();
        if (!displayOpt.isPresent()) {
            DraleRiaLog.warn(":MediaBasicCal ", "no car screen");
            return;
        }

        Display display = displayOpt.get();
        // The real metrics give the full display size, before the dock and status bar are
        // subtracted below.
        display.getRealMetrics(dm);
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        // In landscape the dock takes width, and the view is shifted left by half of it; a 200 px
        // dock gives an offset of -100. In portrait the dock takes height and there is no shift.
        if (CarDisplayUtils.isLandscape()) {
            // 横屏：内容区域应该只占 Dock 外的部分
            widthPx -= dynamicDockSize;
            offset = -dynamicDockSize / 2;
        } else {
            // 竖屏：内容区域应该只占 Dock 外的高度
            heightPx -= dynamicDockSize;
            offset = 0;
        }

        // 减去状态栏高度
        heightPx -= StatusBarUtils.getStatusBarHeight(context);

        // The suggested width and the scale are derived from the reduced size before any
        // calculator is built. Each calculator receives this same scale and the dock-free width.
        suggestWidth = computeSuggestWidth(context, widthPx, heightPx, dynamicDockSize);
        scale = computeScale(context, widthPx, heightPx);

        homeCalculator = new HomeLayoutCalculator(context, widthPx, scale);
        listCalculator = new ListLayoutCalculator(context, widthPx, heightPx, scale);
        detailCalculator = new MediaPlayLayout(context, widthPx, heightPx, scale);
        patternCalculator = new PatternLayoutCalculator(context, scale);
    }

    /**
     * 获取当前的视图偏移量
     *
     * @return offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * suggest width
     *
     * @return suggest width
     */
    public int getSuggestWidth() {
        return suggestWidth;
    }
}
