package com.huawei.draleria.launcher.mapwindowcard;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.nav.client.CarMapController;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Manages whether the free form tip is shown for a package.
 */
public class FreeFormTipMgr {
    private static final String TAG = ":FreeFormTipMgr: ";

    /**
     * The Show notice view cb.
     */
    public interface OnFreeFormNoticeShowCallBack {
        /**
         * The function called when free form notice view show.
         */
        void onFreeFormNoticeViewShow();
    }

    /**
     * Packages whose open button was clicked while this instance lives. These are kept in memory
     * only, while the "IsOpened" setting persists.
     */
    private Set<String> shownPackages = new HashSet<>(128);

    /**
     * Map packages that may show the tip when CarMapController has no configuration for them.
     */
    private Set<String> mapPackages = Stream.of("com.autonavi.minimap")
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * whether the tip has been shown or the package is already in free form
     *
     * @param packageName free form pkg
     * @return true if the tip has been shown or the package is in free form
     */
    public boolean hasShownTip(String packageName) {
        // Any one of the three conditions counts as shown. A package in free form counts even if
        // no tip ever appeared.
        boolean isShown = FreeFormUtils.isPkgInFreeForm(packageName)
                || DraleRiaSettings.getInstance().getBoolean(packageName + "IsOpened", false)
                || shownPackages.contains(packageName);

        return isShown;
    }

    /**
     * Can show tip boolean.
     *
     * @param packageName package name
     * @return boolean
     */
    public boolean canShowTip(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Configured map apps skip the free-form and mapPackages checks. Only the shown and opened
        // states decide.
        if (CarMapController.getInstance().isMapAppConfigured(packageName)) {
            boolean isShown = !shownPackages.contains(packageName)
                    && !DraleRiaSettings.getInstance().getBoolean(packageName + "IsOpened", false);
            return isShown;
        } else {
            return !FreeFormUtils.isPkgInFreeForm(packageName)
                    && !shownPackages.contains(packageName)
                    && mapPackages.contains(packageName)
                    && !DraleRiaSettings.getInstance().getBoolean(packageName + "IsOpened", false);
        }
    }

    /**
     * On "open" button in tip view clicked.
     *
     * @param isShowAgain whether to persist the opened state
     * @param packageName package name
     */
    public void onOpenButtonClicked(boolean isShowAgain, String packageName) {
        // close tip view
        Intent intent = new Intent("com.huawei.draleria.ACTION_MAP_CARD_OPEN_BUTTON_CLICKED");
        // The broadcast is sent before the package check, so the tip view closes even for an empty
        // name.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);

        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "wrong pkgName");
            return;
        }

        // save condition in SP
        if (isShowAgain) {
            DraleRiaSettings.getInstance().putBoolean(packageName + "IsOpened", true);
        }
        shownPackages.add(packageName);
    }

    /**
     * Get the type of tip
     *
     * @param packageName package name
     * @return 1 if the tip can be shown, else 0
     */
    public int getTipType(String packageName) {
        // An empty package name makes canShowTip false, so the type is 0.
        return canShowTip(packageName)
                ? 1
                : 0;
    }
}
