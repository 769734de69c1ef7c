/*
 * Router service that decides whether a third-party app opens beside the split window or through a
 * normal activity start. canSplitPackage gates the split paths: split support from
 * AutoSplitScreenModeManager, the show-running check in ConnectionManager, and the package
 * whitelist. When the gate passes, launchAppInSplit brings up the split window unless the mobile
 * app is in the foreground, records the package in SplitStartHelper, and then switches to app
 * split through MobileAppUtils.
 */
package splitscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.ISplitScreenRouterProvider;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import id.SplitStartHelper;
import mobile.app.MobileAppUtils;

/**
 * Registered with FentaVia as the ISplitScreenRouterProvider implementation.
 */
@Service(function = ISplitScreenRouterProvider.class)
public class SplitScreenRouterProviderImpl implements ISplitScreenRouterProvider
        , INoProguard {

    private void launchSplitWindow() {
        // Nothing is started while the mobile app is already in the foreground; the caller still
        // goes on to request the split.
        if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            return;
        }
        final Intent intent = new Intent();
        Context context = CarApplication.getAppContext();
        intent.setClass(context, SplitWindowActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Split needs ROM support, DraleRia show not running and the package on the split whitelist. An
     * empty package name never splits.
     */
    private boolean canSplitPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return AutoSplitScreenModeManager.getInstance().isSupportSplit()
                && !ConnectionManager.getInstance().isDraleRiaShowRunning()
                && PhoneWhiteConfigManager.getInstance().isSplitScreenApp(packageName);
    }

    private void launchAppInSplit(Intent intent) {
        launchSplitWindow();
        // The package is recorded before the drive-state switch. An intent without an explicit
        // package passes null here.
        SplitStartHelper.getInstance().setRecentPackage(intent.getPackage());
        // 调用分屏接口
        MobileAppUtils.switchToDriveState(intent, DriveState.APP_SPLIT_STATE);
    }

    @Override
    public void openThirdApp(Context context, Intent intent) {
        // Uses the path that starts the activity through the caller's context, not the application
        // context.
        openThirdApp(context, intent, false);
    }

    @Override
    public void sendVoiceCloseAppNotify(String packageName) {
        // Same gate as canSplitPackage but without the whitelist. Any non-empty package reaches
        // SplitStartHelper when split is supported and the show is not running.
        if (TextUtils.isEmpty(packageName) ||
                !AutoSplitScreenModeManager.getInstance().isSupportSplit()
                || ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            return;
        }

        SplitStartHelper.getInstance().onVoiceClose(packageName);
    }

    @Override
    public void switchToCurrentNavAppIfNeed() {
        String packageName = ExternalFeatureProxy2.getInstance().getCurrentNavPkgName();
        if (TextUtils.isEmpty(packageName) || !canSplitPackage(packageName)) {
            return;
        }

        PackageManager packageManager = CarApplication.getInstance().getPackageManager();
        if (packageManager == null) {
            return;
        }

        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return;
        }

        // A launch intent from PackageManager may lack NEW_TASK, which a start from outside an
        // activity needs.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        launchAppInSplit(launchIntent);
    }

    @Override
    public void openThirdApp(Context context, Intent intent, boolean isAppContext) {

        // Only the intent's explicit package is checked, so an intent without one is never split
        // and gets a normal start.
        if (canSplitPackage(intent.getPackage())) {
            DraleRiaLog.info("SplitScreenRouterProviderImpl ", "launch app to split screen");
            launchAppInSplit(intent);
        } else {
            DraleRiaLog.info("SplitScreenRouterProviderImpl ", "launch app use startActivity");
            // When isAppContext is true the application context starts the activity; otherwise the
            // given context goes through CarDisplayUtils.
            if (isAppContext) {
                ComponentUtils2.startActivitySafely(
                        AppContext.getAppContext(),
                        intent);
            } else {
                CarDisplayUtils.startActivitySafely(context, intent);
            }
        }
    }

    @Override
    public boolean isCurrentRomSupportAutoSplit() {
        return AutoSplitScreenModeManager.getInstance().isSupportSplit();
    }
}
