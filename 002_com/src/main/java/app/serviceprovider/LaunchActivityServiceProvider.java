/*
 * A singleton service provider that starts the activity described by the Intent stored under
 * "activityIntent" in the request, using the car display context. Before the launch it strips
 * every URI-permission grant flag. It refuses an intent that resolves to a non-exported activity
 * of this process's own uid, and adds FLAG_ACTIVITY_NEW_TASK. Any failure inside
 * startActivityFromBundle is reported as -1, which doJob maps to the factory's default result; any
 * other outcome returns the success result.
 */
package app.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;

import com.huawei.draleria.ecoservices.BaseServiceProvider;
import com.huawei.draleria.ecoservices.ServiceProviderFactory;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 启动Activity服务
 */
public class LaunchActivityServiceProvider extends BaseServiceProvider {
    private static LaunchActivityServiceProvider instance;

    private LaunchActivityServiceProvider() {
    }

    public static synchronized LaunchActivityServiceProvider getInstance() {
        if (instance == null) {
            instance = new LaunchActivityServiceProvider();
        }
        return instance;
    }

    /**
     * 从bundle 启动activity
     *
     * @param bundle bundle
     */
    private int startActivityFromBundle(Bundle bundle) {
        // A missing intent returns -1 before any context is looked up.
        Optional<Intent> intent = BundleUtils2.getParcelable(bundle, "activityIntent");
        if (!intent.isPresent()) {
            DraleRiaLog.warn("LaunchActivityServiceProvider ", "not find start activity intent!");
            return -1;
        }
        Optional<Context> appContext = CarDisplayUtils.getCarDisplayContext();
        if (!appContext.isPresent()) {
            return -1;
        }
        Intent startIntent = intent.get();
        // Clearing these flags means the launched activity receives no URI read or write grants
        // through this intent, whatever flags the caller set.
        startIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Only non-exported activities under this process's uid are blocked; intents that do not
        // resolve pass this check and are left to startActivitySafely.
        if (isPrivateActivityTarget(appContext.get(), startIntent)) {
            DraleRiaLog.warn("LaunchActivityServiceProvider ", "start activity intent target is not exported!");
            return -1;
        }
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The code from startActivitySafely is passed straight through; doJob treats only -1 as
        // failure.
        return CarDisplayUtils.startActivitySafely(appContext.get(), startIntent);
    }

    private boolean isPrivateActivityTarget(Context context, Intent startIntent) {
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(startIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing resolves, the target is not treated as private, so the launch is still
        // attempted.
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        // A non-exported activity with another uid, or one with no applicationInfo, also yields
        // false and is allowed.
        return !activityInfo.exported && activityInfo.applicationInfo != null
                && activityInfo.applicationInfo.uid == Process.myUid();
    }

    @Override
    public Bundle doJob(Bundle request) {
        // 1.执行doJob
        int startActivityRet = startActivityFromBundle(request);
        if (startActivityRet == -1) {
            return ServiceProviderFactory.getDefaultResult();
        }
        // 2.返回值
        return ServiceProviderFactory.getSuccessResult();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.debug("LaunchActivityServiceProvider ", "currently do nothing");
    }
}
