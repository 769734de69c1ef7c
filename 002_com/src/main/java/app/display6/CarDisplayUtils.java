/*
 * Works out the car display's size, density, usable area and content area, builds and launches app
 * intents on that display, and loads wallpaper bitmaps. Most raw values come from
 * CarDisplayWrapperUtils, and the dock size from DockSizeManager is taken off the width in
 * landscape or off the height in portrait. The shared state is a cache of car-display contexts
 * keyed by dark mode, filled lazily by getCarDisplayContext and getContextForUiMode and emptied by
 * clearContextCache or resetDisplayCache. startActivitySafely checks in a fixed order whether
 * phone mode, navigation cruise handling, the free-form map card, the full map, a trial dialog,
 * the VelteLio path or an open-app tips dialog takes the launch before it starts the activity
 * itself.
 */
package app.display6;

import app.veltelio.VelteLioManager;
import app.mobile.SettingsHelper;
import app.status.ThirdPartyAppStatusManager;
import app.statusbar.StatusBarUtils;
import app.cardata.CarDataChannelManager;
import app.transfer.CarAppStartManager;
import app.util3.CarDisplayWrapperUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import gallery.GalleryFileUtils;
import gallery.GalleryImageUtil;

import draleria.theme.ThemeFileUtils;
import draleria.theme.ZipFileCache;

import app.exception.CarChannelNotFoundException;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.DimenRes;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.conf.CommonThemeContainer;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Display utils
 */
public class CarDisplayUtils {
    /**
     * Holds at most two entries, one for dark (true) and one for light (false). Only non-null
     * contexts are stored, so a failed creation is tried again on the next lookup.
     */
    private static final Map<Boolean, Context> displayContextCache = new ConcurrentHashMap<>(0);

    /**
     * Guards getWallpaperBitmap only. The static synchronized methods lock the class object
     * instead, so holding this lock does not exclude them.
     */
    private static final Object displayLock = new Object();

    /**
     * Get wallpaper bitmap
     *
     * @param wallpaperId wallpaper id
     * @param deviceInfo deviceInfo
     * @return wallpaper bitmap
     */
    public static Bitmap getWallpaperBitmap(int wallpaperId, DeviceInfo deviceInfo) {
        // Sources are tried in this order: the preview theme image, then the applied image (only
        // for online themes), then the wallpaper for wallpaperId inside the theme zip, then the
        // default wallpaper in that zip. The result is null when the zip is absent and the earlier
        // steps failed.
        synchronized (displayLock) {
            String previewWallpaperPath =
                    GalleryFileUtils.getGalleryPath(deviceInfo, "previewCarTheme");
            Bitmap wallpaperBitmap = null;
            // An empty preview path, or a thumbnail that fails to load, falls through to the
            // applied-theme check instead of returning.
            if (!TextUtils.isEmpty(previewWallpaperPath)) {
                DraleRiaLog.debug("CarDisplayUtils ", "PREVIEW_THEME");
                wallpaperBitmap = GalleryImageUtil.loadThumbnailForDevice(previewWallpaperPath, deviceInfo,
                        getCarDisplayDensityDpi()).orElse(null);
                if (wallpaperBitmap != null) {
                    return wallpaperBitmap;
                }
            }
            String appliedWallpaperPath =
                    GalleryFileUtils.getGalleryPath(deviceInfo, "applyCarTheme");
            String themeType =
                    DraleRiaSettings.getInstance().getString("ThemeType", "");
            // The applied image is used only when the stored ThemeType is exactly
            // "OnlineThemeType". Any other or missing type skips it, even when the path exists.
            if (!TextUtils.isEmpty(appliedWallpaperPath) && "OnlineThemeType".equals(themeType)) {
                DraleRiaLog.debug("CarDisplayUtils ", "ONLINE_THEME_TYPE");

                wallpaperBitmap = GalleryImageUtil.loadThumbnailForDevice(appliedWallpaperPath, deviceInfo,
                        getCarDisplayDensityDpi()).orElse(null);
                if (wallpaperBitmap != null) {
                    return wallpaperBitmap;
                }
            }

            Optional<ZipFileCache> draleRiaThemeZipFile = ZipFileCache.get(ThemeFileUtils.getThemePath(),
                    "com.huawei.draleria");
            // Example: wallpaperId R.drawable.car_display_utils_drawable gives
            // "res/drawable-nodpi/home_wallpaper_0_default_249.jpg".
            final String wallpaperPath = "res/drawable-nodpi/" + getWallpaperName(wallpaperId)
                    + ".jpg";
            if (draleRiaThemeZipFile.isPresent()) {
                wallpaperBitmap = draleRiaThemeZipFile.get().getBitmap(wallpaperPath, getCarDisplayDensityDpi());
                // A miss on the chosen name retries with the fixed default name, so a zip holding
                // only the default image still yields a bitmap.
                if (wallpaperBitmap == null) {
                    wallpaperBitmap = draleRiaThemeZipFile.get().getBitmap(
                            "res/drawable-nodpi/" + getDefaultWallpaperName()
                                    + ".jpg", getCarDisplayDensityDpi());
                }
            }
            return wallpaperBitmap;
        }
    }

    /**
     * Returns false unless the intent carries IS_START_NAVIGATION true. Otherwise it records the
     * package as the device navigation package before it asks whether that package is cruising, so
     * the record is made whatever the answer.
     */
    private static boolean handleNavigationIntent(String packageName, Intent intent) {
        if (!IntentWrapperUtils
                .getBooleanExtra(intent, "IS_START_NAVIGATION", false)) {
            DraleRiaLog.debug("CarDisplayUtils ", "IS_START_NAVIGATION false");
            return false;
        }
        CarMapController.getInstance().setDeviceNavPackageName(packageName);
        return CarMapController.getInstance().isCruising(packageName);
    }

    /**
     * 上报点击相关数据
     *
     * @param reporterEvent 事件
     * @param action 动作
     * @param isSelect 是否选择
     * @param pkgName 包名
     */
    public static void reportDialogAction(int reporterEvent, int action, int isSelect, String pkgName) {
        // Locale.ROOT keeps the %d digits ASCII whatever the device locale is. Example: (0, 1, 1,
        // "a.b") gives {"type":0,"action":1,"isChecked":1, "package":"a.b"}.
        String reportData = String.format(Locale.ROOT,
                "{\"type\":%d,\"action\":%d,\"isChecked\":%d, \"package\":\"%s\"}", reporterEvent, action, isSelect,
                pkgName);
        // Every dialog action is sent under event id 191, and the type field inside the payload
        // tells the actions apart.
        BdReporter.reportE(CarApplication.getAppContext(), 191, reportData);
    }

    /**
     * Clear context cache
     */
    public static synchronized void clearContextCache() {
        displayContextCache.clear();
    }

    /**
     * Reset display cache
     *
     */
    public static synchronized void resetDisplayCache() {
        // Unlike clearContextCache, this also resets the display held by CarDisplayWrapperUtils,
        // so later size and display lookups start fresh as well.
        CarDisplayWrapperUtils.resetDisplay();
        displayContextCache.clear();
    }

    /**
     * Sends the opened-app notice over the AC service channel. A missing channel is only logged,
     * and a null manager is skipped without a log.
     */
    private static void notifyAppStart(String pkgName) {
        try {
            CarAppStartManager carAppStartManager =
                    CarDataChannelManager.getInstance().getAcServiceChannel();
            if (carAppStartManager != null) {
                carAppStartManager.notifyAppOpened(pkgName);
            }
        } catch (CarChannelNotFoundException error) {
            DraleRiaLog.error("CarDisplayUtils ", "CarAppStartMgr channel not found");
        }
    }

    private static void showOpenAppTips(String pkgName, Context context, Intent intent,
            BlockAndWhiteListInfo.PhoneAppInfo phoneAppRuleInfo) {
        // The keys below are read by DialogWindowManager. The dialog has no title and marks its
        // left button as the emphasized one.
        Bundle bundle = new Bundle();
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", phoneAppRuleInfo.getOpenCarAppTips());
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT",
                CarApplication.getInstance().getString(R.string.os_cancel_label));
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT",
                CarApplication.getInstance().getString(R.string.os_ok_label));
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TEXT",
                CarApplication.getAppContext().getString(R.string.msg_notification_has_been_confirmed));
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");

        DialogWindowManager.DialogCallback callback = new DialogWindowManager.DialogCallback() {
            @Override
            public void onButtonClick(String key, boolean isCheckboxSelected, Bundle dialogBundle) {
                // Every click is reported, whichever button it was. The action is 1 for the left
                // button and 0 for any other key, and isChecked records the checkbox.
                reportDialogAction(0, "left".equals(key) ? 1 : 0, isCheckboxSelected ? 1 : 0, pkgName);
                // Only the left button goes on with the launch, and any other key just closes the
                // flow after reporting.
                if (!"left".equals(key)) {
                    return;
                }
                // Storing true under "isShowOpenCarAppTips" plus the package makes
                // showOpenAppTipsIfNeeded skip this dialog for that package from then on.
                if (isCheckboxSelected) {
                    SettingsHelper.putBoolean("isShowOpenCarAppTips" + pkgName, isCheckboxSelected);
                }
                try {
                    // The intent started here is the one passed in, not the result of
                    // buildLaunchIntent, so it lacks the extras that startActivitySafely adds on
                    // its direct path.
                    AnimManager.getInstance().startAnimFromIntent(intent);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException error) {
                    DraleRiaLog.error("CarDisplayUtils ", "ActivityNotFoundException ");
                }
            }
        };
        // The callback is registered under the same key that showViewWithBundle uses below. It
        // must be registered first so that a click on the shown dialog reaches it.
        DialogWindowManager
                .getInstance()
                .registerCallback(callback, "showOpenAppTips");
        DialogWindowManager.getInstance().showViewWithBundle("showOpenAppTips", bundle);
    }

    /**
     * Start car display activity
     *
     * @param context context
     * @param intent intent
     * @return start result
     */
    public static int startActivitySafely(final Context context, Intent intent) {
        // The return value is 0 when the launch is taken by some path, -1 on failure, or the value
        // of showFreeForm when the free-form card takes the intent.
        if (context == null || intent == null) {
            DraleRiaLog.warn("CarDisplayUtils ", "startActivityForResultSafely fail context null or intent null");
            return -1;
        }

        // In phone mode, none of the car-display handling below applies.
        if (MapConstant.isPhoneMode()) {
            return ComponentUtils2.startActivitySafely(context, intent);
        }
        String pkgName = getPackageNameFromIntent(intent);
        // A navigation intent for a package that is cruising ends that cruise before anything
        // else. When the free-form card is not working, the intent is also marked as not started
        // from voice and the card state is set to not ready.
        if (handleNavigationIntent(pkgName, intent)) {
            if (!MapFreeFormCardManager.getInstance().isCardModeWorking()) {
                intent.putExtra("IS_START_FROM_VOICE", false);
                MapFreeFormCardManager.getInstance().setStateReady(false);
            }
            CarCruiseManager.endCruise(pkgName, null);
        }
        // Each of the next three checks can take the intent completely and returns without
        // starting an activity here.
        if (MapFreeFormCardManager.getInstance().isNeedShowFreeForm(intent)) {
            return MapFreeFormCardManager.getInstance().showFreeForm(true, intent);
        }
        if (MapFreeFormCardManager.getInstance().startFullMap(intent)) {
            return 0;
        }
        if (HagBlockWhiteManager.getInstance().showTrialDialog(pkgName, intent)) {
            return 0;
        }
        // The launch intent is built once here, because both the VelteLio path and the direct
        // start below use it.
        Intent launchIntent = buildLaunchIntent(intent);
        // This check uses intent.getPackage() alone, not pkgName, which may have come from an
        // extra or a URI instead.
        if (VelteLioManager.isAppInVelteLio(intent.getPackage())) {
            AnimManager.getInstance().startAnimFromIntent(intent);
            VelteLioManager.startActivityInVelteLio(context, launchIntent);
            return 0;
        }

        // Sends state 1 before the tips check, so it goes out even when a dialog then defers the
        // launch.
        VelteLioManager.notifyVelteLioState(1);
        // A shown tips dialog counts as success: 0 is returned at once, and the activity is
        // started later, if at all, from the dialog callback.
        if (showOpenAppTipsIfNeeded(pkgName, context, intent)) {
            return 0;
        }
        try {
            // The transition animation is started before the activity, so a start that throws
            // still leaves the animation triggered.
            AnimManager.getInstance().startAnimFromIntent(intent);
            context.startActivity(launchIntent);
            return 0;
        } catch (ActivityNotFoundException error) {
            DraleRiaLog.error("CarDisplayUtils ", "ActivityNotFoundException ");
            return -1;
        } catch (SecurityException error) {
            DraleRiaLog.error("CarDisplayUtils ", "Launcher does not have the permission to launch ");
            return -1;
        }
    }

    /**
     * Shows the dialog only when all of these hold: the package name is not empty, the user has
     * not confirmed it before, the package's task id differs from the casting display id, the
     * intent is not an app restart, and a rule with non-empty tip text exists for the package.
     */
    private static boolean showOpenAppTipsIfNeeded(String pkgName, Context context, Intent intent) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (!SettingsHelper.getBoolean("isShowOpenCarAppTips" + pkgName, false)
                && CommonUtil.getTaskIdByPkgName(pkgName) != getCastingDisplayId()) {
            if (IntentWrapperUtils.getBooleanExtra(intent, "isRestartApp", false)) {
                DraleRiaLog.warn("CarDisplayUtils ", "is restart app");
                return false;
            }
            BlockAndWhiteListInfo.PhoneAppInfo phoneAppRuleInfo =
                    HagBlockWhiteManager.getInstance().findPhoneAppRule(pkgName).orElse(null);
            if (phoneAppRuleInfo != null && !TextUtils.isEmpty(phoneAppRuleInfo.getOpenCarAppTips())) {
                DraleRiaLog.debug("CarDisplayUtils ", "show open app tips.");
                showOpenAppTips(pkgName, context, intent, phoneAppRuleInfo);
                // When MDMP blocking is active, the app-opened notice is sent as soon as the
                // dialog is shown, before the user has chosen.
                if (ThirdPartyAppStatusManager.getInstance().isMdmpBlocking()) {
                    notifyAppStart(pkgName);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Get usable car display size
     *
     * @return usable car display size
     */
    public static Point getCarDisplaySize() {
        // The dock offset is removed only when a car display context can be made; otherwise the
        // raw size is returned. Example: raw 1920x720 in landscape with a dock of 120 gives (1800,
        // 720), and in portrait it would give (1920, 600).
        int rawWidth = getRawWidth();
        int rawHeight = getRawHeight();
        int offset;
        if (getCarDisplayContext().isPresent()) {
            offset = DockSizeManager.getInstance().getEffectiveDockSize();
        } else {
            offset = 0;
        }
        boolean isLandscape = isLandscape();
        int width = isLandscape ? rawWidth - offset : rawWidth;
        int height = isLandscape ? rawHeight : rawHeight - offset;
        return new Point(width, height);
    }

    /**
     * Get match car Density
     *
     * @return car Density
     */
    public static float getCarDisplayDensity() {
        // Returns 0 when no car display context is available, so a caller that divides by the
        // result has to check for 0 first.
        Optional<Context> carDisplayContext = getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.warn("CarDisplayUtils ", "saveOrUpdateConnectedDeviceInfo "
                + "ret false, reason:car display context is null");
            return 0F;
        }
        DisplayMetrics metrics = carDisplayContext.get().getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Get match car DensityDpi
     *
     * @return car DensityDpi
     */
    public static int getCarDisplayDensityDpi() {
        // Falls back to DisplayMetrics.DENSITY_DEFAULT, 160 dpi, when there is no car display
        // context, so wallpaper thumbnails still get a usable density.
        Optional<Context> carDisplayContext = getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.warn("CarDisplayUtils ", " getCarDisplayDensityDpi false, reason:car display context is null");
            return DisplayMetrics.DENSITY_DEFAULT;
        }
        Resources resources = carDisplayContext.get().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Get current display context from cache map
     *
     * @return display context
     */
    public static synchronized Optional<Context> getCarDisplayContext() {
        // The cache key follows the current dark-mode state from ThemeConfigManager, so a theme
        // switch picks the other entry rather than changing the cached context.
        boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
        Context cachedContext = displayContextCache.get(isDarkMode);
        if (cachedContext != null) {
            return Optional.of(cachedContext);
        }
        return getContextForUiMode(isDarkMode);
    }

    /**
     * Create display context for dark or light mode
     *
     * @param isDarkMode if is dark mode
     * @return new display context for target ui mode
     */
    public static Optional<Context> getContextForUiMode(boolean isDarkMode) {
        // Repeats the cache lookup because this method is public and can be called directly. A
        // miss builds a new context through createUiModeContext.
        Context cachedContext = displayContextCache.get(isDarkMode);
        if (cachedContext != null) {
            return Optional.of(cachedContext);
        }
        Context newContext = createUiModeContext(isDarkMode).orElse(null);
        if (newContext != null) {
            displayContextCache.put(isDarkMode, newContext);
        }
        return Optional.ofNullable(newContext);
    }

    /**
     * Get which height content view can display
     *
     * @param context Context
     * @return content view height
     */
    public static int getContentHeight(Context context) {
        // Landscape keeps the full raw height. Portrait subtracts the dock, and both then subtract
        // the status bar height of the given context. Example: a 720 px portrait height with a 100
        // px dock and a 40 px status bar gives 580.
        if (context == null) {
            return 0;
        }
        int displayHeight = getRawHeight();
        displayHeight =
                isLandscape() ? displayHeight : (displayHeight - DockSizeManager.getInstance().getEffectiveDockSize());
        return displayHeight - StatusBarUtils.getStatusBarHeight(context);
    }

    /**
     * Get which width content view can display
     *
     * @return content view width
     */
    public static int getContentWidth() {
        // Example: a 1920 px raw width in landscape with a 120 px dock gives 1800, and in portrait
        // it stays 1920.
        int displayWidth = getRawWidth();
        return isLandscape() ? (displayWidth - DockSizeManager.getInstance().getEffectiveDockSize()) : displayWidth;
    }

    /**
     * Get display info bundle
     *
     * @return display info bundle
     */
    public static Bundle getDisplayInfoBundle() {
        // Returns an empty bundle when either the card rect or the car display is missing. Callers
        // must therefore handle the keys being absent.
        Rect cardRect = MapFreeFormCardManager.getInstance().getCardRect();
        int dockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        Bundle info = new Bundle();
        Display carDisplay = getCarDisplay().orElse(null);
        if (cardRect == null || carDisplay == null) {
            return info;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        carDisplay.getRealMetrics(displayMetrics);
        // Adds the dock back to the card rect along the axis where the dock sits: width in
        // landscape, height in portrait. Example: a 1800x720 card in landscape with a 120 px dock
        // gives widthPixels 1920.
        int widthPixels = isLandscape() ? (cardRect.width() + dockSize) : cardRect.width();
        int heightPixels = isLandscape() ? cardRect.height() : (cardRect.height() + dockSize);
        // The keys end with a space, so readers have to use these exact strings.
        info.putInt("widthPixels ", widthPixels);
        info.putInt("heightPixels ", heightPixels);
        info.putInt("densityDpi ", displayMetrics.densityDpi);
        info.putBoolean("isLand ", isLandscape());
        return info;
    }

    /**
     * Get side padding of page content: a wider car screen gets a larger margin
     *
     * @param context Context
     * @return side padding in pixels
     */
    public static int getSidePadding(Context context) {
        // Uses the raw display width, not the width of the given context. Example: a width below
        // screen_threshold_narrow gets side_margin, a width below screen_threshold_middle gets
        // side_margin_large_middle, and any wider screen gets side_margin_large.
        Resources resources = context.getResources();
        int screenWidth = getRawWidth();
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.screen_threshold_narrow)) {
            return resources.getDimensionPixelSize(R.dimen.side_margin);
        }
        if (screenWidth < resources.getDimensionPixelSize(R.dimen.screen_threshold_middle)) {
            return resources.getDimensionPixelSize(R.dimen.side_margin_large_middle);
        }
        return resources.getDimensionPixelSize(R.dimen.side_margin_large);
    }

    /**
     * Get dock width
     *
     * @param context Context
     * @return dock width
     */
    public static int getDockWidthPixels(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        if (context.getResources() == null) {
            return 0;
        }
        // Content width already excludes the dock in landscape, so the dock width is picked from
        // the space left beside it, using the thresholds assist_min_screen_w and
        // assist_medium_screen_w.
        int contentWidth = getContentWidth();
        if (contentWidth < resources.getDimensionPixelSize(R.dimen.assist_min_screen_w)) {
            return resources.getDimensionPixelSize(R.dimen.dp46);
        }
        if (contentWidth < resources.getDimensionPixelSize(R.dimen.assist_medium_screen_w)) {
            return resources.getDimensionPixelSize(R.dimen.dp56);
        }
        return resources.getDimensionPixelSize(R.dimen.dp64);
    }

    private static Optional<Context> createCarDisplayContext() {
        Display carDisplay = getCarDisplay().orElse(null);
        if (carDisplay != null) {
            // The display context comes from the application context bound to the car display. It
            // does not yet carry the car UI mode; createUiModeContext adds that.
            return Optional.ofNullable(CarApplication.getAppContext().createDisplayContext(carDisplay));
        }
        return Optional.empty();
    }

    /**
     * Build draleria mode intent
     *
     * @param intent normal intent
     * @return draleria launch intent
     */
    public static Intent buildLaunchIntent(Intent intent) {
        // A null intent is returned as null, and a non-null intent is never changed in place.
        if (intent == null) {
            return intent;
        }
        // Works on a copy, so the caller's intent keeps its own extras.
        Intent launchIntent = new Intent(intent);
        launchIntent.setComponent(intent.getComponent());
        boolean isStartOnPhone =
                IntentWrapperUtils.getBooleanExtra(intent, "isStartOnPhone", false);
        // Cruise handling may return a different intent, and every extra added below goes onto
        // that returned intent.
        launchIntent = CruiseUtils.handleCruiseIntent(launchIntent, isStartOnPhone);

        // Orientation comes from the display's real size. With no car display it defaults to
        // landscape (true).
        boolean isLand;
        Optional<Display> carDisplay = getCarDisplay();
        if (carDisplay.isPresent()) {
            Display display = carDisplay.get();
            Point point = new Point();
            display.getRealSize(point);
            isLand = isLandscapeSize(point.x, point.y);
        } else {
            isLand = true;
        }

        // displayId is 0 and isDraleRiaMode is false when there is no car display or the caller asked
        // to start on the phone.
        launchIntent.putExtra("displayId", getCarDisplay().isPresent() && !isStartOnPhone
                ? getCarDisplay().get().getDisplayId() : 0);
        // screenMode is always 1 here.
        launchIntent.putExtra("screenMode", 1);
        launchIntent.putExtra("isDraleRiaMode", getCarDisplay().isPresent() && !isStartOnPhone);
        launchIntent.putExtra("isLand", isLand);
        // The three screen extras are added only when a car display exists, so receivers must
        // allow them to be missing.
        if (carDisplay.isPresent()) {
            Display display = carDisplay.get();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            launchIntent.putExtra("ScreenWidthPixels", displayMetrics.widthPixels);
            launchIntent.putExtra("ScreenHeightPixels", displayMetrics.heightPixels);
            launchIntent.putExtra("ScreenDensity", displayMetrics.density);
        }
        // Dark mode here comes from CommonThemeContainer, while the context cache and
        // getWallpaperResId read it from ThemeConfigManager.
        launchIntent.putExtra("isDarkMode",
                CommonThemeContainer.getInstance().isDarkMode());

        launchIntent.putExtra("isNeedDefaultFocus", CarKnobUtils.isNeedSetKnobInputType());
        launchIntent.putExtra("primaryInput", CarKnobUtils.getDeviceInfoValue("PRIMARY_INPUT"));
        launchIntent.putExtra("inputFeatures", CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES"));
        launchIntent.putExtra("isDraleRiaNaviUseVerticalScreenLayout", true);
        // An AMap URI is considered only when the intent has no data yet and names a component.
        if (launchIntent.getData() == null && launchIntent.getComponent() != null) {
            CommonUtil.setAmapUri(launchIntent, launchIntent.getComponent().getPackageName(), isStartOnPhone);
        }

        return launchIntent;
    }

    /**
     * Get usable car display rect
     *
     * @return usable car display rect
     */
    public static Rect getUsableRect() {
        // The display size stays (0, 0) when there is no car display. Example: a 1920x720
        // landscape display with a 120 px dock gives the rect (120, 0, 1920, 720), and in portrait
        // the dock is cut from the bottom instead.
        Rect rect = new Rect();
        Point displaySize = new Point();
        Optional<Display> carDisplay = getCarDisplay();
        if (carDisplay.isPresent()) {
            carDisplay.get().getRealSize(displaySize);
        }
        if (isLandscape()) {
            rect.left = DockSizeManager.getInstance().getEffectiveDockSize();
            rect.right = displaySize.x;
            rect.top = 0;
            rect.bottom = displaySize.y;
        } else {
            rect.left = 0;
            rect.right = displaySize.x;
            rect.top = 0;
            rect.bottom = displaySize.y - DockSizeManager.getInstance().getEffectiveDockSize();
        }
        return rect;
    }

    /**
     * Get package name from intent
     *
     * @param intent intent
     * @return package name
     */
    public static String getPackageNameFromIntent(Intent intent) {
        // The package name is looked up in this order: the intent's package, the "packageName"
        // extra, then the package mapped from the data URI. If none is found the result is "", so
        // the result is never null.
        if (intent == null) {
            return "";
        }
        String packageName;
        if (!TextUtils.isEmpty(intent.getPackage())) {
            packageName = intent.getPackage();
        } else {
            packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        }
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        if (intent.getData() != null) {
            Optional<String> uriToPackageName = BaseMapConstant.getUriToPackageName(intent.getData().toString());
            if (uriToPackageName.isPresent()) {
                return uriToPackageName.get();
            }
        }
        return "";
    }

    /**
     * Get a dimension by its resource ID.
     *
     * @param context Context
     * @param scaleFactor Scale factor
     * @param id Resource id
     * @return dimension
     */
    public static float getScaledDimension(Context context, float scaleFactor, @DimenRes int id) {
        // The scale is applied only when it is strictly between 0 and 1. Otherwise the unscaled
        // pixel size is returned. Example: scale 0.5 on a 40 px dimension gives 20.0, and scale
        // 1.5 gives 40.0.
        if (context == null) {
            return 0F;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return 0F;
        }

        if (Float.compare(scaleFactor, 0.0F) > 0 && Float.compare(scaleFactor, 1.0F) < 0) {
            return resources.getDimensionPixelSize(id) * scaleFactor;
        }

        return resources.getDimensionPixelSize(id);
    }

    /**
     * Get screen ratio
     *
     * @param width screen width
     * @param height screen height
     * @return screen ratio
     */
    public static float getScreenRatio(int width, int height) {
        if (width > 0 && height > 0) {
            // Rounds to four decimals. Example: 1920 x 720 gives 2.6667.
            return Math.round((float) width / height * 10000) / 10000f;
        }
        DraleRiaLog.warn("CarDisplayUtils ", "screen width or height is wrong.");
        // Any zero or negative side returns the fixed ratio 1.33 instead of dividing.
        return 1.33F;
    }

    /**
     * get scale to fit content layout to real screen size
     *
     * @param context Context
     * @return scale factor
     */
    public static float getScaleFactor(Context context) {
        // Returns 1.0 unless the content area is smaller than the minimum view size in some
        // dimension, and never scales up.
        if (context == null) {
            return 1.0f;
        }
        int contentWidth = getContentWidth();
        int contentHeight = getContentHeight(context);
        if (contentWidth == 0 || contentHeight == 0) {
            return 1.0f;
        }

        int minViewWidth = context.getResources().getDimensionPixelSize(R.dimen.min_view_width);
        int minViewHeight = context.getResources().getDimensionPixelSize(R.dimen.min_view_height);
        // Portrait uses a separate minimum height resource, while the minimum width is the same in
        // both orientations.
        if (!isLandscape()) {
            minViewHeight = context.getResources().getDimensionPixelSize(R.dimen.min_view_height_for_portrait);
        }

        if (minViewWidth <= 0 || minViewHeight <= 0) {
            return 1.0f;
        }

        if (contentWidth >= minViewWidth && contentHeight >= minViewHeight) {
            return 1.0f;
        }

        // The smaller ratio wins, so both dimensions fit. Example: content 1000x500 against a
        // minimum of 1200x600 gives min(0.833, 0.833) = 0.833.
        float scale = Math.min((float) contentWidth / minViewWidth, (float) contentHeight / minViewHeight);
        return scale;
    }

    private static Optional<Context> createUiModeContext(boolean isDarkMode) {
        // A cached context whose uiMode already matches is returned unchanged, so a cache hit
        // costs no new context.
        Context targetContext = displayContextCache.get(isDarkMode);
        boolean isNeedCreate = targetContext == null;
        if (isNeedCreate) {
            targetContext = createCarDisplayContext().orElse(null);
            if (targetContext == null) {
                DraleRiaLog.warn("CarDisplayUtils ", "car context is null, update ui mode fail");
                return Optional.empty();
            }
        }
        // Example: dark mode gives UI_MODE_NIGHT_YES | UI_MODE_TYPE_CAR, and light mode gives
        // UI_MODE_NIGHT_NO | UI_MODE_TYPE_CAR.
        int expectUiMode = (isDarkMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO)
                | Configuration.UI_MODE_TYPE_CAR;
        Configuration targetConfiguration = targetContext.getResources().getConfiguration();
        if (isNeedCreate || targetConfiguration.uiMode != expectUiMode) {
            DraleRiaLog.debug("CarDisplayUtils ", "update car context");
            // The Configuration read from the resources is changed in place and then used to
            // derive a new configuration context.
            targetConfiguration.uiMode = expectUiMode;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Real metrics are read from the car display when one exists. Otherwise the freshly
            // constructed DisplayMetrics is copied as it is.
            getCarDisplay().ifPresent(display -> fillRealMetrics(displayMetrics, display));
            targetContext = targetContext.createConfigurationContext(targetConfiguration);
            // Overwrites the new context's display metrics so its sizes and density follow the car
            // display's real metrics.
            targetContext.getResources().getDisplayMetrics().setTo(displayMetrics);
        }
        return Optional.of(targetContext);
    }

    /**
     * Get wallpaper resource id
     *
     * @param screenWidth Screen width
     * @param screenHeight Screen height
     * @return wallpaper resource id
     */
    public static int getWallpaperResId(final int screenWidth, final int screenHeight) {
        int resId;
        // Four resources are chosen by two choices: wide or narrow, then dark or light. The first
        // two are the wide ones, and getWallpaperName maps them to the 0 wallpaper name.
        boolean isWideScreen = isLandscapeSize(screenWidth, screenHeight);
        boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
        if (isWideScreen) {
            resId = isDarkMode ? R.drawable.car_display_utils_drawable : R.drawable.car_display_utils_drawable_2;
        } else {
            resId = isDarkMode ? R.drawable.car_display_utils_drawable_3 : R.drawable.car_display_utils_drawable_4;
        }
        return resId;
    }

    private static String getWallpaperName(int wallpaperId) {
        String wallpaperName = "home_wallpaper_1_default_11";
        // The wide pair maps to "home_wallpaper_0_default_249", and the narrow pair keeps the
        // default name. Any other id uses the 0 name in landscape and the default in portrait.
        switch (wallpaperId) {
            case R.drawable.car_display_utils_drawable:
            case R.drawable.car_display_utils_drawable_2:
                wallpaperName = "home_wallpaper_0_default_249";
                break;
            case R.drawable.car_display_utils_drawable_3:
            case R.drawable.car_display_utils_drawable_4:
                break;
            default:
                if (isLandscape()) {
                    wallpaperName = "home_wallpaper_0_default_249";
                }
        }
        return wallpaperName;
    }

    private static String getDefaultWallpaperName() {
        return "home_wallpaper_1_default_11";
    }

    public static boolean isLandscape() {
        return CarDisplayWrapperUtils.isLandscape();
    }

    /**
     * Check if display size is wide screen
     *
     * @param width display width
     * @param height display height
     * @return true if display size is wide screen
     */
    public static boolean isLandscapeSize(int width, int height) {
        return CarDisplayWrapperUtils.isWideScreen(width, height);
    }

    private static void fillRealMetrics(DisplayMetrics displayMetrics, Display display) {
        display.getRealMetrics(displayMetrics);
    }

    /**
     * Locks the class object, the same lock used by getCarDisplayContext and the cache reset
     * methods.
     */
    public static synchronized Optional<Display> getCarDisplay() {
        return CarDisplayWrapperUtils.getDisplay();
    }

    public static int getRawHeight() {
        return CarDisplayWrapperUtils.getDisplayHeight();
    }

    public static int getCastingDisplayId() {
        // The casting display id comes from a system property and is -1 when unset.
        return SystemPropertiesEx.getInt("hw.pc.casting.displayid", -1);
    }

    public static Point getRawSize() {
        return CarDisplayWrapperUtils.getDisplaySize();
    }

    public static int getRawWidth() {
        return CarDisplayWrapperUtils.getDisplayWidth();
    }

    /**
     * The x coordinate of the car display where an injected tap lands: its horizontal middle.
     *
     * @return x in pixels
     */
    public static float getTouchX() {
        // Example: a raw width of 1920 gives 960.0.
        return getRawWidth() / 2.0f;
    }

    public static Optional<WindowManager> getWindowManager(Context context) {
        return CarDisplayWrapperUtils.getWindowManager(context);
    }
}
