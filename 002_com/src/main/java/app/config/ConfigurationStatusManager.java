/*
 * Keeps one process-wide record of the last seen theme, locale, layout direction, UI mode, desk
 * style, navigation bar style and orientation, and compares each new Configuration against it.
 * init seeds most of the record from the context's current configuration. Each
 * onConfigurationChanged call then updates the record and acts only where a value differs: it
 * tells the registered ConfigurationCallbacks, refreshes app names or icons, updates shortcuts or
 * sends an unsupported-scene broadcast. Callbacks can be registered and unregistered at any time,
 * and notification walks them in registration order.
 */
package app.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.ui.screen.NavigationBarStyle;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;

import broadcast.BroadcastUtil;
import app.constant.ConfigFlags;
import app.display4.ScreenUtils;
import app.shortcut.ShortcutUtils;
import splitscreen.AutoSplitScreenModeManager;
import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks configuration changes and notifies the registered callbacks
 *
 */
public class ConfigurationStatusManager {
    private static final String TAG = "ConfigurationStatusManager ";

    // Instance
    private static final ConfigurationStatusManager instance = new ConfigurationStatusManager();

    // Listeners
    private final CopyOnWriteArrayList<ConfigurationCallbacks> callbacks = new CopyOnWriteArrayList<>();

    // Config change record
    private Locale locale = null;

    /**
     * Minus one marks a value not yet read; init or the first change replaces it, so the first
     * comparison against a real value reports a change.
     */
    private int uiMode = -1;

    /**
     * init never sets this, and getLayoutDirectionFromLocale gives only LTR or RTL, neither of
     * which is -1. So the first onConfigurationChanged that reaches the locale step notifies a
     * layout direction.
     */
    private int layoutDirection = -1;

    private int themeId = -1;

    private int deskStyle = -1;

    private NavigationBarStyle navigationBarStyle = NavigationBarStyle.GESTURE;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private ConfigurationStatusManager() {
    }

    /**
     * instance
     *
     * @return the instance
     */
    public static synchronized ConfigurationStatusManager getInstance() {
        return instance;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * get config mode
     *
     * @return int
     */
    public int getUiMode() {
        return uiMode;
    }

    /**
     * handle configuration change
     *
     * @param config config
     */
    public void onConfigurationChanged(Configuration config) {
        if (config == null) {
            return;
        }

        // Update theme when the phone theme changed.
        int curThemeId = extractThemeId(config);
        if (curThemeId != themeId) {
            themeId = curThemeId;
            notifyPhoneThemeChanged();
            updateAllApps(LauncherModel.AppUpdateState.UPDATE_ICON);
        }

        handleSceneChanged(config);

        // When getLocales gives null, the layout direction, locale, UI mode and orientation steps
        // are all skipped.
        LocaleList localeList = config.getLocales();
        if (localeList != null) {
            // An empty list or a null first locale ends the call here, leaving layout direction,
            // locale, UI mode and orientation as they were.
            if (localeList.isEmpty()) {
                return;
            }

            Locale currentLocale = localeList.get(0);
            if (currentLocale == null) {
                return;
            }

            int curLayoutDirection = TextUtils.getLayoutDirectionFromLocale(currentLocale);
            if (curLayoutDirection != layoutDirection) {
                layoutDirection = curLayoutDirection;
                notifyLayoutDirectionChanged(curLayoutDirection);
            }

            DraleRiaLog.info(TAG, "carApplication locale=" + currentLocale + " ; ld=" + curLayoutDirection +
                    " ; themeId=" + themeId);

            // Local change
            if (!currentLocale.equals(locale)) {
                // Not first time to load
                if (locale != null) {
                    notifyLocaleChanged();
                }
                locale = currentLocale;
                // Update all app name when local of the device changed
                updateAllApps(LauncherModel.AppUpdateState.UPDATE_NAME);
                ShortcutUtils.updateShortcut(CarApplication.getAppContext());
            }

            if (uiMode != config.uiMode) {
                uiMode = config.uiMode;
                notifyUiModeChanged();
            }

            // Orientation is recorded only on this path, so a call that stops early keeps the
            // value from init or from an earlier call.
            orientation = config.orientation;
        }
    }

    /**
     * init the context
     *
     * @param context context
     */
    public void init(Context context) {
        // Navigation bar style is read before resources. A null resource object or configuration
        // stops the call after that, leaving theme, desk style, UI mode and orientation at their
        // defaults.
        if (context == null) {
            return;
        }
        navigationBarStyle = ScreenUtils.getNavigationBarStyle(context);

        Resources resourcesInit = context.getResources();
        if (resourcesInit == null) {
            return;
        }
        Configuration config = resourcesInit.getConfiguration();

        if (config == null) {
            return;
        }
        // Locale and layout direction are left unset here, so the first onConfigurationChanged
        // treats them as new.
        themeId = extractThemeId(config);
        deskStyle = ScreenUtils.getSimpleUiMode(config);
        uiMode = config.uiMode;
        orientation = config.orientation;
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * register callback
     *
     * @param callback callback when config is changed
     */
    public void registerCallback(ConfigurationCallbacks callback) {
        // Duplicates are ignored, so a callback registered twice is notified once per change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * unregister callback
     *
     * @param callback configuration callback
     */
    public void unregisterCallback(ConfigurationCallbacks callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    private int extractThemeId(final Configuration config) {
        if (config == null) {
            return -1;
        }
        // Reads the extra theme value through ConfigurationEx wrapping the same configuration; the
        // -1 for a null config matches the not-yet-read marker.
        ConfigurationEx configEx = new ConfigurationEx(config);
        return configEx.getExtraConfigTheme();
    }

    /**
     * Broadcast an unsupported hint when the display scene changed
     *
     * @param config config
     */
    private void handleSceneChanged(final Configuration config) {
        // Scene checks run only when split screen is supported; otherwise desk style and
        // navigation bar records are never updated here.
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            return;
        }

        Context context = CarApplication.getAppContext();
        if (!ConfigFlags.IS_PAD && ScreenUtils.isLandscape(context)) {
            DraleRiaLog.info(TAG, "handleSceneChanged AQ mobile phone landscape display.");
            BroadcastUtil.sendUnsupportedBroadcast(context.getString(R.string.notification_not_available));
        } else if (checkStyleChanged(config)) {
            BroadcastUtil.sendUnsupportedBroadcast(context.getString(R.string.draleria_disconnect_hint));
        }
    }

    /**
     * A desk style change wins and returns true without looking at the navigation bar. Otherwise a
     * navigation bar change is recorded either way, but it counts only when the old or new style
     * is GESTURE_WITH_LINE. GESTURE to GESTURE_WITH_LINE returns true; a switch between two other
     * styles returns false.
     */
    private boolean checkStyleChanged(final Configuration config) {
        int currentDeskStyle = ScreenUtils.getSimpleUiMode(config);
        if (deskStyle != currentDeskStyle) {
            DraleRiaLog.info(TAG, "desk style changed from " + deskStyle + " to " + currentDeskStyle);
            deskStyle = currentDeskStyle;
            return true;
        } else {
            NavigationBarStyle currentNavigationBar = ScreenUtils.getNavigationBarStyle(
                    CarApplication.getAppContext());
            if (navigationBarStyle != currentNavigationBar) {
                boolean isNavigationBarStyleChanged = false;
                if (navigationBarStyle == NavigationBarStyle.GESTURE_WITH_LINE ||
                        currentNavigationBar == NavigationBarStyle.GESTURE_WITH_LINE) {
                    isNavigationBarStyleChanged = true;
                    DraleRiaLog.info(TAG, "navigation bar changed from " + navigationBarStyle + " to "
                            + currentNavigationBar);
                }
                navigationBarStyle = currentNavigationBar;
                return isNavigationBarStyleChanged;
            }
        }
        return false;
    }

    private void updateAllApps(LauncherModel.AppUpdateState updateState) {
        DraleRiaLog.info(TAG, "updateAllAppsList,Configuration Changed");
        AppsCustomManager.getInstance().updateNamesOrIcons(updateState);
    }

    private void notifyLayoutDirectionChanged(int currentLayoutDirection) {
        // callbacks is a CopyOnWriteArrayList, so each loop walks a snapshot and a callback may
        // register or unregister during notification without breaking the loop.
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onLayoutDirectionChanged(currentLayoutDirection);
        }
    }

    private void notifyLocaleChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onLocalChanged();
        }
    }

    private void notifyPhoneThemeChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onPhoneThemeChanged();
        }
    }

    private void notifyUiModeChanged() {
        for (ConfigurationCallbacks callback : callbacks) {
            callback.onUiModeChanged();
        }
    }
}
