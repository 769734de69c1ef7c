/*
 * Static helpers for the car map feature. They cover the straight-line distance between two
 * coordinates, a location-permission check, and launching, returning to or stopping navigation
 * apps. Target packages come from ExternalFeatureProxy2 or NavigationWrapperUtils, and the actual
 * start or exit is delegated to the proxy singleton, so the class keeps no state of its own.
 */
package mapnav;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;

import app.router2.ExternalFeatureProxy2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.NavigationWrapperUtils;

import java.util.Optional;

public class MapUtil {
    public static float calculateDistance(double[] startPos, double[] endPos) {
        // Each position must be exactly {latitude, longitude}. A null or wrong-length array
        // returns 0, which looks the same as two identical points.
        if (startPos == null || endPos == null || startPos.length != 2 || endPos.length != 2) {
            return 0.0F;
        }
        LatLng startLatLng = new LatLng(startPos[0], startPos[1]);
        LatLng endLatLng = new LatLng(endPos[0], endPos[1]);
        // This is a straight-line distance between the two points, not a route distance.
        return AMapUtils.calculateLineDistance(startLatLng, endLatLng);
    }

    public static boolean isLocationGranted() {
        boolean isCoarseLocationGranted = ContextCompat.checkSelfPermission(
                AppContext.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        boolean isFineLocationGranted = ContextCompat.checkSelfPermission(
                AppContext.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        // Both coarse and fine location must be granted; if either is missing, both flags are
        // logged and false is returned.
        if (!isCoarseLocationGranted || !isFineLocationGranted) {

            DraleRiaLog.warn("MapUtil ", "isCoarseLocationGranted: " + isCoarseLocationGranted + ", isFineLocationGranted: " + isFineLocationGranted);
            return false;
        }
        return true;
    }

    public static boolean hasStartOnPhoneApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // True only when the proxy knows the package and that app's intent carries isStartOnPhone
        // set to true; an unknown package gives false.
        return ExternalFeatureProxy2.getInstance().getAppByPackageName(packageName)
                .filter(MapUtil::isStartOnPhone)
                .isPresent();

    }

    private static boolean isStartOnPhone(BaseAppInfo appInfo) {
        // A missing extra counts as false.
        return IntentWrapperUtils.getBooleanExtra(appInfo.getIntent(), "isStartOnPhone", false);
    }


    /**
     * Launch map applications
     */
    public static void launchMapApp() {
        String packageName = NavigationWrapperUtils.getNavigationPackage();

        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MapUtil ", "package name null");
            return;
        }
        PackageManager pkgManager = AppContext.getAppContext().getPackageManager();
        if (pkgManager == null) {
            return;
        }
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and in
        // that case nothing is opened.
        Intent startIntent = pkgManager.getLaunchIntentForPackage(packageName);
        if (startIntent != null) {
            // NEW_TASK is needed because the start comes from the application context rather than
            // an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentExEx.addHwFlags(startIntent, 16);
            ExternalFeatureProxy2.getInstance().openThirdApp(AppContext.getAppContext(), startIntent);
        }
    }

    public static void exitAllNavigation() {
        DraleRiaLog.debug("MapUtil ", "exit all nav");
        String packageName = ExternalFeatureProxy2.getInstance().getCurrentNavPkgName();
        // The current navigation package is read fresh on each call and passed on without a null
        // or empty check.
        ExternalFeatureProxy2.getInstance().exitNavigationAndGoHome(packageName);
    }

    public static void goBackToNavigation(Context context) {
        Optional<BaseAppInfo> optionalMap = ExternalFeatureProxy2.getInstance().getDefaultCarMapAppInfo();

        if (!optionalMap.isPresent()) {
            DraleRiaLog.warn("MapUtil ", "toGoBackNavigation fail no map app");
            return;
        }
        // The default car map app's stored intent is reused as it is to start the map again.
        Intent rerouteIntent = optionalMap.get().getIntent();
        ExternalFeatureProxy2.getInstance().startActivitySafely(context, rerouteIntent);
    }

    public static void stopNavigationForMode(ModeName mode) {
        ExternalFeatureProxy2.getInstance().removeNavigationRemoteCards();
    }
}
