/*
 * Builds the dock's blurred background from the strip of wallpaper behind the dock and passes it
 * to the dock background controller. The strip is cut out, blurred with the current dark or light
 * style, turned into a drawable and applied. This happens on theme changes, and on wallpaper
 * updates once the load task has finished. A volatile flag records that a background was applied,
 * so getPreloadBlurSize reports 1, and recycle resets it.
 */
package blur;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.ui.motionblur.AbstractBlurClient;
import com.huawei.draleria.launcher.LauncherElementController;
import com.huawei.draleria.launcher.CarLauncherUi;
import com.huawei.draleria.systemui.dock.DockBackgroundController;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import bitmap.util.BitmapHelper;

import java.util.Optional;

public class DockBlurClient extends AbstractBlurClient {
    /**
     * Volatile because it is read through getPreloadBlurSize and written by applyDockBackground
     * and recycle, possibly from different threads.
     */
    private volatile boolean loadFinished;

    /**
     * Returns empty when the strip, the builder or the blurred result is missing or recycled; the
     * caller then passes null to setHomeBackground.
     */
    private Optional<Drawable> createBlurDrawable() {
        Bitmap blurResource = getViewWallPaper(getWallPaper().orElse(null)).orElse(null);
        if (blurResource == null || blurResource.isRecycled() || this.mBlurBuilder == null) {
            DraleRiaLog.warn(":Blur DockClient: ", "can not get drawable.");
            return Optional.empty();
        }
        Optional<Bitmap> blurBitmap = this.mBlurBuilder.blur(blurResource);
        Bitmap blurBmp = blurBitmap.orElse(null);
        if (blurBmp != null && !blurBmp.isRecycled()) {
            return BitmapHelper.toDrawable(blurBmp, CarApplication.getAppContext());
        }
        DraleRiaLog.warn(":Blur DockClient: ", "blur src is null");
        return Optional.empty();
    }

    @Override
    public void bindItemView(View itemView) {
    }

    @Override
    public void unBindItemView(View itemView) {
    }

    @Override
    public int getPreloadBlurSize() {
        return this.loadFinished ? 1 : 0;
    }

    @Override
    public void onThemeModeChanged(boolean darkMode) {
        applyDockBackground();
    }

    @Override
    protected Optional<Bitmap> getViewWallPaper(Bitmap wallPaper) {
        // A missing layout attribute object means the dock size is unknown, so no strip can be
        // cut.
        if (wallPaper == null || wallPaper.isRecycled() || this.mLayoutAttr == null) {
            DraleRiaLog.warn(":Blur DockClient: ", "no need get dock wallpaper.");
            return Optional.empty();
        } else if (CarDisplayUtils.isLandscape()) {
            // Landscape: a strip dockSize wide at x = 0, covering the full raw height.
            return createBitmap(wallPaper, 0, 0, this.mLayoutAttr.getDockSize(), CarDisplayUtils.getRawHeight());
        } else {
            // Portrait: full width along the bottom edge, e.g. raw height 1080 and dock size 120
            // give a strip at top 960, 120 px tall.
            return createBitmap(wallPaper, 0, CarDisplayUtils.getRawHeight() - this.mLayoutAttr.getDockSize(), CarDisplayUtils.getRawWidth(), this.mLayoutAttr.getDockSize());
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        this.loadFinished = false;
    }

    private void applyDockBackground() {
        if (this.mBlurBuilder == null) {
            DraleRiaLog.warn(":Blur DockClient: ", "blur builder error.");
            return;
        }
        // The style has to be set before createBlurDrawable so the blur follows the current theme;
        // the ternary passes 1 for dark mode and 0 otherwise.
        this.mBlurBuilder = this.mBlurBuilder.style(ThemeConfigManager.getInstance().isDarkMode() ? 1 : 0);
        Drawable drawable = createBlurDrawable().orElse(null);
        DockBackgroundController.getInstance().setHomeBackground(drawable);
        CarLauncherUi uiService = CarApplication.getLauncherUi();
        DraleRiaLog.info(":Blur DockClient: ", "dock background load finish");
        // The flag is set and ELEMENT_DOCKER is reported even when the drawable is null, so dock
        // loading counts as finished either way.
        this.loadFinished = true;
        if (uiService != null) {
            uiService.notifyElementLoaded(LauncherElementController.LauncherElement.ELEMENT_DOCKER);
        }
    }

    @Override
    public void updateBlurEffect(Bitmap wallPaper) {
        super.updateBlurEffect(wallPaper);
        // Before the base class reports the load task finished, the wallpaper only reaches super
        // and no background is applied.
        if (isLoadTaskFinish()) {
            applyDockBackground();
        }
    }
}
