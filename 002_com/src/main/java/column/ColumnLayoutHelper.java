/*
 * Computes layout widths from a column system sized to the car display, minus the dock's width in
 * landscape. A lazily created singleton measures once, in its constructor, and caches the
 * suggested width and a margin. reset drops the instance, so the next getInstance measures again
 * against the current display and dock values.
 */
package column;

import android.content.Context;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.Optional;

import app.display6.CarDisplayUtils;

/**
 * 栏宽计算
 *
 */
public class ColumnLayoutHelper {
    private static ColumnLayoutHelper bInstance;

    private HwColumnSystem columnSystem;

    private int margin;

    private int suggestWidth;

    private ColumnLayoutHelper() {
        init();
    }

    /**
     * 单例初始化
     *
     * @return ColumnLayoutHelper
     */
    public static synchronized ColumnLayoutHelper getInstance() {
        if (bInstance == null) {
            bInstance = new ColumnLayoutHelper();
        }
        return bInstance;
    }

    /**
     * Prefers the car display context over the application context, so the margin and column
     * system use that display's resources.
     */
    private void init() {
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        Context context = CarApplication.getAppContext();
        if (carDisplayContext.isPresent()) {
            context = carDisplayContext.get();
        }
        margin = context.getResources().getDimensionPixelSize(R.dimen.draleria_inner_margin_button);
        columnSystem = new HwColumnSystem(context, 3);
        int displayWidth = CarDisplayUtils.getRawWidth();
        // In landscape the dock takes its effective size off the available width; in portrait
        // nothing is subtracted.
        int leftBound = CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0;
        columnSystem.updateConfigation(context, displayWidth - leftBound, CarDisplayUtils.getRawHeight(),
                CarDisplayUtils.getCarDisplayDensity());
        suggestWidth = columnSystem.getSuggestWidth();
    }

    /**
     * 重置单例
     */
    public static synchronized void reset() {
        bInstance = null;
    }

    /**
     * 获取建议宽度的一半加上边距
     *
     * @return 建议宽度的一半加上边距
     */
    public int getColumnWidth() {
        // Integer division truncates: with suggestWidth 601 and margin 24, this returns 300 + 24 =
        // 324.
        return suggestWidth / 2 + margin;
    }

    public int getSuggestWidth() {
        return suggestWidth;
    }
}
