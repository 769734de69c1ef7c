/*
 * Applies one package change for a single package and user to the app model through
 * AppsCustomManager: add, update or remove, chosen by the operation code. It then forwards the
 * resulting change lists to the launcher callbacks. execute returns early when app or model is
 * null, or when the operation is not OP_NONE and the package is unsupported. Install and uninstall
 * events go to BdReporter, looked up in the model after an addition and before a removal, so the
 * package is present either way. updateModelLists drains the three change lists and schedules
 * callback work through the base class only for non-empty results.
 */
package com.huawei.draleria.launcher.app.model;

import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

public class PackageUpdatedTask extends BaseModelUpdateTask {
    /**
     * OP_NONE skips both the support check and the switch, so execute only flushes whatever change
     * lists are already pending.
     */
    private static final int OP_NONE = -1;

    private static final int OP_ADD = 1;

    private static final int OP_UPDATE = 2;

    private static final int OP_REMOVE = 3;

    private static final String TAG = "PackageUpdatedTask ";

    private final int operation;

    private final UserHandle user;

    private final String packageName;

    public PackageUpdatedTask(int operation, UserHandle user, String packageName) {
        this.operation = operation;
        this.user = user;
        this.packageName = packageName;
    }

    /**
     * For each non-null callback, the whole list is bound as added or updated. The apps the auth
     * manager says to filter for that callback's car type are then sent again as removed. Example:
     * three apps with one filtered gives three in bindAppsAddedOrUpdated, then one in
     * bindAppInfosRemoved.
     */
    private static void bindAddedOrUpdated(List<AppInfo> infoList, List<LauncherModel.Callbacks> callbacks) {
        for (LauncherModel.Callbacks cb : callbacks) {
            if (cb == null) {
                DraleRiaLog.warn(TAG, "bindAppsAddedOrUpdated callback null");
                continue;
            }
            List<AppInfo> copyList = new ArrayList<>(infoList);
            List<AppInfo> filteredAppInfos = new ArrayList<>();
            for (AppInfo app : copyList) {
                // A callback without a car type passes null to shouldFilterApp.
                String carType = cb.getFilterCarType().orElse(null);
                if (ThirdAppAuthMgr.getInstance().shouldFilterApp(carType, app)) {
                    filteredAppInfos.add(app);
                }
            }
            cb.bindAppsAddedOrUpdated(copyList);
            if (!filteredAppInfos.isEmpty()) {
                cb.bindAppInfosRemoved(filteredAppInfos);
            }
        }
    }

    /**
     * Every non-null callback receives the same removed list, with no car-type filtering.
     */
    private static void bindRemoved(List<AppInfo> infoList, List<LauncherModel.Callbacks> callbacks) {
        for (LauncherModel.Callbacks cb : callbacks) {
            if (cb == null) {
                DraleRiaLog.warn(TAG, "bindAppInfosRemoved callback null");
                continue;
            }
            cb.bindAppInfosRemoved(infoList);
        }
    }

    /**
     * Reports only when the package appears in the model data. The type is 0 for add and 1 for
     * remove. The loop returns at the first match, so a package with several entries is reported
     * once per call.
     */
    private void reportInstallUninstall(AllAppsList model, String packageName) {
        if (TextUtils.isEmpty(packageName) || model == null || model.getData() == null) {
            return;
        }
        if (operation != OP_ADD && operation != OP_REMOVE) {
            return;
        }
        List<AppInfo> appInfos = model.getData();
        for (AppInfo appInfo : appInfos) {
            if (appInfo == null || !packageName.equals(appInfo.getPackageName())) {
                continue;
            }
            int type = this.operation == OP_ADD ? 0 : 1;
            BdReporter.reportInstallUninstallApp(packageName, type);
            return;
        }
    }

    private void updateModelLists(AllAppsList model) {
        // Added and modified entries share one list because callbacks receive both through
        // bindAppsAddedOrUpdated.
        List<AppInfo> addedOrUpdated = new ArrayList<>(42);
        if (model.getAdded() != null) {
            addedOrUpdated.addAll(model.getAdded());
            // Each model list is cleared right after copying, so a later task does not send the
            // same entries again. The scheduled lambdas hold these local copies, not the model's
            // lists.
            model.getAdded().clear();
        }

        if (model.getModified() != null) {
            addedOrUpdated.addAll(model.getModified());
            model.getModified().clear();
        }

        List<AppInfo> removed = new ArrayList<>();
        if (model.getRemoved() != null) {
            removed.addAll(model.getRemoved());
            model.getRemoved().clear();
        }

        if (!addedOrUpdated.isEmpty()) {
            scheduleCallbackTask(callbacks -> bindAddedOrUpdated(addedOrUpdated, callbacks));
        }

        if (!removed.isEmpty()) {
            scheduleCallbackTask(callbacks -> bindRemoved(removed, callbacks));
        }
    }

    /**
     * 执行应用模块更新任务
     * @param app 启动器ui上下文
     * @param appModel 所有app集合
     */
    @Override
    public void execute(LauncherAppState app, AllAppsList appModel) {
        // An empty package name is only logged; execution goes on to the null checks and the
        // support check.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "execute fail , mPackage null");
        }
        if (app == null || appModel == null) {
            DraleRiaLog.warn(TAG, "execute fail, app or appList is null");
            return;
        }
        String packages = packageName;
        DraleRiaLog.info(TAG, "PackageUpdatedTask execute packageSize=" + packages + " ,mOp=" + operation);
        if (operation != OP_NONE && !AppsCustomManager.getInstance().isAppSupported(packages)) {
            return;
        }

        switch (operation) {
            case OP_ADD:
                AppsCustomManager.getInstance().addPackage(packages, user);
                reportInstallUninstall(appModel, packages);
                break;
            case OP_UPDATE:
                AppsCustomManager.getInstance().updatePackage(packages, user);
                break;
            case OP_REMOVE:
                // Reporting comes before removal so the package's entry can still be found in the
                // model data.
                reportInstallUninstall(appModel, packages);
                AppsCustomManager.getInstance().removePackage(packages, user);
                break;
            default:
                break;
        }

        updateModelLists(appModel);
    }
}
