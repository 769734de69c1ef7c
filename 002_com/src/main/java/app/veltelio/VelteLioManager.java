/*
 * Drives a platform multi-window mode that shows phone apps on the car display, reaching the
 * platform through reflection on a framework class. Static methods decide support, launch an app
 * into the casting display and push state bundles. Create and destroy notices are deduplicated by
 * the shared sCreated flag. Once registerListeners subscribes the singleton, its callbacks turn
 * top-app and launcher events into activity-change notices. They also replay a reconnect intent
 * after the launcher model loads, and refresh or hide a full-screen blurred-wallpaper window.
 * destroyInstance undoes registration, sends the destroy notice and drops cached window state.
 */
package app.veltelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.blur.BlurBuilderFactory;
import app.display6.CarDisplayUtils;
import app.dpi.DpiUtils;
import app.dpi.MoreAppManager;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.status.ThirdPartyAppStatusManager;
import bitmap.util.BitmapHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class VelteLioManager implements TopAppCallback,
        LauncherModel.Callbacks, DockStateManager.DockViewClickCallBack, WallpaperMgr.WallpaperLoadCallback {
    /**
     * These are state codes passed as the reason to updateVelteLioStatus. 0 means create and 1
     * means destroy, and both are guarded by sCreated. 5 means activity change and is never
     * guarded.
     */
    private static final int STATE_VIRTUAL_SUCCESS = 0;

    private static final int STATE_VIRTUAL_OFF = 1;

    private static final int STATE_ACTIVITY_CHANGE = 5;

    /**
     * Shared across instances and threads: the first create notice sets it and the first destroy
     * notice clears it, so a repeated notice of the same kind is dropped.
     */
    private static final AtomicBoolean sCreated = new AtomicBoolean(false);

    /**
     * Package names of phone apps that support the mode, filled once by getAppList and emptied by
     * release so the next create notice reloads them.
     */
    private static final ArrayList<String> sAppList = new ArrayList<>(0);

    private static VelteLioManager instance;

    /**
     * Evaluated during class initialization, so the config read and reflective query run on
     * whichever thread first touches the class.
     */
    private static boolean sSupported = isSystemSupported();

    /**
     * Resolved lazily by initWindowManager together with windowManager, and reset by release.
     */
    private Context context;

    private WindowManager windowManager;

    /**
     * The overlay's params and view are built on the first show and reused by later shows until
     * release.
     */
    private WindowManager.LayoutParams blurLayoutParams;

    /**
     * True while blurView is added to the window manager; repeated shows or hides become no-ops
     * because of it.
     */
    private boolean blurShown = false;

    private ImageView blurView;

    /**
     * Holds the intent when a reconnect arrives before the launcher model has loaded;
     * loadAllAppFinish replays it.
     */
    private Intent pendingIntent;

    private static boolean isSystemSupported() {
        String systemLimitFromHag =
                DraleRiaAppConfigsManager.getInstance()
                        .getConfig("magic_window_system_limit");
        // An empty config value falls back to a 4.0 limit. When compareVersions of the limit
        // against the current display version is negative, the method returns false before any
        // reflection.
        String defaultSystemLimit = TextUtils.isEmpty(systemLimitFromHag) ? "4.0" : systemLimitFromHag;
        if (CommonWrapperUtil.compareVersions(defaultSystemLimit, CommonWrapperUtil.getDisplayVersionName()) < 0) {
            DraleRiaLog.info("VelteLioManager ", "VelteLio system version limits");
            return false;
        }
        try {
            Class<?> velteLioManagerExClass = Class.forName("com.huawei.android.magicwin.HwVelteLioManagerEx");
            Method method =
                    velteLioManagerExClass.getMethod(
                            "getAppEnabledForDevice", int.class, String.class);
            // Static call, hence the null receiver. Only a Boolean result counts; null, any other
            // type, or one of the four caught reflective failures ends in false.
            Object returnObj =
                    method.invoke(
                            null, 6, "com.huawei.draleria");
            DraleRiaLog.info(
                    "VelteLioManager ",
                    "isSupportVelteLio returnObj:" + returnObj + " systemLimitFromHag: " + systemLimitFromHag);
            if (returnObj instanceof Boolean) {
                return (Boolean) returnObj;
            }
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            DraleRiaLog.error("VelteLioManager ", "isSupportVelteLio err:" + e.getMessage());
        }
        return false;
    }

    public static boolean isEnabled() {
        return sSupported;
    }

    private VelteLioManager() {}

    /**
     * 获取 VelteLioManager 单例
     *
     * @return 单例
     */
    public static synchronized VelteLioManager getInstance() {
        if (instance == null) {
            instance = new VelteLioManager();
        }
        return instance;
    }

    public static boolean isSupportVelteLio() {
        // Three gates in order: framework and enlarge support, then rejection of devices whose
        // INPUT_FEATURES value is 2, then width. The width must be at least floor(900 × density);
        // at density 1.5 the bar is 1350, so a 1920 wide display passes and 1280 does not.
        if (!DpiUtils.isEnlargeSupported() || !isEnabled()) {
            DraleRiaLog.warn(
                    "VelteLioManager ", "isDisplaySupportVelteLio device or framework not support");
            return false;
        }
        String value =
                CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES");
        if (TextUtils.equals(value, "2")) {
            DraleRiaLog.warn("VelteLioManager ", "isDisplaySupportVelteLio knob only device not support");
            return false;
        }
        boolean res =
                CarDisplayUtils.getRawWidth()
                        >= Math.floor(
                                900.0F
                                        * CarDisplayUtils.getCarDisplayDensity());
        DraleRiaLog.info("VelteLioManager ", "isSupportVelteLio " + res);
        return res;
    }

    private static void addAppToList(BlockAndWhiteListInfo.PhoneAppInfo appInfo) {
        // Apps without the support flag are skipped; duplicates are not filtered, but the list is
        // only filled while empty.
        if (appInfo.isSupportVelteLio()) {
            sAppList.add(appInfo.getPkgName());
        }
    }

    private static ArrayList<String> getAppList() {
        // Returns the shared list itself, not a copy. If no phone app supports the mode, the list
        // stays empty and the phone app list is scanned again on every call.
        if (!sAppList.isEmpty()) {
            return sAppList;
        }
        MoreAppManager.getInstance().getPhoneAppList().forEach(VelteLioManager::addAppToList);
        return sAppList;
    }

    /**
     * 切换到魔术窗
     *
     * @param activityIntent 要切换的appIntent
     */
    public static void startActivityInVelteLio(Context context, Intent activityIntent) {
        Bundle bundleOne = new Bundle();
        DraleRiaLog.info("VelteLioManager ", "isMoreApp, packageName: " + activityIntent.getPackage());
        bundleOne.putInt(
                "android.activity.launchDisplayId", CarDisplayUtils.getCastingDisplayId());
        // The create notice goes out before the activity starts; since sCreated deduplicates it,
        // only the first launch after a destroy reaches the platform.
        notifyVelteLioState(STATE_VIRTUAL_SUCCESS);
        bundleOne.putInt("android.activity.windowingMode", 103);
        // Launches for the current user with the casting display and windowing mode set in the
        // bundle.
        ContextEx.startActivityAsUser(
                context, activityIntent, bundleOne, UserHandleEx.of(ActivityManagerEx.getCurrentUser()));
    }

    /**
     * 恢复至魔术窗之前的activity
     *
     * @param intent activity的intent
     */
    private void restoreLastActivity(Intent intent) {
        // Returns without launching for one hard-coded package, for a null intent, and for map
        // apps while floating map cards are supported. Otherwise the intent is started from the
        // car display context, which is passed as null when none is available.
        String packageName = CarDisplayUtils.getPackageNameFromIntent(intent);
        if ("com.tencent.mm".equals(packageName)) {
            DraleRiaLog.info("VelteLioManager ", "restore app wechat");
            return;
        }
        if (intent == null) {
            return;
        } else if (MapFreeFormCardManager.getInstance().isFloatSupported()
                && MapConstant.isMapApp(packageName)) {
            return;
        }
        DraleRiaLog.info("VelteLioManager ", "Reconnect, start the last activity.");
        CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().orElse(null), intent);
    }

    private void handleIntent(Intent intent) {
        LauncherModel launcherModel = LauncherAppState.getInstance().getModel();
        // Launching waits for the model to finish loading; only one intent is parked, so a later
        // one replaces an earlier one.
        if (launcherModel.isLoadFinished()) {
            restoreLastActivity(intent);
        } else {
            pendingIntent = intent;
        }
    }

    /**
     * 恢复至魔术窗之前的activity
     *
     * @param intent activity的intent
     */
    public void handleIntentAfterReconnect(Intent intent) {
        DraleRiaLog.info("VelteLioManager ", "handleIntentAfterReconnect: " + intent);
        // Posted to the main thread so the load check and the pendingIntent write happen on that
        // thread.
        TaskExecutor.runOnMainThread(() -> handleIntent(intent));
    }

    public static void updateVelteLioStatus(String packageName, int reason, Bundle bundle) {
        // A null bundle means nothing is sent. Reflective failures are logged by exception class
        // only and swallowed, so callers get no signal that the update failed.
        if (bundle == null) {
            return;
        }
        DraleRiaLog.info("VelteLioManager ", "updateVelteLio: reason: " + reason);
        try {
            Class<?> velteLioManagerExClass = Class.forName("com.huawei.android.magicwin.HwVelteLioManagerEx");
            Method method =
                    velteLioManagerExClass.getMethod(
                            "updateAppMagicWinStatusForMultiDevice",
                            String.class,
                            int.class,
                            Bundle.class);
            method.invoke(null, packageName, reason, bundle);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            DraleRiaLog.error(
                    "VelteLioManager ", "updateVelteLio, error: " + e.getClass());
        }
    }

    /**
     * 统一的向多屏中push消息入口，包含创建和销毁魔术窗
     *
     * @param magicVelteLioState 创建：state == 0 销毁：state == 1
     */
    public static void notifyVelteLioState(int magicVelteLioState) {
        // Create and destroy are checked against sCreated before anything is built. Calling with 0
        // twice sends one create, and calling with 1 without a prior create sends nothing. Any
        // other code, such as 5, skips both checks.
        if (magicVelteLioState == STATE_VIRTUAL_SUCCESS) {
            if (sCreated.get()) {
                DraleRiaLog.warn("VelteLioManager ", "magic window has been created");
                return;
            }
            sCreated.set(true);
        }
        if (magicVelteLioState == STATE_VIRTUAL_OFF) {
            if (!sCreated.get()) {
                DraleRiaLog.warn("VelteLioManager ", "magic window has been removed");
                return;
            }
            sCreated.set(false);
        }
        // Every notice carries the scene and casting display id; only the create notice adds
        // screen size, dock layout, rotation, split flag and the app list.
        Bundle bundle = new Bundle();
        bundle.putInt(
                "virtual_scene", 7);
        bundle.putInt(
                "virtual_display_id",
                CarDisplayUtils.getCastingDisplayId());
        if (magicVelteLioState == STATE_VIRTUAL_SUCCESS) {
            bundle.putInt("target_width", CarDisplayUtils.getRawWidth());
            bundle.putInt("target_height", CarDisplayUtils.getRawHeight());
            bundle.putInt(
                    "dock_position",
                    CarDisplayUtils.isLandscape()
                            ? 0
                            : 1);
            // A zero dock size is sent as -1; any other size, such as 96, is sent unchanged.
            bundle.putInt(
                    "dock_size",
                    DockSizeManager.getInstance().getEffectiveDockSize() == 0
                            ? -1
                            : DockSizeManager.getInstance().getEffectiveDockSize());
            bundle.putInt(
                    "current_rotation",
                    1);
            bundle.putBoolean("is_virtual_in_split", false);

            bundle.putStringArrayList("app_list", getAppList());
        }
        // Reports under the car mode id when the connection manager has one, otherwise under this
        // app's own package name.
        updateVelteLioStatus(
                ConnectionManager.getInstance()
                        .getCarModeId()
                        .orElse("com.huawei.draleria"),
                magicVelteLioState,
                bundle);
    }

    private boolean initWindowManager() {
        // Stores the context even when no window manager is found, and returns true only when both
        // are available.
        context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (context == null) {
            return false;
        }
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        return windowManager != null;
    }

    private void createBlurLayoutParams() {
        // Full-screen window sized to the raw display, anchored at the top left with its own
        // Binder token, and not focusable.
        blurLayoutParams = new WindowManager.LayoutParams();
        blurLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        blurLayoutParams.type = HwPCUtilsEx.getTypeLauncherLike();
        blurLayoutParams.x = 0;
        blurLayoutParams.y = 0;
        blurLayoutParams.height = CarDisplayUtils.getRawHeight();
        blurLayoutParams.width = CarDisplayUtils.getRawWidth();
        blurLayoutParams.token = new Binder();
        blurLayoutParams.format = PixelFormat.RGBA_8888;
        blurLayoutParams.setTitle("VelteLioBlurBackground");
        blurLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        new WindowManagerEx.LayoutParamsEx(blurLayoutParams)
                .addHwFlags(128);
    }

    private void setBlurDrawable(Drawable drawable) {
        blurView.setBackground(drawable);
    }

    private static Optional<Drawable> blurBitmap(Context context, Bitmap wallpaperBitmap) {
        return BitmapHelper.toDrawable(wallpaperBitmap, context);
    }

    private void setBlurBackground(Context context) {
        if (context == null || blurView == null) {
            DraleRiaLog.warn(
                    "VelteLioManager ",
                    "setBlurBackground failed, context or mWallPaperBlurView is null");
            return;
        }
        IBlurBuilder builder = BlurBuilderFactory.createBlurBuilder();
        int style =
                ThemeConfigManager.getInstance().isDarkMode()
                        ? 1
                        : 6;

        // If blurring the wallpaper or converting the result to a drawable yields nothing, the
        // view keeps its previous background.
        builder.style(style)
                .blur(WallpaperMgr.getInstance().getWallpaperBitmap())
                .flatMap((bitmap) -> blurBitmap(context, bitmap))
                .ifPresent(this::setBlurDrawable);
    }

    private void refreshBlurBackground() {
        setBlurBackground(context);
    }

    private void showBlurWindow() {
        if (blurShown) {
            DraleRiaLog.warn("VelteLioManager ", "wallpaper blur window has shown");
            return;
        }
        // Stored context and window manager are reused, otherwise initWindowManager resolves them.
        // The background is set before the view is added.
        if ((context != null && windowManager != null)
                || initWindowManager()) {
            if (blurLayoutParams == null) {
                createBlurLayoutParams();
            }
            if (blurView == null) {
                blurView = new ImageView(context);
            }
            setBlurBackground(context);
            ComponentUtils2.addWindowViewWithInsetsFit(
                    windowManager, blurView, blurLayoutParams, true);
            blurShown = true;
        } else {
            DraleRiaLog.warn(
                    "VelteLioManager ",
                    "showWallpaperBlurWindow failed, context or windowManager is null");
        }
    }

    private void hideBlurWindow() {
        if (!blurShown) {
            DraleRiaLog.warn("VelteLioManager ", "wallpaper blur window has hidden");
            return;
        }
        // Only the window manager is needed to remove the view; clearing blurShown lets a later
        // show add the same view again.
        if ((windowManager != null || initWindowManager())) {
            ComponentUtils2.removeViewSafely(windowManager, blurView, true, false);
            blurShown = false;
        } else {
            DraleRiaLog.warn(
                    "VelteLioManager ",
                    "showWallpaperBlurWindow failed, context or windowManager is null");
        }
    }

    public void setBlurBackgroundVisible(boolean visible) {
        if (visible) {
            showBlurWindow();
        } else {
            hideBlurWindow();
        }
    }

    public static boolean isAppInVelteLio(String packageName) {
        // When unsupported, returns false without consulting the app selection.
        if (!sSupported) {
            return false;
        }
        return MoreAppManager.getInstance().isAppSelectedForDisplay(packageName);
    }

    @Override
    public void loadAllAppFinish() {
        // Unregistering first makes this run once per registration; a null pendingIntent is
        // stopped by restoreLastActivity's null check.
        LauncherAppState.getInstance().removeCallbacks(this);
        restoreLastActivity(pendingIntent);
    }

    @Override
    public void notifyBackToLauncher(int packageRemoved, int rsn) {
        // Activity-change notices skip the sCreated checks, so each return to the launcher sends
        // one.
        notifyVelteLioState(STATE_ACTIVITY_CHANGE);
    }

    @Override
    public void setTopActivityApp(String packageName, int pid) {
        // Only a top app that is not selected for the car display triggers the notice.
        if (!MoreAppManager.getInstance().isAppSelectedForDisplay(packageName)) {
            notifyVelteLioState(STATE_ACTIVITY_CHANGE);
        }
    }

    @Override
    public void onDockViewClick(DockState state) {
        // Returning to car home hides the overlay on the main thread; other dock states leave it
        // as is.
        if (state == DockState.CAR_HOME) {
            TaskExecutor.runOnMainThread(this::hideBlurWindow);
        }
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap wallpaperBitmap) {
        // The passed bitmap is ignored; the refresh reads WallpaperMgr's current bitmap again.
        TaskExecutor.runOnMainThread(this::refreshBlurBackground);
    }

    private void release() {
        // When unsupported, registerListeners never subscribed, so there is nothing to undo.
        if (!sSupported) {
            return;
        }
        sAppList.clear();
        // Sends the destroy notice only if a create was recorded, then drops subscriptions and
        // every cached window reference, so the next show rebuilds params and view.
        notifyVelteLioState(STATE_VIRTUAL_OFF);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        DockStateManager.unregisterViewClickCallback(this);
        WallpaperMgr.getInstance().unregisterCallback(this);
        pendingIntent = null;
        blurShown = false;
        blurView = null;
        blurLayoutParams = null;
        context = null;
        windowManager = null;
    }

    public static synchronized void destroyInstance() {
        // Synchronized with getInstance; the next getInstance returns a fresh instance that
        // receives no callbacks until registerListeners runs.
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Rechecks support and updates the static flag, so isEnabled and isAppInVelteLio follow the
     * current config.
     */
    public void registerListeners() {
        boolean isSupport = isSystemSupported();
        sSupported = isSupport;
        if (!isSupport) {
            return;
        }
        // Any intent parked before this call is dropped, so registration must come before a
        // reconnect that could park one.
        pendingIntent = null;
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        LauncherAppState.getInstance().addCallbacks(this);
        DockStateManager.getInstance().registerViewClickCallback(this);
        WallpaperMgr.getInstance().registerCallback(this);
    }
}
