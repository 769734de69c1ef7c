package app.router2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.ILauncherRouterProvider;
import com.huawei.draleria.base.router.ISplitScreenRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * External feature proxy instance
 */
public class ExternalFeatureProxy2 {
    /**
     * Both routers are resolved once, in the constructor, and never looked up again. If FentaVia
     * has no provider at that moment, they stay null for the life of the singleton and every
     * method returns its fallback.
     */
    private ICommonRouterProvider commonRouter;
    private ILauncherRouterProvider launcherRouter;

    /**
     * Exit navigation
     *
     * @param packageName navigation application pkg
     */
    public void exitNavigationAndGoHome(String packageName) {
        // Does nothing when no common router is registered.
        if (commonRouter != null) {
            commonRouter.exitNavigationAppAndBackHome(packageName);
        }
    }

    /**
     * Get specific app by pkg name
     *
     * @param packageName @return app
     */
    public Optional<BaseAppInfo> getAppByPackageName(String packageName) {
        // Null or empty package names return empty before the router is asked.
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        if (commonRouter != null) {
            return commonRouter.getAppByPackageName(packageName);
        }
        return Optional.empty();
    }

    /**
     * Get car map app list
     *
     * @return car map app list
     */
    public List<BaseAppInfo> getCarMapAppList() {
        if (commonRouter != null) {
            return commonRouter.getCarMapAppList();
        }
        // Returns an empty list, never null, so callers can iterate without a check.
        return new ArrayList<>(0);
    }

    /**
     * Get current nav pkg name
     *
     * @return current nav pkg name
     */
    public String getCurrentNavPkgName() {
        if (commonRouter != null) {
            return commonRouter.getCurrentNavPkgName();
        }
        // Returns an empty string, not null, when no router is registered.
        return "";
    }

    /**
     * Return default car map app info
     *
     * @return default car map app info
     */
    public Optional<BaseAppInfo> getDefaultCarMapAppInfo() {
        if (commonRouter != null) {
            return commonRouter.getDefaultCarMapAppInfo();
        }
        return Optional.empty();
    }

    /**
     * Open third application
     *
     * @param context context
     * @param intent intent info
     */
    public void openThirdApp(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Unlike the two routers held in fields, the split-screen provider is looked up on every
        // call. A provider registered after construction is therefore still found.
        ISplitScreenRouterProvider splitScreenRouterProvider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        if (splitScreenRouterProvider != null) {
            splitScreenRouterProvider.openThirdApp(context, intent);
        }
    }

    /**
     * Open third application
     *
     * @param context context
     * @param intent intent info
     * @param isCheckNavi is check navi
     */
    public void openThirdAppInSplitScreen(Context context, Intent intent, boolean isCheckNavi) {
        if (intent == null) {
            return;
        }
        ISplitScreenRouterProvider splitScreenRouterProvider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        if (splitScreenRouterProvider != null) {
            splitScreenRouterProvider.openThirdApp(context, intent, isCheckNavi);
        }
    }

    /**
     * Remove navigation remote cards
     */
    public void removeNavigationRemoteCards() {
        if (launcherRouter != null) {
            launcherRouter.removeNavigationRemoteCards();
        }
    }

    /**
     * Begin an activity for its result
     *
     * @param context context
     * @param intent intent info
     * @return result, 0 if no router is available
     */
    public int startActivitySafely(Context context, Intent intent) {
        if (commonRouter != null) {
            return commonRouter.startActivityForResultSafely(context, intent);
        }
        // Returns 0 when no common router is registered.
        return 0;
    }

    /**
     * Holder idiom: INSTANCE, and with it the router lookups, is created on the first getInstance
     * call, and class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final ExternalFeatureProxy2 INSTANCE = new ExternalFeatureProxy2();
    }

    private ExternalFeatureProxy2() {
        DraleRiaLog.info("ExternalFeatureProxy ", "init ExternalFeatureProxy");
        commonRouter = FentaViaHelper.service(ICommonRouterProvider.class).getService();
        launcherRouter = FentaViaHelper.service(ILauncherRouterProvider.class).getService();
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static synchronized ExternalFeatureProxy2 getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
