/*
 * Base class for theme executors that apply a light or dark theme change. doExecute first passes
 * the current dark-mode flag to the observer callbacks. It then registers itself with WallpaperMgr
 * and asks for a reload. Only when the launcher root view exists does it broadcast the flag to
 * other apps and pass it to the cached callbacks. When the wallpaper load reports back, the bitmap
 * goes into the launcher's wallpaper ImageView and the executor unregisters itself. Subclasses
 * supply their name plus the wallpaper resource and bar colors of their theme.
 */
package com.huawei.draleria.theme.logic.excute;

import app.broadcast.BroadcastUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Optional;

/**
 * 抽象主题变换类
 *
 */
public abstract class AbstractThemeExecutor implements WallpaperMgr.WallpaperLoadCallback {
    private static final String TAG = ":Theme AbstractThemeExecutor ";

    /**
     * 执行主题变换
     */
    public void doExecute() {
        DraleRiaLog.info(TAG, "begin to execute the theme change : " + getThemeExecutorName());
        onThemeModeChanged(ThemeConfigManager.getInstance().getObserver(),
            ThemeConfigManager.getInstance().isDarkMode());
        // Registering before the reload request means the callback is in place whenever the load
        // result arrives.
        WallpaperMgr.getInstance().registerCallback(this);
        WallpaperMgr.getInstance().reloadOnThemeChange();
        // With no root view, the broadcast and the cache callbacks are skipped, but the wallpaper
        // reload has already been requested.
        if (!CarApplication.getLauncherRootView().isPresent()) {
            DraleRiaLog.info(TAG, "car launcher root view is empty.");
            return;
        }
        notifyApps();
        onThemeModeChanged(ThemeConfigManager.getInstance().getCache(),
            ThemeConfigManager.getInstance().isDarkMode());
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap wallpaper) {
        Optional<View> launcherRootViewOptional = CarApplication.getLauncherRootView();
        // On a missing root view or a null bitmap the callback stays registered, so a later load
        // can still set the wallpaper.
        if (!launcherRootViewOptional.isPresent() || wallpaper == null) {
            DraleRiaLog.warn(TAG, "CAR laucher root view is null;");
            return;
        }
        loadWallpaperFinished(launcherRootViewOptional.get(), wallpaper);
        WallpaperMgr.getInstance().unregisterCallback(this);
    }

    /**
     * 通知第三方应用刷新主题
     */
    private void notifyApps() {
        Intent intent = new Intent("com.huawei.draleria.THEME_DARK_MODE");
        intent.putExtra("isDarkMode", ThemeConfigManager.getInstance().isDarkMode());
        BroadcastUtil.sendIntent(CarApplication.getAppContext(), intent);
    }

    private void loadWallpaperFinished(View launcherRootView, Bitmap wallpaper) {
        ImageView launcherWallpaperIv = launcherRootView.findViewById(R.id.launcher_wallpaper_iv);
        launcherWallpaperIv.setImageBitmap(wallpaper);
    }

    /**
     * Null entries in the map are skipped, and the map keys are never read.
     */
    private void onThemeModeChanged(Map<String, ThemeCallBack> activityMap, boolean isDarkMode) {
        if (activityMap == null || activityMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "no activities need to notify.");
            return;
        }
        for (ThemeCallBack activity : activityMap.values()) {
            if (activity == null) {
                continue;
            }
            activity.onThemeModeChanged(isDarkMode);
        }
    }

    /**
     * 获取执行器名称
     *
     * @return 执行器名称
     */
    protected abstract String getThemeExecutorName();

    /**
     * 获取壁纸id
     *
     * @return 壁纸id
     */
    protected abstract int getWallPaperResId();

    /**
     * 获取选中状态导航栏按钮颜色
     *
     * @return 按钮颜色
     */
    protected abstract int getSelectedNavBarButtonColor();

    /**
     * 获取未选中状态导航栏按钮颜色
     *
     * @return 按钮颜色
     */
    protected abstract int getNoSelectNavBarButtonColor();

    /**
     * 获取状态栏图标颜色
     *
     * @return 图标颜色
     */
    protected abstract int getStatusBarIconColor();

    /**
     * 获取导航栏背景颜色
     *
     * @return 背景颜色
     */
    protected abstract int getNavBackgroundColor();
}
