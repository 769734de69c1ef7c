/*
 * Supplies dark-theme values to the base theme executor: a wallpaper chosen from the raw display
 * size, a dark navigation background, a light nav button color and white status bar icons.
 */
package app.theme3;

import android.graphics.Color;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.logic.excute.AbstractThemeExecutor;

import app.display6.CarDisplayUtils;

/**
 * 默认深色主题
 *
 */
public class DefaultDarkThemeExecutor extends AbstractThemeExecutor {
    @Override
    protected int getWallPaperResId() {
        int width = CarDisplayUtils.getRawWidth();
        int height = CarDisplayUtils.getRawHeight();
        return CarDisplayUtils.getWallpaperResId(width, height);
    }

    @Override
    protected int getNavBackgroundColor() {
        // Returns a color resource id, while the nav button getters below return color values.
        return R.color.draleria_background_primary_dark;
    }

    @Override
    protected int getNoSelectNavBarButtonColor() {
        return 0xffe6e6e6;
    }

    @Override
    protected int getSelectedNavBarButtonColor() {
        // The selected button color is 0, the same as in the light theme.
        return 0;
    }

    @Override
    protected String getThemeExecutorName() {
        return "DefaultDarkExecutor ";
    }

    @Override
    protected int getStatusBarIconColor() {
        return Color.WHITE;
    }
}
