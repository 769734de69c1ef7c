/*
 * Supplies light-theme values to the base theme executor: a wallpaper for a landscape or portrait
 * raw display size, a light navigation background, a dark nav button color and black status bar
 * icons.
 */
package app.theme3;

import android.graphics.Color;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.logic.excute.AbstractThemeExecutor;

import app.display6.CarDisplayUtils;

/**
 * 默认亮色主题
 *
 */
public class DefaultLightThemeExecutor extends AbstractThemeExecutor {
    @Override
    protected int getWallPaperResId() {
        int width = CarDisplayUtils.getRawWidth();
        int height = CarDisplayUtils.getRawHeight();
        // The raw display size decides between the horizontal and the vertical light wallpaper.
        boolean land = CarDisplayUtils.isLandscapeSize(width, height);
        return land ? R.drawable.bg_background_horizontal_light
                : R.drawable.bg_background_vertical_light;
    }

    @Override
    protected int getNavBackgroundColor() {
        return R.color.draleria_background_primary_light;
    }

    @Override
    protected int getNoSelectNavBarButtonColor() {
        // An opaque ARGB color value, unlike the resource id returned for the nav background.
        return 0xff1a1a1a;
    }

    @Override
    protected int getSelectedNavBarButtonColor() {
        return 0;
    }

    @Override
    protected String getThemeExecutorName() {
        return "DefaultLightExecutor ";
    }

    @Override
    protected int getStatusBarIconColor() {
        return Color.BLACK;
    }
}
