/*
 * Backs a navigation shortcut card: holds the current ShortcutEntry, gives its icon and title to
 * data binding, and on click either sends a callback bundle to one map package, switches cruise
 * mode on or off, or starts an activity. The constructor binds the model, registers three
 * receivers and loads the shortcut of the default navigation package. onCleared unregisters the
 * receivers. Every change to the shown shortcut goes through updateShortcut, the only place the
 * field is assigned. The receivers and the public switch methods fetch entries from
 * MapShortcutHelper and pass them to updateShortcut.
 */
package app.shortcut.navcard;

import app.navigation.NavigationUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.Bindable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.client.view.navigation.cruise.CruiseManager;
import com.huawei.hicar.common.vmodel.AbstractViewModel;
import com.huawei.hicar.databinding.PhoneNavigationCardViewStartUseCommonBinding;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import report.PhoneEventReporter;

import java.util.Optional;
import java.util.UUID;

/**
 * 导航卡片ViewModel
 *
 */
public class ShortcutViewModel extends AbstractViewModel<PhoneNavigationCardViewStartUseCommonBinding> {
    private static final String TAG = "MSCVM ";
    /**
     * Resolved once, when the class is initialised, and sent as the "action" parameter of the
     * default map callback.
     */
    private static final String actionLabel =
            VoiceStringUtil.getString(R.string.draleria_navi_card_disable_voice);
    private ShortcutEntry shortcut;
    /**
     * Set only after registerReceivers has run, so onCleared skips unregistering when a null
     * binding made the constructor return early.
     */
    private boolean isReceiversRegistered;

    public ShortcutViewModel(PhoneNavigationCardViewStartUseCommonBinding binding) {
        super(binding);
        // With a null binding no receivers are registered and shortcut stays null, so the getters
        // return defaults and clicks are ignored.
        if (binding == null) {
            return;
        }
        binding.setShortcut(this);
        registerReceivers();
    }

    private void refreshShortcut() {
        if (shortcut != null) {
            updateShortcut(MapShortcutHelper.getShortcut(shortcut.getPackageName(), false));
        }
    }

    /**
     * Acts only when a stored version exists and differs from the installed one. For example,
     * stored "1.0" and installed "1.1" clears the stored entry and reloads the card if it shows
     * that package. An empty stored version does nothing.
     */
    private void updateAppShortcut(String pkgName) {
        String currentVersion = CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName);
        String storedVersion = MapShortcutHelper.getStoredVersion(pkgName);
        if (!TextUtils.isEmpty(storedVersion) && !TextUtils.equals(storedVersion, currentVersion)) {
            MapShortcutHelper.clearStoredShortcut(pkgName);
            if (shortcut != null && TextUtils.equals(pkgName, shortcut.getPackageName())) {
                updateShortcut(MapShortcutHelper.getShortcut(pkgName, false));
            }
        }
    }

    /**
     * Used for cruise state broadcasts; other packages are ignored so a background map cannot
     * replace the card.
     */
    private void refreshIfCurrent(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName is empty");
            return;
        }
        if (shortcut != null && TextUtils.equals(pkgName, shortcut.getPackageName())) {
            updateShortcut(MapShortcutHelper.getShortcut(pkgName, false));
        }
    }

    /**
     * An empty Optional keeps the current shortcut. Otherwise the field is replaced and two
     * binding ids are notified so bound views read the getters again.
     */
    private void updateShortcut(Optional<ShortcutEntry> receiverModel) {
        if (!receiverModel.isPresent()) {
            DraleRiaLog.debug(TAG, "receiverModel is null");
            return;
        }
        shortcut = receiverModel.get();
        notifyPropertyChanged(3);
        notifyPropertyChanged(1);
    }

    /**
     * The outer bundle carries the action marker and a nested "params" bundle. A fresh random
     * requestId is made on every click.
     */
    private void openDefaultMapShortcut() {
        Bundle draleriaBundle = new Bundle();
        draleriaBundle.putString("draleriaMapAction", "shortCut");
        Bundle keyParamsBundle = new Bundle();
        keyParamsBundle.putString("requestFrom", "phone");
        keyParamsBundle.putString("requestId", UUID.randomUUID().toString());
        keyParamsBundle.putString("action", actionLabel);
        draleriaBundle.putBundle("params", keyParamsBundle);
        ThirdAppControllerUtil.callBack("com.sogou.map.android.maps", draleriaBundle, "DraleRiaCallBack",
                null, ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    /**
     * 点击响应
     */
    public void onShortcutClick() {
        // The click is reported before dispatch, so it is also reported for cruise-type shortcuts
        // that start no activity.
        if (shortcut == null) {
            DraleRiaLog.debug(TAG, "mShortcut is null");
            return;
        }
        PhoneEventReporter.reportMapShortcutOnclick(
                CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), shortcut.getPackageName()),
                shortcut.getPackageName(), shortcut.getType());
        // The default shortcut of this one map package uses the callback route, never an intent.
        if (shortcut.isDefault() && TextUtils.equals(shortcut.getPackageName(), "com.sogou.map.android.maps")) {
            DraleRiaLog.debug(TAG, "start sougou map default shortcut");
            openDefaultMapShortcut();
        } else {
            CruiseManager cruiseManager = CruiseManager.getInstance();
            // With no URI the shortcut can only toggle cruise mode. Type 7 sets forced, clears
            // blocked, turns the mode on and then opens cruise. Type 8 requests the close first,
            // then clears forced and sets blocked. Any other type is logged and does nothing, and
            // the return stops the intent path in all three cases.
            if (TextUtils.isEmpty(shortcut.getUri())) {
                if (shortcut.getType() == 7) {
                    DraleRiaLog.debug(TAG, "open cruise mode click");
                    cruiseManager.setCruiseForced(true);
                    cruiseManager.setCruiseBlocked(false);
                    cruiseManager.setCruiseModeOn(true);
                    cruiseManager.openCruise(shortcut.getPackageName());
                } else if (shortcut.getType() == 8) {
                    DraleRiaLog.debug(TAG, "close cruise mode click");
                    cruiseManager.requestCloseCruise(shortcut.getPackageName(), true);
                    cruiseManager.setCruiseForced(false);
                    cruiseManager.setCruiseBlocked(true);
                } else {
                    DraleRiaLog.debug(TAG, "type is not cruise mode");
                }
                return;
            }

            // For quick-entry shortcuts the URI field holds an activity class name inside the
            // package. Otherwise it is parsed as a data URI. Both cases are limited to the
            // shortcut's package.
            boolean isInner = shortcut.isFromQuickEntry();
            Intent intent = new Intent();
            if (isInner) {
                ComponentName component = new ComponentName(shortcut.getPackageName(), shortcut.getUri());
                intent.setComponent(component);
            } else {
                intent.setData(Uri.parse(shortcut.getUri()));
            }
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(shortcut.getPackageName());
            IntentExEx.addHwFlags(intent, 16);

            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
        }
    }

    /**
     * icon
     */
    @Bindable
    public Drawable getIcon() {
        // Null when no shortcut is loaded or the entry has no icon.
        return Optional.ofNullable(shortcut == null ? null : shortcut.getIcon()).orElse(null);
    }

    /**
     * appName
     */
    @Bindable
    public String getTitle() {
        // Empty string until a shortcut has been loaded.
        return shortcut == null ? "" : shortcut.getTitle();
    }

    /**
     * 模式切换
     *
     * @param outChangeMode 外部设置的模式
     */
    public void onOutChangeMode(Optional<ShortcutEntry> outChangeMode) {
        // Accepts the entry when nothing is shown yet or when it is for the same package. An entry
        // for a different package is ignored, while switchMap replaces the package.
        if (outChangeMode == null || !outChangeMode.isPresent()) {
            DraleRiaLog.debug(TAG, "outChangeMode is null");
            return;
        }
        if (shortcut == null) {
            updateShortcut(outChangeMode);
            return;
        }
        if (TextUtils.equals(shortcut.getPackageName(), outChangeMode.get().getPackageName())) {
            updateShortcut(outChangeMode);
        } else {
            DraleRiaLog.debug(TAG, "outChangeMode is not same pkg");
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unregisters exactly the three receivers that registerReceivers added, using the same
        // contexts they were registered with.
        if (!isReceiversRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(appChangeReceiver);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(cruiseReceiver);
        CarApplication.getAppContext().unregisterReceiver(localeReceiver);
    }

    /**
     * Clears only the stored data. The shortcut on screen stays as it is until something reloads
     * it.
     */
    private void removeAppShortcut(String pkgName) {
        MapShortcutHelper.clearStoredShortcut(pkgName);
    }

    /**
     * App change and cruise broadcasts use LocalBroadcastManager, so only senders in the same
     * process reach them. The locale broadcast comes from the system, so it is registered on the
     * application context. The initial load runs after registration, so broadcasts that arrive
     * after it are still handled.
     */
    private void registerReceivers() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.huawei.draleria.launcher.ACTION_APP_UNINSTALL");
        actionFilter.addAction("com.huawei.draleria.launcher.ACTION_APP_CHANGED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(appChangeReceiver,
                actionFilter);

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        CarApplication.getAppContext().registerReceiver(localeReceiver, localeFilter);

        IntentFilter cruiseFilter = new IntentFilter();
        cruiseFilter.addAction("com.huawei.draleria.launcher.ACTION_APP_CRUISE_STATE");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(cruiseReceiver,
                cruiseFilter);
        isReceiversRegistered = true;

        String defaultPkgName = NavigationUtils.getDefaultNavigationPackage();
        updateShortcut(MapShortcutHelper.getShortcut(defaultPkgName, false));
    }

    /**
     * 切换地图
     *
     * @param pkgName 地图包名
     */
    public void switchMap(String pkgName) {
        // Replaces the shortcut whatever its package. If the helper has no entry for pkgName, the
        // current card is kept.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.debug(TAG, "switch map is null");
            return;
        }
        DraleRiaLog.debug(TAG, "map switch to " + pkgName);
        updateShortcut(MapShortcutHelper.getShortcut(pkgName, false));
    }

    private BroadcastReceiver appChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }
            // Broadcasts without a package name are dropped before the action is checked.
            String pkgName = IntentWrapperUtils.getStringExtra(intent, "appPackageName");
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "com.huawei.draleria.launcher.ACTION_APP_UNINSTALL":
                    removeAppShortcut(pkgName);
                    break;
                case "com.huawei.draleria.launcher.ACTION_APP_CHANGED":
                    updateAppShortcut(pkgName);
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_LOCALE_CHANGED:
                    // Fetches the current package's shortcut again so the title follows the new
                    // locale.
                    refreshShortcut();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver cruiseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }

            if ("com.huawei.draleria.launcher.ACTION_APP_CRUISE_STATE".equals(intent.getAction())) {
                String pkgName = IntentWrapperUtils.getStringExtra(intent, "appPackageName");
                // Empty package names are rejected and logged inside refreshIfCurrent.
                refreshIfCurrent(pkgName);
            } else {
                DraleRiaLog.debug(TAG, "onReceive: action is not update cruise state!");
            }
        }
    };
}
