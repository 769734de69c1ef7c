/*
 * Keeps the inherited `apps` list of car-control apps in step with what is installed on the
 * system. A full reload runs as a background task, while package add and remove callbacks patch
 * the list one entry at a time and fire ADD or REMOVE events. An entry is built from a
 * ResolveInfo's package name, label and icon, and it is kept only if the package passes the strict
 * car-control permission check. Removing a package also drops the stored default car-control app
 * when it names that package. The `apps` list and the dispatch and sort methods are inherited.
 */
package app.carcontrol2;

import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.appschanged.AppsChangedControllerImpl;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import mobile.app.MobileAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 随车app更新监听
 *
 */
public class CarControlAppsChangedControllerImpl extends AppsChangedControllerImpl {
    /**
     * Deletes the stored default only when it equals the removed package, so uninstalling an
     * unrelated app leaves the user's chosen default in place.
     */
    private void clearDefaultCarControl(String pkgName) {
        String defaultPkg = MobileAppUtils.getDefaultAppOrFallback("mobile_default_carControl", "");
        if (defaultPkg.equals(pkgName)) {
            DraleRiaSettings.getInstance().remove("mobile_default_carControl");
        }
    }

    /**
     * Rebuilds `apps` from scratch, then sorts it and notifies listeners. `list` remembers
     * packages already added, so a package with several car-control activities yields one entry.
     * For example, two activities of A and one of B give two entries. A null snapshot is treated
     * as empty, so the list ends empty but listeners are still told the load finished.
     */
    private void loadAppsFromSystem() {
        List<String> list = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<ResolveInfo> snapshot = launcherAppsCompat.getCarControlActivityList();
        if (snapshot == null) {
            snapshot = Collections.emptyList();
        }
        // Cleared before the loop so entries for packages that are no longer installed do not
        // survive a reload.
        apps.clear();
        for (ResolveInfo info : snapshot) {
            if (info == null || list.contains(info.activityInfo.packageName)) {
                continue;
            }
            // Only permitted packages are recorded in `list`, so a denied package is checked again
            // for each further activity it exposes.
            if (ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.CAR_CONTROL_PERMISSION)) {
                apps.add(new SpinnerAdapterData(info.activityInfo.packageName, launcherAppsCompat.getActivityLabel(info),
                        launcherAppsCompat.getActivityIcon(info)));
                list.add(info.activityInfo.packageName);
            }
        }
        // Sorting comes before dispatching so listeners reading the list see it already ordered.
        sortApps();
        dispatchAppsLoaded();
        DraleRiaLog.info("CarControlAppsChangedControllerImpl ", "doLoadAppInfoFromSystem finish");
    }

    /**
     * Falls back to the template car media activity when the package has no car-control activity,
     * so either kind qualifies a newly added package.
     */
    private ResolveInfo findCarControlActivity(String packageName) {
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ResolveInfo info = launcherAppsCompat.getCarControlActivity(packageName);
        if (info == null) {
            info = launcherAppsCompat.getTemplateCarMediaActivity(packageName);
        }
        return info;
    }

    /**
     * Does a linear search by key over `apps`. An empty or null name is logged and yields an empty
     * result instead of a search.
     */
    private Optional<SpinnerAdapterData> findAppByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            DraleRiaLog.warn("CarControlAppsChangedControllerImpl ", "pkgName is empty");
            return Optional.empty();
        }
        for (SpinnerAdapterData app : apps) {
            if (pkg.equals(app.getKey())) {
                return Optional.of(app);
            }
        }
        return Optional.empty();
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle userHandle) {
        ResolveInfo info = findCarControlActivity(packageName);
        // Packages with neither activity, or failing the strict car-control permission check, are
        // ignored and no event is sent.
        if (info == null || !ThirdAppAuthMgr.getInstance().isPermittedStrict(packageName, null,
                ThirdPermissionEnum.CAR_CONTROL_PERMISSION)) {
            return;
        }
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        SpinnerAdapterData data = new SpinnerAdapterData(packageName, launcherAppsCompat.getActivityLabel(info),
                launcherAppsCompat.getActivityIcon(info));
        // The new entry is appended at the end. Unlike a full reload, the list is not re-sorted
        // here and no duplicate check is made.
        apps.add(data);
        dispatchAppsChanged(IAppsChangedController.ChangeEventType.ADD, packageName);
        DraleRiaLog.info("CarControlAppsChangedControllerImpl ", "onPackageAdded, packageName: " + packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle userHandle) {
        // A package that is not in the list produces no removal, no settings change and no event.
        Optional<SpinnerAdapterData> app = findAppByPackage(packageName);
        if (app.isPresent()) {
            // The entry is removed before dispatching, so listeners that query the list during
            // REMOVE no longer see the package.
            apps.remove(app.get());
            clearDefaultCarControl(packageName);
            dispatchAppsChanged(IAppsChangedController.ChangeEventType.REMOVE, packageName);
            DraleRiaLog.info("CarControlAppsChangedControllerImpl ", "onPackageRemoved, packageName: " + packageName);
        }
    }

    @Override
    public void updateApps() {
        // Loading runs on TaskExecutor, so `apps` is not filled when this returns; callers learn
        // of completion through onAppsLoaded.
        TaskExecutor.getInstance().execute(() -> loadAppsFromSystem());
    }
}
