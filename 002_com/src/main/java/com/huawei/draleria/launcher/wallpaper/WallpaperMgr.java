/*
 * Keeps one process-wide wallpaper bitmap for the car display, loads it on a dedicated
 * HandlerThread, and hands the result to registered callbacks on the main thread. A load picks
 * either an image tied to the stored wallpaper identifier or a bundled resource sampled to the
 * display width, and tints it in dark mode. Loads started by startLoadWallpaper or
 * startLoadWallpaperByConnect also run a colour analysis that getColorInfo later reads. The
 * dark-mode flag, the landscape flag, the identifier and the display metrics record the conditions
 * of the last load, so reloadOnThemeChange and startLoadWallpaperByConnect can skip reloads.
 * destroyInstance stops the worker, recycles the bitmap and drops the callbacks.
 */
package com.huawei.draleria.launcher.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.display6.CarDisplayUtils;
import app.wallpaper.TextColorStyle;
import app.wallpaper.WallpaperColorAnalyser;

import bitmap.util.BitmapHelper;

import gallery.GalleryFileUtils;
import gallery.GalleryImageUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wallpaper Manager
 */
public class WallpaperMgr {
    private static final String TAG = "WallpaperManager ";
    /**
     * Holds the analysis of the last loadWallpaper run; loadWallpaperFromCache does not update it.
     */
    private final WallpaperColorAnalyser wallpaperProcessor = new WallpaperColorAnalyser();
    /**
     * Copy-on-write, so notifyLoadFinished iterates a snapshot; a callback may register or
     * unregister during notification without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<WallpaperLoadCallback> loadCallbacks;
    /**
     * The landscape state recorded by the last load, which reloadOnThemeChange compares against.
     */
    private AtomicBoolean sameDisplay;
    /**
     * Created lazily by the start methods and set to null by releaseResources.
     */
    private volatile Handler workHandler;
    /**
     * Written on the worker thread and read from others; it is null after startLoadWallpaper until
     * the queued load assigns it.
     */
    private volatile Bitmap wallpaperBitmap;
    /**
     * Dark mode at the last load, which also tells whether the current bitmap is tinted.
     */
    private boolean darkThemeEnabled;
    /**
     * The wallpaper identifier used by the last cache load or connect check.
     */
    private String identifier;
    private int displayDensity;
    private int displayWidth;
    private int displayHeight;

    // single instance
    private static WallpaperMgr instance;

    private WallpaperMgr() {
        loadCallbacks = new CopyOnWriteArrayList<WallpaperLoadCallback>();
        sameDisplay = new AtomicBoolean(true);
    }

    /**
     * clear resource
     */
    private void releaseResources() {
        // Recycling frees the pixels, so any holder of the old bitmap from getWallpaperBitmap or
        // from a callback must not draw it afterwards.
        if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
            DraleRiaLog.debug(TAG, "Recycle wallpaper.");
            wallpaperBitmap.recycle();
        }
        // Cleared before the worker stops, so a load still running notifies nobody.
        loadCallbacks.clear();
        if (workHandler != null) {
            // Pending loads are removed first, so quitSafely ends the thread once any running task
            // returns.
            workHandler.removeCallbacksAndMessages(null);
            Looper looper = workHandler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            workHandler = null;
        }
    }

    /**
     * get instance
     *
     * @return WallpaperMgr instance
     */
    public static synchronized WallpaperMgr getInstance() {
        // Synchronized with destroyInstance, so creation and teardown do not interleave.
        if (instance == null) {
            instance = new WallpaperMgr();
        }
        return instance;
    }

    /**
     * Get wallpaper bitmap from the resource.
     *
     * @param wallPaperId wallpaper id
     * @return wallpaper bitmap
     */
    private Bitmap decodeScaledBitmap(int wallPaperId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; for example, a 3840 px image on a 1920 px display
        // gives scale 2 and decodes at half width, while a 2560 px image gives 2560 / 1920 = 1 and
        // decodes at full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(CarApplication.getAppContext().getResources(), wallPaperId, options);
        int scale = 1;
        // A raw width of zero or less, or an image narrower than the display, keeps scale at 1.
        if (CarDisplayUtils.getRawWidth() > 0 && CarDisplayUtils.getRawWidth() <= options.outWidth) {
            scale = options.outWidth / CarDisplayUtils.getRawWidth();
        }
        options.inSampleSize = scale < 1 ? 1 : scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(CarApplication.getAppContext().getResources(), wallPaperId, options);
    }

    private void initHandlerThread() {
        HandlerThread workThread = new HandlerThread("Car_wallpaper_thread");
        // The thread must be started before getLooper, which waits until its looper exists.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    private void loadWallpaper() {
        // Runs on the worker thread; the resource is picked from the current raw display size.
        int wpId = CarDisplayUtils.getWallpaperResId(CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight());
        sameDisplay.set(CarDisplayUtils.isLandscape());
        String defaultWallPaper = CarApplication.getAppContext().getString(R.string.disclaimer_manager_app_authority);
        Bitmap bm = null;
        // A non-default identifier selects the stored image; if fetching it for the current device
        // returns null, the bundled resource is used.
        if (!defaultWallPaper.equals(DraleRiaSettings.getInstance().getString("IDENTIFY", defaultWallPaper))) {
            bm = CarDisplayUtils.getWallpaperBitmap(wpId, ConnectionManager.getInstance().getCurrentDevice());
        }
        if (bm == null) {
            bm = decodeScaledBitmap(wpId);
        }
        wallpaperBitmap = bm;
        // Analysis runs on a screen-size centre crop before tinting, so the colour data reflects
        // the untinted image.
        Bitmap pictures = BitmapHelper.centerCrop(wallpaperBitmap, CarDisplayUtils.getRawWidth(),
            CarDisplayUtils.getRawHeight()).orElse(null);
        if (pictures != null) {
            wallpaperProcessor.analyse(pictures);
            int currWallpaperType = wallpaperProcessor.getWallpaperType();
            // types 1 and 3 need the inverted area
            if (currWallpaperType == 1 || currWallpaperType == 3) {
                wallpaperProcessor.updateInvertedArea(pictures);
            }
        }

        darkThemeEnabled = ThemeConfigManager.getInstance().isDarkMode();
        if (darkThemeEnabled) {
            wallpaperBitmap =
                BitmapHelper.tint(wallpaperBitmap, CarApplication.getAppContext().getColor(R.color.wallpaper_mgr_color));
        }
        // The local copy makes the posted task deliver this bitmap even if a later start call sets
        // the field to null before the main thread runs it.
        Bitmap loaded = wallpaperBitmap;
        TaskExecutor.getInstance().getMainHandler().post(() -> notifyLoadFinished(loaded));
    }

    private void loadWallpaperFromCache() {
        String defaultWallpaperSign = CarApplication.getAppContext().getString(R.string.disclaimer_manager_app_authority);
        // Stored display metrics take priority, and the live values serve only as defaults when
        // nothing is stored.
        identifier = DraleRiaSettings.getInstance().getString("IDENTIFY", defaultWallpaperSign);
        displayDensity = DraleRiaSettings.getInstance().getInt("CarDisplayDensityDpi",
            CarDisplayUtils.getCarDisplayDensityDpi());
        displayWidth = DraleRiaSettings.getInstance().getInt("CarDisplayWidth", CarDisplayUtils.getRawWidth());
        displayHeight = DraleRiaSettings.getInstance().getInt("CarDisplayHeight", CarDisplayUtils.getRawHeight());

        Bitmap thumbBitmap = null;
        if (!TextUtils.equals(identifier, defaultWallpaperSign)) {
            thumbBitmap = GalleryImageUtil.loadThumbnail(identifier, displayDensity, displayWidth,
                CarDisplayUtils.getScreenRatio(displayWidth, displayHeight)).orElse(null);
        }
        darkThemeEnabled = ThemeConfigManager.getInstance().isDarkMode();
        int wallPaperId = CarDisplayUtils.getWallpaperResId(displayWidth, displayHeight);
        // No colour analysis runs here, so getColorInfo keeps returning the previous analysis.
        wallpaperBitmap = thumbBitmap == null ? decodeScaledBitmap(wallPaperId) : thumbBitmap;
        // Tinted as loadWallpaper does, since darkThemeEnabled records the tint.
        if (darkThemeEnabled) {
            wallpaperBitmap =
                BitmapHelper.tint(wallpaperBitmap, CarApplication.getAppContext().getColor(R.color.wallpaper_mgr_color));
        }
        // Landscape is judged from the stored size, not from the live display.
        sameDisplay.set(CarDisplayUtils.isLandscapeSize(displayWidth, displayHeight));
        Bitmap loaded = wallpaperBitmap;
        TaskExecutor.getInstance().getMainHandler().post(() -> notifyLoadFinished(loaded));
    }

    public static synchronized void destroyInstance() {
        // After this, getInstance builds a fresh manager with no worker, bitmap or callbacks.
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    public void registerCallback(WallpaperLoadCallback callback) {
        // Null and duplicate callbacks are ignored, so each callback is notified once per load.
        if (callback == null || loadCallbacks.contains(callback)) {
            return;
        }
        loadCallbacks.add(callback);
    }

    /**
     * reload wallpaper when theme changed
     */
    public void reloadOnThemeChange() {
        // Reloads only when dark mode or landscape differs from what the last load recorded; for
        // example, a wallpaper loaded in light mode reloads after a switch to dark.
        if (darkThemeEnabled != ThemeConfigManager.getInstance().isDarkMode()
            || sameDisplay.get() != CarDisplayUtils.isLandscape()) {
            DraleRiaLog.debug(TAG, "loadWallPaperByThemeChange.");
            startLoadWallpaper();
        } else {
            DraleRiaLog.debug(TAG, "theme and CarDisplay not change");
        }
    }

    public void notifyLoadFinished(Bitmap wallpaper) {
        DraleRiaLog.debug(TAG, "onLoadFinished.");
        // Called on the main thread through the posts in the two load methods.
        for (WallpaperLoadCallback item : loadCallbacks) {
            item.onWallpaperLoadFinish(wallpaper);
        }
    }

    public void startLoadWallpaper() {
        // Clearing first makes getWallpaperBitmap return null until the queued load assigns the
        // field.
        wallpaperBitmap = null;
        if (workHandler == null) {
            initHandlerThread();
        }
        DraleRiaLog.debug(TAG, "startLoadWallPaper.");
        // Queued behind any pending task on the single worker; unlike the connect path, earlier
        // queued loads are not removed.
        workHandler.post(() -> loadWallpaper());
    }

    /**
     * start load wallpaper when draleria app launched
     */
    public void startLoadWallpaperByApplication() {
        // A non-null bitmap means a load has already assigned one, so this returns without queuing
        // anything.
        if (wallpaperBitmap != null) {
            DraleRiaLog.debug(TAG, "wallpaper has loaded, not load again");
            return;
        }
        if (workHandler == null) {
            initHandlerThread();
        }
        DraleRiaLog.debug(TAG, "startLoadWallPaperByApplication.");
        workHandler.post(() -> loadWallpaperFromCache());
    }

    public void startLoadWallpaperByConnect() {
        if (workHandler == null) {
            initHandlerThread();
        }
        // Settings values take priority, and the fields from the last cache load serve only as
        // fallbacks.
        displayDensity =
            DraleRiaSettings.getInstance().getInt("CarDisplayDensityDpi", displayDensity);
        displayWidth = DraleRiaSettings.getInstance().getInt("CarDisplayWidth", displayWidth);
        displayHeight = DraleRiaSettings.getInstance().getInt("CarDisplayHeight", displayHeight);
        boolean sameDisplaySize = displayDensity == CarDisplayUtils.getCarDisplayDensityDpi()
            && displayWidth == CarDisplayUtils.getRawWidth()
            && displayHeight == CarDisplayUtils.getRawHeight();
        String defaultWallpaperSign = CarApplication.getAppContext().getString(R.string.disclaimer_manager_app_authority);
        String currentWp =
            DraleRiaSettings.getInstance().getString("IDENTIFY", defaultWallpaperSign);
        String defaultThemePath =
            GalleryFileUtils.getGalleryPath(ConnectionManager.getInstance().getCurrentDevice(), "applyCarTheme");
        // Skips only when the wallpaper is the default resource or the default theme image,
        // matches the identifier already handled, and the density and size equal the live display;
        // any other stored image always reloads.
        if ((TextUtils.equals(currentWp, defaultWallpaperSign)
            || TextUtils.equals(currentWp, defaultThemePath))
            && TextUtils.equals(currentWp, identifier) && sameDisplaySize) {
            DraleRiaLog.warn(TAG, "startLoadWallPaperByConnect. same path and device no need load");
            return;
        }
        identifier = currentWp;
        DraleRiaLog.debug(TAG, "startLoadWallPaperByConnect.");
        // Drops queued loads so this one runs next; a load that is already running still finishes
        // and posts its result.
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(() -> loadWallpaper());
    }

    public TextColorStyle getColorInfo(int x, int y) {
        // Reads the analyser's state left by the last loadWallpaper run.
        return wallpaperProcessor.colorAt(x, y);
    }

    public Bitmap getWallpaperBitmap() {
        // May be null while a load is pending, and is tinted when dark mode was on at load time.
        return wallpaperBitmap;
    }

    public void unregisterCallback(WallpaperLoadCallback callback) {
        if (callback != null) {
            // Removing a callback that is not registered leaves the list unchanged.
            loadCallbacks.remove(callback);
        }
    }

    /**
     * wallpaper载入完成回调接口
     */
    public interface WallpaperLoadCallback {
        /**
         * 壁纸载入完成回调方法
         *
         * @param wallpaper 壁纸
         */
        void onWallpaperLoadFinish(Bitmap wallpaper);
    }
}
