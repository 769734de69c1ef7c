/*
 * Keeps the media card's list of selectable apps in the inherited apps list and reports each
 * change through the inherited dispatch methods. updateApps waits for the third-party auth manager
 * to finish initializing, then rebuilds the list through TaskExecutor. The rebuilt list takes car
 * media activities, then template media activities, voice apps and plugin apps, and ends with a
 * fixed more entry. Package add, change and remove events then edit that list in place. The built
 * order is kept because sortApps does nothing.
 */
package app.media2;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import app.router.ExternalUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.appschanged.AppsChangedControllerImpl;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import app.music.MediaUtils;
import app.thread.TaskExecutor;

/**
 * 媒体卡片apps控制器
 *
 */
public class MediaAppsControllerImpl extends AppsChangedControllerImpl {
    /**
     * Left empty so that the order built by loadAppsFromSystem, including the trailing more entry,
     * is kept; loadAppsFromSystem still calls it.
     */
    @Override
    public void sortApps() {
        // do nothing，not need sort
    }

    @Override
    public void onPackageAdded(String pkgName, UserHandle user) {
        // Packages listed in the mobile_media_filter resource array are never added.
        List<String> appFilterLimit
                = new ArrayList<>(Arrays.asList(CarApplication.getAppContext()
                .getResources()
                .getStringArray(R.array.mobile_media_filter)));
        if (pkgName == null || appFilterLimit.contains(pkgName)) {
            DraleRiaLog.info(":MediaAppsConImpl ", "onPackageAdded: " + pkgName + ", filter");
            return;
        }

        Optional<SpinnerAdapterData> addSpinnerData = resolveAppData(pkgName);
        if (!addSpinnerData.isPresent()) {
            return;
        }

        // Inserts just before the last entry so that the more entry stays last: with 5 entries the
        // new app goes to index 4, and with an empty list it goes to index 0.
        int size = apps.size();
        apps.add(size != 0 ? size - 1 : size, addSpinnerData.get());
        dispatchAppsChanged(IAppsChangedController.ChangeEventType.ADD, pkgName);
        DraleRiaLog.info(":MediaAppsConImpl ", "onPackageAdded: " + pkgName);
    }

    @Override
    public void onPackageChanged(String pkgName, UserHandle user) {
        // Only packages already in the list are handled; an unknown package is ignored even if it
        // now resolves.
        Optional<SpinnerAdapterData> spinnerDataOri = findAppData(pkgName);
        if (!spinnerDataOri.isPresent()) {
            return;
        }

        Optional<SpinnerAdapterData> spinnerDataNew = resolveAppData(pkgName);
        if (!spinnerDataNew.isPresent()) {
            // 当resolve不到customInfo时将执行onPackageRemoved的相关操作
            onPackageRemoved(pkgName, null);
            return;
        }

        // Replacing the entry at the same index keeps the app's position in the list.
        int index = apps.indexOf(spinnerDataOri.get());
        if (index < 0 || apps.size() <= index) {
            DraleRiaLog.warn(":MediaAppsConImpl ", "onPackageChanged, index is valid");
            return;
        }

        apps.remove(index);
        apps.add(index, spinnerDataNew.get());
        dispatchAppsChanged(IAppsChangedController.ChangeEventType.CHANGE, pkgName);
        DraleRiaLog.info(":MediaAppsConImpl ", "onPackageChanged: " + pkgName);
    }

    @Override
    public void onPackageRemoved(String pkgName, UserHandle user) {
        Optional<SpinnerAdapterData> spinnerData = findAppData(pkgName);
        if (!spinnerData.isPresent()) {
            return;
        }

        // Removes the first entry whose key matches the package name.
        apps.remove(spinnerData.get());
        dispatchAppsChanged(IAppsChangedController.ChangeEventType.REMOVE, pkgName);
        DraleRiaLog.info(":MediaAppsConImpl ", "onPackageRemoved: " + pkgName);
    }

    @Override
    public void updateApps() {
        // Loading waits until ThirdAppAuthMgr reports that its init is complete, and then runs
        // through TaskExecutor rather than on the calling thread.
        ThirdAppAuthMgr.getInstance()
                .addInitCompletedListener(MediaAppsControllerImpl.this::scheduleLoadApps);
    }

    private void scheduleLoadApps() {
        TaskExecutor.getInstance().execute(MediaAppsControllerImpl.this::loadAppsFromSystem);
    }

    private void loadAppsFromSystem() {
        Context context = CarApplication.getAppContext();
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        List<ResolveInfo> infos = launcherApps.getCarMediaActivityList();
        if (infos == null) {
            infos = Collections.emptyList();
        }

        // The list is cleared before the sources are read, so a reload replaces the entries
        // instead of appending to them.
        apps.clear();
        // Starts as the filter array and grows with each added package, so a package found in an
        // earlier source is skipped by later ones.
        List<String> appFilter
                = new ArrayList<>(Arrays.asList(CarApplication
                .getAppContext()
                .getResources()
                .getStringArray(R.array.mobile_media_filter)));
        // Car media activities come first and must pass isMediaCardPackage.
        for (ResolveInfo info : infos) {
            if (info == null || !ExternalUtils.isMediaCardPackage(info.activityInfo.packageName)
                || appFilter.contains(info.activityInfo.packageName)) {
                continue;
            }
            apps.add(new SpinnerAdapterData(info.activityInfo.packageName,
                    launcherApps.getActivityLabel(info), launcherApps.getActivityIcon(info)));
            appFilter.add(info.activityInfo.packageName);
        }

        List<ResolveInfo> templateServices = launcherApps.getTemplateCarMediaActivityList();
        if (templateServices == null) {
            templateServices = Collections.emptyList();
        }
        for (ResolveInfo info : templateServices) {
            if (info == null || appFilter.contains(info.activityInfo.packageName)
                    || !ExternalUtils.isMediaCardPackage(info.activityInfo.packageName)) {
                continue;
            }
            apps.add(new SpinnerAdapterData(info.activityInfo.packageName,
                    launcherApps.getActivityLabel(info), launcherApps.getActivityIcon(info)));
            appFilter.add(info.activityInfo.packageName);
        }

        // Voice app packages are added through their launcher activity; they are checked only
        // against appFilter, not against isMediaCardPackage.
        for (String voicePkg : ExternalUtils.getVoiceAppPackages()) {
            ResolveInfo info = launcherApps.getLauncherActivity(voicePkg);
            if (info != null && !appFilter.contains(info.activityInfo.packageName)) {
                apps.add(new SpinnerAdapterData(info.activityInfo.packageName,
                        launcherApps.getActivityLabel(info), launcherApps.getActivityIcon(info)));
                appFilter.add(info.activityInfo.packageName);
            }
        }

        // Plugin apps go through resolveAppData, so a plugin that fails its signature check is
        // left out.
        addPluginApps();

        // 添加 more 按钮
        apps.add(new SpinnerAdapterData("com.mobile.more.app",
                context.getString(R.string.draleria_card_more_apps),
                CarApplication.getNightModeContext().getDrawable(R.drawable.ic_app_more)));

        sortApps();
        dispatchAppsLoaded();
        DraleRiaLog.info(":MediaAppsConImpl ", "doLoadAppInfoFromSystem finish");
    }

    /**
     * Empty when MediaUtils finds no media activity for the package, or when a plugin of that name
     * exists but fails its signature check. A package that is not a plugin skips the signature
     * check.
     */
    private Optional<SpinnerAdapterData> resolveAppData(String pkgName) {
        LauncherAppsCompat launcherApps =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ResolveInfo info = MediaUtils.getMediaActivity(pkgName).orElse(null);
        if (info == null) {
            return Optional.empty();
        }

        if (PluginManager.getInstance().isPluginExist(pkgName)
                && !PluginManager.getInstance().checkPluginAppSign(pkgName)) {
            DraleRiaLog.warn(":MediaAppsConImpl ", "plugin app: " + pkgName + " is fake");
            return Optional.empty();
        }

        return Optional.of(
                new SpinnerAdapterData(pkgName, launcherApps.getActivityLabel(info),
                        launcherApps.getActivityIcon(info)));
    }

    /**
     * Linear scan by key that returns the first match, or empty for a null or empty name.
     */
    private Optional<SpinnerAdapterData> findAppData(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }

        Iterator<SpinnerAdapterData> spinnerData = apps.iterator();
        while (spinnerData.hasNext()) {
            SpinnerAdapterData nowData = spinnerData.next();
            if (!pkgName.equals(nowData.getKey())) {
                continue;
            }
            return Optional.of(nowData);
        }
        return Optional.empty();
    }

    private void addAppData(SpinnerAdapterData appData) {
        apps.add(appData);
    }

    private void addPluginApps() {
        List<String> pluginPkgs = PluginManager.getInstance().getPluginPackageNames();
        for (String pkg : pluginPkgs) {
            resolveAppData(pkg).ifPresent(this::addAppData);
        }
    }
}
