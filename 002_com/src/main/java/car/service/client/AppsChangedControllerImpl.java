/*
 * Keeps the spinner list of car-service apps for one card type (insurance or maintenance) in step
 * with the installed packages. updateApps rebuilds the inherited apps list on a TaskExecutor
 * thread from the launcher's activity query, keeping only permitted packages and appending a fixed
 * "more" entry before sorting and announcing the load. The package add, change and remove
 * callbacks patch that same list in place, refresh the service entrance data through
 * CarServiceDataManager and dispatch a change event. Removal also clears the stored default app
 * for the card type when it matches, and deletes the package's notification info.
 */
package car.service.client;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carservice.CarServiceDataManager;
import com.huawei.draleria.client.control.carservice.CarServiceUtils;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import app.park2.ProviderOperations;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class AppsChangedControllerImpl extends com.huawei.draleria.client.appschanged.AppsChangedControllerImpl {
    /**
     * Chooses which activity query and which stored default key apply; any card type other than
     * insurance or maintenance yields no app entries, only the "more" entry.
     */
    private CardType cardType;

    public AppsChangedControllerImpl(CardType cardType) {
        this.cardType = cardType;
    }

    @Override
    public void updateApps() {
        // The whole rebuild, including sorting and the loaded dispatch, runs on the executor
        // thread, not on the caller's thread.
        TaskExecutor.getInstance().execute(() -> doLoadAppInfoFromSystem());
    }

    // Deletes the package's notification info, off the main thread when called on it.
    private void launchOnMainThread(Context context, String packageName) {
        // Both branches end in ProviderOperations.deleteNotificationInfoByPackage; launchService
        // is only a static wrapper so the call can be posted as a task.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> launchService(context, packageName));
        } else {
            ProviderOperations.deleteNotificationInfoByPackage(context, packageName);
        }
    }

    /**
     * Clears the persisted default only when the removed package is the current default for this
     * card type; for any other package, or any other card type, it only logs.
     */
    private void setDefaultCarService(String packageName) {
        CardType type = this.cardType;
        if (type == CardType.CAR_INSURANCE && CarServiceUtils.getDefaultCarInsuranceApp().equals(packageName)) {
            DraleRiaSettings.getInstance().remove("default_car_insurance_service_app");
        } else if (type == CardType.CAR_MAINTENANCE && CarServiceUtils.getDefaultCarMaintenanceApp().equals(packageName)) {
            DraleRiaSettings.getInstance().remove("default_car_maintenance_service_app");
        } else {
            DraleRiaLog.info("AppsChangedControllerImpl ", "default branch");
        }
    }

    /**
     * Builds the list from scratch: query activities for the card type, drop duplicates and
     * unpermitted packages, add the "more" entry, then load entrance data, sort and notify.
     */
    private void doLoadAppInfoFromSystem() {
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        CardType type = this.cardType;
        List<ResolveInfo> list = null;
        if (type == CardType.CAR_INSURANCE) {
            list = launcherAppsCompat.getCarInsuranceServiceActivityList();
        } else if (type == CardType.CAR_MAINTENANCE) {
            list = launcherAppsCompat.getCarMaintenanceServiceActivityList();
        }
        // A null query result is treated as empty, so the list then holds only the "more" entry.
        if (list == null) {
            list = Collections.emptyList();
        }
        List<ResolveInfo> resolveInfos = list;
        // Clearing first makes each reload a full replacement rather than an append.
        this.apps.clear();
        // Tracks packages already added so a package exposing several matching activities appears
        // once, with the label and icon of its first activity; for example two activities from one
        // package give a single entry.
        ArrayList addedPackages = new ArrayList(10);
        for (ResolveInfo resolveInfo : resolveInfos) {
            // A package must hold CAR_OWNER_SERVICE_PERMISSION according to ThirdAppAuthMgr's
            // strict check to be listed.
            if (resolveInfo != null && !addedPackages.contains(resolveInfo.activityInfo.packageName) && ThirdAppAuthMgr.getInstance().isPermittedStrict(resolveInfo.activityInfo.packageName, null, ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION)) {
                this.apps.add(new SpinnerAdapterData(resolveInfo.activityInfo.packageName, launcherAppsCompat.getActivityLabel(resolveInfo), launcherAppsCompat.getActivityIcon(resolveInfo)));
                addedPackages.add(resolveInfo.activityInfo.packageName);
            }
        }
        // Appended after every real app, so a fresh load always ends with at least this one entry,
        // keyed "com.mobile.more.app".
        this.apps.add(new SpinnerAdapterData("com.mobile.more.app", CarApplication.getAppContext().getString(R.string.more_find_app_title), CarApplication.getNightModeContext().getDrawable(R.drawable.more)));
        CarServiceDataManager.getInstance().loadServiceEntranceData(this.cardType);
        // Sorting comes before dispatchAppsLoaded so listeners see the final order.
        sortApps();
        dispatchAppsLoaded();
        DraleRiaLog.info("AppsChangedControllerImpl ", "doLoadAppInfoFromSystem finish");
    }

    /**
     * Linear search of apps by key, returning the first match; an empty or null name returns empty
     * without searching.
     */
    private Optional<SpinnerAdapterData> findAppInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("AppsChangedControllerImpl ", "pkgName null");
            return Optional.empty();
        }
        Iterator<SpinnerAdapterData> it = this.apps.iterator();
        while (it.hasNext()) {
            SpinnerAdapterData next = it.next();
            if (packageName.equals(next.getKey())) {
                return Optional.of(next);
            }
        }
        return Optional.empty();
    }

    /**
     * Looks up the single matching activity of one package for this card type; returns null for
     * other card types or when the package has no such activity.
     */
    private SpinnerAdapterData createSpinnerData(String packageName) {
        SpinnerAdapterData spinnerAdapterData = null;
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        ResolveInfo resolveInfo;
        CardType type = this.cardType;
        if (type == CardType.CAR_INSURANCE) {
            resolveInfo = launcherAppsCompat.getCarInsuranceServiceActivity(packageName);
        } else if (type == CardType.CAR_MAINTENANCE) {
            resolveInfo = launcherAppsCompat.getCarMaintenanceServiceActivity(packageName);
        } else {
            return spinnerAdapterData;
        }
        if (resolveInfo != null) {
            spinnerAdapterData = new SpinnerAdapterData(packageName, launcherAppsCompat.getActivityLabel(resolveInfo), launcherAppsCompat.getActivityIcon(resolveInfo));
        }
        return spinnerAdapterData;
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle userHandle) {
        DraleRiaLog.info("AppsChangedControllerImpl ", "onPackageAdded, packageName:" + packageName + ":" + this.cardType);
        if (!TextUtils.isEmpty(packageName)) {
            SpinnerAdapterData spinnerData = createSpinnerData(packageName);
            if (spinnerData == null) {
                DraleRiaLog.warn("AppsChangedControllerImpl ", "onPackageChanged spinnerAdapterData null");
                return;
            }
            // Insert before the trailing "more" entry.
            int size = this.apps.size();
            // With an empty list the entry goes to index 0; with three entries (two apps plus
            // "more") it goes to index 2.
            if (size != 0) {
                size--;
            }
            this.apps.add(size, spinnerData);
            CarServiceDataManager.getInstance().loadServiceEntranceData(this.cardType);
            dispatchAppsChanged(IAppsChangedController.ChangeEventType.ADD, packageName);
        }
    }

    /**
     * Replaces an existing entry at the same position and reports CHANGE; if the package is not
     * yet listed it is inserted before the last entry as in onPackageAdded and reported as ADD.
     */
    @Override
    public void onPackageChanged(String packageName, UserHandle userHandle) {
        DraleRiaLog.info("AppsChangedControllerImpl ", "onPackageChanged, packageName:" + packageName + ":" + this.cardType);
        if (!TextUtils.isEmpty(packageName)) {
            SpinnerAdapterData spinnerData = createSpinnerData(packageName);
            if (spinnerData == null) {
                DraleRiaLog.warn("AppsChangedControllerImpl ", "onPackageChanged spinnerAdapterData null");
                return;
            }
            // index stays -1 when no entry has this key, which selects the insert path below.
            int index = -1;
            int position = 0;
            while (true) {
                if (position >= this.apps.size()) {
                    break;
                } else if (packageName.equals(this.apps.get(position).getKey())) {
                    index = position;
                    DraleRiaLog.info("AppsChangedControllerImpl ", "onPackageChanged,index is:" + index);
                    break;
                } else {
                    position++;
                }
            }
            if (index < 0) {
                int size = this.apps.size();
                if (size != 0) {
                    size--;
                }
                this.apps.add(size, spinnerData);
            } else if (this.apps.size() <= index) {
                DraleRiaLog.warn("AppsChangedControllerImpl ", "onPackageChanged index valid");
                return;
            } else {
                // Remove then add at the same index keeps the entry's position in the list.
                this.apps.remove(index);
                this.apps.add(index, spinnerData);
            }
            CarServiceDataManager.getInstance().loadServiceEntranceData(this.cardType);
            dispatchAppsChanged(index < 0 ? IAppsChangedController.ChangeEventType.ADD : IAppsChangedController.ChangeEventType.CHANGE, packageName);
        }
    }

    /**
     * Packages not in the list are ignored; for a listed one the order is remove the entry, clear
     * a matching default, drop its service data, notify listeners, then delete its notification
     * info.
     */
    @Override
    public void onPackageRemoved(String packageName, UserHandle userHandle) {
        Optional<SpinnerAdapterData> appInfo = findAppInfo(packageName);
        if (appInfo.isPresent()) {
            this.apps.remove(appInfo.get());
            setDefaultCarService(packageName);
            CarServiceDataManager.getInstance().removeCarServiceData(this.cardType, packageName);
            dispatchAppsChanged(IAppsChangedController.ChangeEventType.REMOVE, packageName);
            launchOnMainThread(CarApplication.getAppContext(), packageName);
            DraleRiaLog.info("AppsChangedControllerImpl ", "onPackageRemoved, packageName: " + packageName);
        }
    }

    private static void launchService(Context context, String packageName) {
        ProviderOperations.deleteNotificationInfoByPackage(context, packageName);
    }
}
