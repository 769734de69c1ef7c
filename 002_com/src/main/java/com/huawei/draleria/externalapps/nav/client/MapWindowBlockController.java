/*
 * Decides whether a navigation app's map window should be blocked, using a JSON block list read
 * from the app configs manager under "app_version_block_map_window". The list is parsed into
 * blockConfig at construction and again whenever onGetData reports success. getMatchedVersionBlock
 * builds the installed app's version key, finds that app's package entry and returns the first
 * version entry that isVersionBlocked accepts. isMapWindowBlocked reduces that result to a
 * boolean.
 */
package com.huawei.draleria.externalapps.nav.client;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;

import carconfig.AppVersionList;
import carconfig.AppVersionList.PackageVersions;
import carconfig.AppVersionList.VersionInfo;

import app.display6.CarDisplayUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.util3.CommonWrapperUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

public class MapWindowBlockController implements DraleRiaAppConfigsManager.NotifyGetConfigsDataCallBack {
    /**
     * Null before the first successful parse and after a failed parse, which makes every lookup
     * return empty; an empty config body leaves the previous value in place.
     */
    private AppVersionList blockConfig;

    public MapWindowBlockController() {
        loadBlockConfig();
    }

    /**
     * Matches only when currentVersion equals the entry's version name exactly. A minimum width of
     * zero or less blocks that version at any card size; otherwise the width in dp is converted to
     * pixels with rounding and compared with the current map card. Example: 300 dp at density 1.5
     * gives 450.5, truncated to 450 px, so a card 450 px wide or narrower is blocked and one 451
     * px wide is not.
     */
    private boolean isVersionBlocked(String currentVersion, VersionInfo blockVersion) {
        if (blockVersion == null || !currentVersion.equals(blockVersion.getVersionName())) {
            return false;
        }

        int configWidthDp = blockVersion.getMinWindowWidth();
        if (configWidthDp <= 0) {
            return true;
        }

        int configWidthPx = (int) (configWidthDp * CarDisplayUtils.getCarDisplayDensity() + 0.5f);
        Optional<Rect> cardRectOpt = MapFreeFormCardManager.getInstance().getCardRectOptional();
        Rect cardRect = cardRectOpt.orElse(null);
        // With no card rect the width rule cannot be checked, so the version counts as not
        // blocked.
        if (cardRect == null) {
            return false;
        }

        return cardRect.width() <= configWidthPx;
    }

    /**
     * The first non-null entry with a matching package name wins and later duplicates are ignored;
     * blockConfig must be non-null, which getMatchedVersionBlock checks before calling.
     */
    private Optional<PackageVersions> findPackageEntry(String packageName) {
        List<PackageVersions> packages = blockConfig.getPackages();
        if (CommonWrapperUtil.isListEmpty(packages)) {
            return Optional.empty();
        }

        for (PackageVersions appInfo : packages) {
            if (appInfo != null && packageName.equals(appInfo.getPackageName())) {
                return Optional.of(appInfo);
            }
        }

        return Optional.empty();
    }

    private void loadBlockConfig() {
        String configBody = DraleRiaAppConfigsManager.getInstance().getConfig("app_version_block_map_window");
        // Returning here before the assignment keeps whatever config was loaded earlier.
        if (TextUtils.isEmpty(configBody)) {
            DraleRiaLog.warn("MapWindowBlockController: ", "block map window body is empty");
            return;
        }

        Optional<AppVersionList> configOpt = GsonWrapperUtils.fromJsonString(configBody, AppVersionList.class);
        blockConfig = configOpt.orElse(null);
    }

    public Optional<VersionInfo> getMatchedVersionBlock(String packageName) {
        if (blockConfig == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MapWindowBlockController: ", "getVersionBeanByPkg: map window block version data is null");
            return Optional.empty();
        }

        // The key is versionName + "+" + long version code, for example "2.1.0+20100", and must
        // equal a configured version name exactly. It stays empty when the package is not
        // installed, which ends the lookup at the empty check below.
        String versionKey = "";
        try {
            PackageInfo info = CarApplication.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (info == null) {
                DraleRiaLog.warn("MapWindowBlockController: ", "not found app.packageName=" + packageName);
                return Optional.empty();
            }
            versionKey = info.versionName + "+" + info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException exception) {
            DraleRiaLog.error("MapWindowBlockController: ", "not found app.packageName=" + packageName);
        }

        if (TextUtils.isEmpty(versionKey)) {
            return Optional.empty();
        }

        Optional<PackageVersions> packageEntry = findPackageEntry(packageName);
        if (!packageEntry.isPresent()) {
            return Optional.empty();
        }

        List<VersionInfo> versions = packageEntry.get().getVersions();
        if (CommonWrapperUtil.isListEmpty(versions)) {
            return Optional.empty();
        }

        // Entries are checked in list order, so the first one that blocks is returned.
        for (VersionInfo versionInfo : versions) {
            if (isVersionBlocked(versionKey, versionInfo)) {
                return Optional.of(versionInfo);
            }
        }

        return Optional.empty();
    }

    public boolean isMapWindowBlocked(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        Optional<VersionInfo> blockVersion = getMatchedVersionBlock(packageName);
        return blockVersion.isPresent();
    }

    /**
     * Reloads only on success; a failed fetch keeps the current config.
     */
    @Override
    public void onGetData(boolean success) {
        if (success) {
            loadBlockConfig();
        }
    }
}
