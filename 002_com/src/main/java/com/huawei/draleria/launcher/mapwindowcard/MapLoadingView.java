/*
 * Placeholder shown while a map loads. showLoadingIcon makes it visible over a blurred copy of the
 * wallpaper, with the default map app's icon or, when no default is set, a theme-matched
 * instruction image, and schedules a hide after 3 s. A single shared hide runnable on the main
 * handler is reset by each delayed trigger, so only the latest delay counts. Losing window focus
 * or an adapted map app reaching the top hides it after 1 s, and a dock click other than
 * navigation hides it at once. Callbacks are registered on attach and removed on detach, together
 * with any pending hide.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.status.ThirdPartyAppStatusManager;
import app.blur.BlurBuilderFactory;
import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 地图加载中的占位图
 */
public class MapLoadingView extends FrameLayout implements DraleRiaCruiseManager.CarCruiseCallBack,
        DockStateManager.DockViewClickCallBack, TopAppCallback {
    private static final String TAG = "MapLoadingView ";

    /**
     * A single instance lets removeCallbacks cancel an earlier delayed hide before a new one is
     * posted.
     */
    private final Runnable hideRunnable = this::scheduleHide;

    /**
     * 加载中view
     */
    private ImageView loadingIcon;

    private ImageView wallpaperView;

    public MapLoadingView(Context context) {
        this(context, null);
    }

    public MapLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        DraleRiaCruiseManager.getInstance().addCallback(this);
        DockStateManager.getInstance().registerViewClickCallback(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        DraleRiaCruiseManager.unregisterCallback(this);
        DockStateManager.unregisterViewClickCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        // Dropping the pending hide stops it from running after the view has been detached.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(hideRunnable);
    }

    /**
     * 点击非导航的dock时隐藏加载页
     */
    @Override
    public void onDockViewClick(DockState dockState) {
        if (dockState == DockState.CAR_NAV) {
            return;
        }
        // Hides through the immediate path. A delayed hide that is already posted still runs later
        // and sets GONE again.
        scheduleHide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.info(TAG, "onFinishInflate");
        initView();
    }

    /**
     * 可见时失去窗口焦点，延迟1s隐藏加载页
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        DraleRiaLog.info(TAG, "hasWindowFocus:" + hasWindowFocus
                + " visibility:" + getVisibility());
        // Acts only while the view is not GONE, so an already hidden view schedules nothing.
        if (getVisibility() != GONE && !hasWindowFocus) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(hideRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(hideRunnable, 1000);
        }
    }

    /**
     * 适配的地图应用切到前台时，延迟1s关闭地图loading页
     */
    @Override
    public void setTopActivityApp(String packageName, int pid) {
        DraleRiaLog.info(TAG, "packageName:" + packageName);
        // Ignored for packages that are not adapted map apps, or when the view is already hidden.
        if (!MapConstant.isAdaptedMapApp(packageName) || getVisibility() == GONE) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(hideRunnable);
        TaskExecutor.getInstance().getMainHandler().postDelayed(hideRunnable, 1000);
    }

    private void initView() {
        DraleRiaLog.info(TAG, "initView");
        loadingIcon = findViewById(R.id.windows_card_loading_icon);
        wallpaperView = findViewById(R.id.map_card_wallpaper_view);
    }

    @Override
    public void showLoadingIcon() {
        DraleRiaLog.info(TAG, "showLoadingIcon");
        if (loadingIcon == null) {
            return;
        }
        // Returns before showing anything when the icon view or the display context is missing.
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }
        Context context = displayContext.get();
        if (context == null) {
            return;
        }
        setVisibility(VISIBLE);
        // A wallpaper that cannot be blurred only logs; the view is shown either way.
        applyBlurWallpaper(WallpaperMgr.getInstance().getWallpaperBitmap());
        AppInfo defaultMapApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultMapApp == null) {
            // With no default map app, a dark or light instruction image is chosen by theme mode.
            int instructionDrawable = ThemeConfigManager.getInstance().isDarkMode()
                    ? R.drawable.map_loading_view_instruction_drawable
                    : R.drawable.map_loading_view_instruction_drawable_2;
            loadingIcon.setImageDrawable(CommonUtil.getOptimizedDrawable(
                            context.getDrawable(instructionDrawable))
                    .orElse(null));
        } else {
            loadingIcon.setImageDrawable(defaultMapApp.getmIcon());
        }
        invalidate();
        // 3s后自动隐藏加载页
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(hideRunnable);
        TaskExecutor.getInstance().getMainHandler().postDelayed(hideRunnable, 3000);
    }

    private void scheduleHide() {
        // Routes hide through runOnMainThread, so callbacks do not change visibility directly from
        // their own thread.
        TaskExecutor.runOnMainThread(this::hide);
    }

    private void applyBlurWallpaper(Bitmap bitmap) {
        // A null or recycled bitmap is skipped, keeping the previous wallpaper image.
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "wallpaper invalid");
            return;
        }
        // Blur style 1 is used for dark mode and 0 for light; an empty blur result leaves the
        // image unchanged.
        BlurBuilderFactory.createBlurBuilder()
                .style(ThemeConfigManager.getInstance().isDarkMode() ? 1 : 0)
                .blur(bitmap)
                .ifPresent(this::setWallpaper);
    }

    private void setWallpaper(Bitmap blurBitmap) {
        if (wallpaperView != null) {
            wallpaperView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * 将自身隐藏
     */
    private void hide() {
        setVisibility(GONE);
    }
}
