/*
 * Backs a data-bound navigation card that shows one map app's shortcut and runs it when tapped.
 * The constructor binds itself, registers three receivers and loads the default navigation
 * package's shortcut. Later reloads through the refresh, switch and apply methods all go through
 * ShortcutHelper and end in applyShortcut, which replaces the single shortcut field and notifies
 * the binding. A click reports the tap and then does one of three things: it sends a callback
 * bundle to a hard-coded map package, toggles cruise through CruiseManager, or starts an activity.
 * onCleared unregisters each receiver through the same mechanism that registered it.
 */
package com.huawei.draleria.client.view.navigation.shortcut;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import app.util3.ComponentUtils2;
import com.huawei.draleria.base.util.AppUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.client.control.navigation.NavigationAppHolder;
import com.huawei.draleria.client.view.navigation.cruise.CruiseManager;
import com.huawei.hicar.common.vmodel.AbstractViewModel;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.databinding.PhoneNavigationCardViewStartUseCommonBinding;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mobile.common.ActionHelper;

import java.util.Optional;
import java.util.UUID;

public class MapShortcutViewModel extends AbstractViewModel<PhoneNavigationCardViewStartUseCommonBinding> {
    /**
     * Resolved once when the class is initialized, so a later locale change does not alter it;
     * launchSogouMapDefault sends it as the action value.
     */
    private static final String shortcutLabel = VoiceStringUtil.getString(R.string.new_connect_cruise);
    /**
     * Null until the first lookup returns a value. applyShortcut replaces it only with a present
     * value, so a failed lookup keeps the previous shortcut.
     */
    private ShortcutInfo shortcut;

    /**
     * Each receiver is built with this view model. All three are registered in registerReceivers
     * and removed in onCleared; otherwise the broadcast registrations keep referring to this model
     * after it is cleared.
     */
    private BroadcastReceiver appChangeReceiver = new ShortcutAppChangeReceiver(this);

    private BroadcastReceiver localeReceiver = new ShortcutLocaleReceiver(this);

    private BroadcastReceiver cruiseReceiver = new ShortcutCruiseReceiver(this);

    public MapShortcutViewModel(PhoneNavigationCardViewStartUseCommonBinding binding) {
        super(binding);
        // Binding happens before registerReceivers, so the property notifications from the initial
        // applyShortcut reach a binding that already holds this model.
        binding.setShortcut(this);
        registerReceivers();
    }

    final void refreshForPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("MSCVM ", "pkgName is empty");
            return;
        }
        // Changes to other packages are ignored: when the card shows package A, a refresh for
        // package B does nothing.
        if (shortcut != null && TextUtils.equals(pkgName, shortcut.getPackageName())) {
            applyShortcut(ShortcutHelper.getShortcut(pkgName, false));
        }
    }

    final void refreshShortcut() {
        if (shortcut != null) {
            applyShortcut(ShortcutHelper.getShortcut(shortcut.getPackageName(), false));
        }
    }

    private void launchSogouMapDefault() {
        Bundle callBackData = new Bundle();
        callBackData.putString("draleriaMapAction", "shortCut");
        Bundle addDatas = new Bundle();
        addDatas.putString("requestFrom", "phone");
        // Each click produces a new random requestId, nested with the origin and the label under
        // the params key.
        addDatas.putString("requestId", UUID.randomUUID().toString());
        addDatas.putString("action", shortcutLabel);
        callBackData.putBundle("params", addDatas);
        ThirdAppControllerUtil.callBack("com.sogou.map.android.maps", callBackData, "DraleRiaCallBack", null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Local-broadcast receivers are removed through LocalBroadcastManager and the locale
        // receiver through the application context, matching how each was registered.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(appChangeReceiver);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(cruiseReceiver);
        CarApplication.getAppContext().unregisterReceiver(localeReceiver);
    }

    // Reloads the shortcut when the stored app name no longer matches the installed app's name.
    private void updateShortcutState(String pkgName) {
        String appName = AppUtils.getAppName(CarApplication.getAppContext(), pkgName);
        String oldName = ShortcutHelper.getSavedAppName(pkgName);
        if (!TextUtils.isEmpty(oldName) && !TextUtils.equals(oldName, appName)) {
            ShortcutHelper.clearShortcut(pkgName);
            if (shortcut != null && TextUtils.equals(pkgName, shortcut.getPackageName())) {
                applyShortcut(ShortcutHelper.getShortcut(pkgName, false));
            }
        }
    }

    final void removeShortcut(String pkgName) {
        // Clears only the stored data; the shortcut field and the bound views keep the old
        // shortcut until a later reload.
        ShortcutHelper.clearShortcut(pkgName);
    }

    public void applyOutChangeMode(Optional<ShortcutInfo> outChangeMode) {
        // A present value is accepted only for the package currently shown, or for any package
        // when nothing is shown yet. An empty Optional only logs inside applyShortcut, and a
        // different package is rejected; switchMap applies any package.
        if (outChangeMode == null) {
            DraleRiaLog.info("MSCVM ", "outChangeMode is null");
        } else if (shortcut == null || !outChangeMode.isPresent()) {
            applyShortcut(outChangeMode);
        } else if (TextUtils.equals(shortcut.getPackageName(), outChangeMode.get().getPackageName())) {
            applyShortcut(outChangeMode);
        } else {
            DraleRiaLog.info("MSCVM ", "outChangeMode is not same pkg");
        }
    }

    @Bindable
    public String getShortcutName() {
        return shortcut == null ? "" : shortcut.getName();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.draleria.launcher.ACTION_APP_UNINSTALL");
        filter.addAction("com.huawei.draleria.launcher.ACTION_APP_CHANGED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(appChangeReceiver, filter);
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        CarApplication.getAppContext().registerReceiver(localeReceiver, localeFilter);
        IntentFilter cruiseFilter = new IntentFilter();
        cruiseFilter.addAction("com.huawei.draleria.launcher.ACTION_APP_CRUISE_STATE");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(cruiseReceiver, cruiseFilter);
        // Loads the default navigation package's shortcut, so the card has content as soon as the
        // constructor returns.
        applyShortcut(ShortcutHelper.getShortcut(NavigationAppHolder.getDefaultNavPackage(), false));
    }

    @Bindable
    public Drawable getShortcutIcon() {
        // The cast is needed because the conditional's common type is not Optional<Drawable>. The
        // result is null when there is no shortcut or the shortcut has no icon.
        return (Drawable) (shortcut == null ? Optional.empty() : Optional.ofNullable(shortcut.getIcon()))
                .orElse(null);
    }

    public void switchMap(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.info("MSCVM ", "switch map is null");
            return;
        }
        DraleRiaLog.info("MSCVM ", "map switch to " + pkgName);
        applyShortcut(ShortcutHelper.getShortcut(pkgName, false));
    }

    private void applyShortcut(Optional<ShortcutInfo> receiverModel) {
        if (receiverModel.isPresent()) {
            shortcut = receiverModel.get();
            // Notifies two data-binding property ids so that bound views re-read the getters. An
            // empty lookup leaves both the field and the views unchanged.
            notifyPropertyChanged(3);
            notifyPropertyChanged(2);
            return;
        }
        DraleRiaLog.info("MSCVM ", "receiverModel is null");
    }

    public void onShortcutClick() {
        if (shortcut == null) {
            DraleRiaLog.info("MSCVM ", "mShortcut is null");
            return;
        }
        // The tap is reported before any action is chosen, so taps that end in the non-cruise,
        // empty-target branch are also counted.
        ActionHelper.reportShortcutClick(AppUtils.getAppName(CarApplication.getAppContext(), shortcut.getPackageName()),
                shortcut.getPackageName(), shortcut.getType());
        // A default shortcut of this package does not start an activity; it goes out as a callback
        // bundle instead.
        if (shortcut.isDefaultShortcut() && TextUtils.equals(shortcut.getPackageName(), "com.sogou.map.android.maps")) {
            DraleRiaLog.info("MSCVM ", "start sougou map default shortcut");
            launchSogouMapDefault();
            return;
        }
        CruiseManager model = CruiseManager.getInstance();
        // An empty target marks a cruise toggle. Type 7 sets cruise open and clears the
        // user-closed flag before starting. Type 8 stops cruise first and then marks it closed by
        // the user. Any other type only logs.
        if (TextUtils.isEmpty(shortcut.getTarget())) {
            if (shortcut.getType() == 7) {
                DraleRiaLog.info("MSCVM ", "open cruise mode click");
                model.setCruiseOpen(true);
                model.setCruiseClosedByUser(false);
                model.startCruise(shortcut.getPackageName());
            } else if (shortcut.getType() == 8) {
                DraleRiaLog.info("MSCVM ", "close cruise mode click");
                model.stopCruise(shortcut.getPackageName(), true);
                model.setCruiseOpen(false);
                model.setCruiseClosedByUser(true);
            } else {
                DraleRiaLog.info("MSCVM ", "type is not cruise mode");
            }
            return;
        }
        // For a component target, the target is the activity class name within the shortcut's
        // package; otherwise the target is parsed as a URI and set as the intent data.
        boolean elementClock = shortcut.isComponentTarget();
        Intent intent = new Intent();
        if (elementClock) {
            intent.setComponent(new ComponentName(shortcut.getPackageName(), shortcut.getTarget()));
        } else {
            intent.setData(Uri.parse(shortcut.getTarget()));
        }
        intent.setFlags(335544320);
        // Setting the package limits a URI intent to activities of the shortcut's own app.
        intent.setPackage(shortcut.getPackageName());
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
