/*
 * Shared base for wallpaper blur clients. It listens for wallpaper loads and theme changes,
 * center-crops the wallpaper to the raw car-display size, and hands it to updateBlurEffect, which
 * subclasses override to blur their bound views. init must run first: it registers both callbacks
 * once, creates the blur builder, caches the map card position, builds card layout attributes for
 * the current display, and pushes the current wallpaper through. recycle removes the registration
 * and drops the builder and layout, and a later init starts over.
 */
package com.huawei.hicar.common.ui.motionblur;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import app.blur.BlurBuilderFactory;
import app.display.DisplayInfo;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;
import com.huawei.draleria.launcher.card.CompactCardLayoutAttr;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import bitmap.util.BitmapHelper;

import java.util.Optional;

/**
 * 虚化抽象类，用来处理壁纸虚化相关的公共逻辑，由不同的subClass处理不同场景的虚化。
 *
 */
public abstract class AbstractBlurClient implements ThemeCallBack, WallpaperMgr.WallpaperLoadCallback {
    private static final String TAG = ":BlurViewClient: ";

    /**
     * Recreated by every init call and set to null by recycle when callbacks were registered.
     */
    protected IBlurBuilder mBlurBuilder;

    /**
     * Stays null until init finds a car display; recycle resets it to null.
     */
    protected DefaultCardLayoutAttr mLayoutAttr = null;

    /**
     * 是否使用新布局
     */
    private boolean mIsNewLayout;

    /**
     * 地图卡片位置
     */
    private int mMapPosition;

    /**
     * Guards init and recycle so the wallpaper and theme callbacks are registered and removed at
     * most once per init/recycle cycle.
     */
    private boolean mIsRegister = false;

    private void initCardLayoutAttr() {
        // The float state is stored before the display check, so with no car display mLayoutAttr
        // keeps its previous value while mIsNewLayout is already updated.
        mIsNewLayout = MapFreeFormCardManager.getInstance().isFloatSupported();
        Optional<Display> displayOptional = CarDisplayUtils.getCarDisplay();
        if (!displayOptional.isPresent()) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full physical display size, which is what the layout attributes
        // are built from.
        displayOptional.get().getRealMetrics(dm);
        DisplayInfo displayInfo = new DisplayInfo(dm.widthPixels, dm.heightPixels, dm.density);
        // Float support selects the compact card layout, otherwise the default one; the new object
        // needs init() before use.
        if (mIsNewLayout) {
            mLayoutAttr = new CompactCardLayoutAttr(new CarLayoutBaseAttrImpl(displayInfo));
        } else {
            mLayoutAttr = new DefaultCardLayoutAttr(new CarLayoutBaseAttrImpl(displayInfo));
        }
        mLayoutAttr.init();
        DraleRiaLog.info(TAG, "init layout attr finish");
    }

    private void scaleAndUpdateBlurEffect(final Bitmap originPaper) {
        if (originPaper == null || originPaper.isRecycled()) {
            DraleRiaLog.warn(TAG, "origin paper is null.");
            return;
        }
        // Crops to the raw display width and height; an empty result becomes null and stops the
        // update.
        Bitmap scaledPaper = BitmapHelper.centerCrop(originPaper, CarDisplayUtils.getRawWidth(),
                CarDisplayUtils.getRawHeight()).orElse(null);
        if (scaledPaper == null || scaledPaper.isRecycled()) {
            DraleRiaLog.warn(TAG,"get bitmap failed.");
            return;
        }
        updateBlurEffect(scaledPaper);
    }

    /**
     * Same crop as scaleAndUpdateBlurEffect, but it reads the current wallpaper and returns empty
     * instead of logging.
     */
    protected Optional<Bitmap> getWallPaper() {
        Bitmap originBitmap = WallpaperMgr.getInstance().getWallpaperBitmap();
        if (originBitmap == null || originBitmap.isRecycled()) {
            return Optional.empty();
        }
        return BitmapHelper.centerCrop(originBitmap, CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight());
    }

    protected boolean isLoadTaskFinish() {
        return ThemeConfigManager.getInstance().isInitCompleted();
    }

    /**
     * get the preload blur size
     *
     * @return the preload blur size.
     */
    public int getPreloadBlurSize() {
        // The default of 0 is what CardMotionBlurManager.getPreloadBlurSize returns for clients
        // that do not override this.
        return 0;
    }

    protected Optional<Bitmap> createBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // Thin wrapper so subclasses cut a region of x, y, width and height out of a bitmap, empty
        // when BitmapHelper cannot crop it.
        return BitmapHelper.crop(bitmap, x, y, width, height);
    }

    @Override
    public void onThemeModeChanged(boolean isDarkTheme) {
        // subClass need to resolve this one.
    }

    @Override
    public String getCurrentName() {
        // Uses the base class name, so every subclass that does not override this reports the same
        // name.
        return AbstractBlurClient.class.getName();
    }

    /**
     * 初始化接口,完成blurview基本元素初始化
     *
     */
    public void init() {
        if (!mIsRegister) {
            WallpaperMgr.getInstance().registerCallback(this);
            ThemeConfigManager.getInstance().addThemeCallback(this);
        }
        mIsRegister = true;
        // Everything from here runs on every init, even when already registered, so a repeated
        // init rebuilds the builder, the layout and the blur.
        mBlurBuilder = BlurBuilderFactory.createBlurBuilder();
        mMapPosition = MapCardPositionMgr.getInstance().getCachedPosition();
        initCardLayoutAttr();
        // Applies the wallpaper that is already loaded; later loads arrive through
        // onWallpaperLoadFinish.
        scaleAndUpdateBlurEffect(WallpaperMgr.getInstance().getWallpaperBitmap());
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "wallpaper is null");
            return;
        }
        DraleRiaLog.warn(TAG, "onWallpaperLoadFinish");
        scaleAndUpdateBlurEffect(bitmap);
    }

    /**
     * 释放接口，完成blurview清除，销毁。
     *
     */
    public void recycle() {
        // Without a prior init, only the layout attributes are reset; the builder is cleared only
        // together with the unregistration.
        if (mIsRegister) {
            mBlurBuilder = null;
            ThemeConfigManager.getInstance().removeThemeCallback(this);
            WallpaperMgr.getInstance().unregisterCallback(this);
        }
        mIsRegister = false;
        mLayoutAttr = null;
    }

    /**
     * 绑定虚化view
     *
     */
    public abstract void bindItemView(final View itemView);

    /**
     * 解绑虚化View
     *
     */
    public abstract void unBindItemView(final View itemView);

    /**
     * 更新虚化效果
     *
     */
    protected void updateBlurEffect(Bitmap bitmap) {
        // The base version only validates the bitmap; subclasses override it to apply the blur.
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "update failed.");
            return;
        }
        // subClass need to resolve this one.
    }

    /**
     * 获取view对应的壁纸
     *
     */
    protected abstract Optional<Bitmap> getViewWallPaper(Bitmap src);

    protected void updatePreAttrIfNeed() {
        boolean curFloatState = MapFreeFormCardManager.getInstance().isFloatSupported();
        // Rebuilds the layout attributes only when float support differs from the state recorded
        // at the last build attempt.
        if (mIsNewLayout != curFloatState) {
            initCardLayoutAttr();
        }
        // The cached map position is refreshed only after the theme configuration reports that its
        // initialization is complete.
        if (isLoadTaskFinish() && mMapPosition != MapCardPositionMgr.getInstance().getCachedPosition()) {
            mMapPosition = MapCardPositionMgr.getInstance().getCachedPosition();
        }
    }
}
