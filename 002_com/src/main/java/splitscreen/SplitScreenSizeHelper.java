/*
 * Computes pixel sizes for the two split panes from dimension resources, the navigation bar height
 * and screen metrics. AutoSplitScreenModeManager uses getSplitMargin for its ratio calculation,
 * and the card pane reserves more space than the third-party pane. Every method returns 0 for a
 * null context.
 */
package splitscreen;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.draleria.R;
import com.huawei.draleria.common.ui.screen.NavigationBarStyle;

import app.display4.ScreenUtils;

public class SplitScreenSizeHelper {

    public static int getSplitMargin(Context context, boolean isCarApp) {
        if (context == null) {
            return 0;
        }
        int navigationBarHeight = getNavigationBarHeight(context);
        int dimenPixelLineSplit = context.getResources().getDimensionPixelSize(
                R.dimen.draleria_split_drag_bar_height_and_margin);
        int dimenPixelMarginSplit = context.getResources().getDimensionPixelSize(
                R.dimen.draleria_split_drag_localbottom_bar_height);
        int dimenPixelBottom = context.getResources().getDimensionPixelSize(
                R.dimen.draleria_split_localbottom_bar_height);

        if (isCarApp) {
            //左右分屏时，获取卡片app分屏margin大小
            return dimenPixelMarginSplit + dimenPixelLineSplit +
                    + dimenPixelLineSplit + dimenPixelBottom + navigationBarHeight;
        } else {
            //左右分屏时，获取第三方app分屏margin大小
            return dimenPixelLineSplit + dimenPixelBottom + navigationBarHeight;
        }

    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int height;
        NavigationBarStyle style = ScreenUtils.getNavigationBarStyle(context);
        // Classic button navigation uses the height from resources; every other style uses
        // ScreenUtils' navigation bar height.
        if (style == NavigationBarStyle.CLASSIC_BUTTON) {
            height = ScreenUtils.getNavigationBarHeightInResources(context);
        } else {
            height = ScreenUtils.getNavigationBarHeight(context);
        }
        return height;
    }

    public static int getSplitWidth(@NonNull Context context, boolean isCarApp) {
        if (context == null) {
            return 0;
        }
        // Always subtracts the third-party margin, whatever isCarApp is, and only the non-card
        // result also removes the status bar. For example, height 2340, margin 170 and status bar
        // 80 give 2170 for the card pane and 2090 otherwise.
        int width = ScreenUtils.getScreenHeight(context) - getSplitMargin(context, false);
        return isCarApp ? width : width - ScreenUtils.getStatusBarHeight(context);
    }
}
