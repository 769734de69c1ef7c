/*
 * Turns a navigation request bundle into a deep link and starts the default map app on the car
 * display. doJob checks the location, coord_type and destination values and picks direct
 * navigation or route selection. startNavigation finds the map package and its URL prefix, builds
 * the link and starts it. When no map name or URL can be found, it launches the default map app
 * instead. Every path returns one of ServiceProviderFactory's shared bundles: the default one on
 * failure, the success one otherwise.
 */
package com.huawei.draleria.ecoservices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.display6.CarDisplayUtils;
import app.ixvafen.AppIxvaFenUtils;
import app.util3.DraleRiaLog;
import proxy.VoiceCapabilityProxy;

import java.util.Locale;
import java.util.Optional;
import app.util3.BundleUtils2;

/**
 * MapServiceProvider
 *
 */
public class MapServiceProvider extends BaseServiceProvider {
    /**
     * NavigationEventType
     *
     */
    public enum NavigationEventType {
        TO_NAVIGATION, ROUTE_SELECT
    }

    /**
     * Created on the first call to the synchronized getInstance; the private constructor keeps it
     * the only instance.
     */
    private static MapServiceProvider instance;

    private MapServiceProvider() {
    }

    public static synchronized MapServiceProvider getInstance() {
        if (instance == null) {
            instance = new MapServiceProvider();
        }
        return instance;
    }

    @Override
    public Bundle doJob(Bundle params) {
        return handleNavigation(params);
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info("MapServiceProvider ", "currently do nothing");
    }

    private Bundle handleNavigation(Bundle params) {
        String location = BundleUtils2.getString(params, "location");
        String coordinate =
                BundleUtils2.getString(params, "coord_type");
        String destination =
                BundleUtils2.getString(params, "destination");
        // Valid input needs either both location and coord_type, or a destination. With neither,
        // the default bundle (errCode -1) is returned.
        if ((TextUtils.isEmpty(location) || TextUtils.isEmpty(coordinate))
                && TextUtils.isEmpty(destination)) {
            DraleRiaLog.warn("MapServiceProvider ", "navigation params error");
            return ServiceProviderFactory.getDefaultResult();
        }

        // When both coordinate values are present, TO_NAVIGATION is chosen even if destination is
        // also set. For example, location "1,2" with no coord_type but destination "d" gives
        // ROUTE_SELECT.
        if (TextUtils.isEmpty(coordinate) || TextUtils.isEmpty(location)) {
            return startNavigation(NavigationEventType.ROUTE_SELECT, coordinate, location, destination);
        }
        return startNavigation(NavigationEventType.TO_NAVIGATION, coordinate, location, destination);
    }

    private Bundle startNavigation(NavigationEventType event, String coordinate, String location,
            String destination) {
        // The default map name also becomes the package the intent is bound to.
        Optional<String> mapNameOpt =
                VoiceCapabilityProxy.getInstance().getDefaultMapName();
        // With no map name, the default map app is launched instead, and a -1 from that launch
        // means failure.
        if (!mapNameOpt.isPresent()) {
            DraleRiaLog.info("MapServiceProvider ", "navigation app is not install");
            return (launchDefaultMapApp() == -1)
                    ? ServiceProviderFactory.getDefaultResult()
                    : ServiceProviderFactory.getSuccessResult();
        }
        // The URL prefix comes from the known map table first, then from a generated deep link. If
        // both fail, the default map app is launched as above.
        String appUrl = MapConstant.getMapUrls().get(mapNameOpt.get());
        if (TextUtils.isEmpty(appUrl)) {
            Optional<String> url = BaseMapConstant.constructDeepLink(mapNameOpt.get());
            if (!url.isPresent()) {
                return (launchDefaultMapApp() == -1)
                        ? ServiceProviderFactory.getDefaultResult()
                        : ServiceProviderFactory.getSuccessResult();
            }
            appUrl = url.get();
            DraleRiaLog.info("MapServiceProvider ", "url:" + appUrl);
        }
        StringBuilder builder;

        switch (event) {
            case TO_NAVIGATION:
                // e.g. prefix "x", coord_type "wgs84" and location "1,2" give
                // "x/navi?src=com.huawei.draleria&coord_type=wgs84&location=1,2". Values are appended
                // as given.
                builder = new StringBuilder(String.format(Locale.ROOT,
                        "%s/navi?src=com.huawei.draleria&coord_type=", appUrl));
                builder.append(coordinate);
                builder.append("&location=");
                builder.append(location);
                break;
            case ROUTE_SELECT:
                // For example, prefix "x" and destination "d" give
                // "x/direction?src=...&destination=d"; the destination is appended as given.
                builder = new StringBuilder(String.format(Locale.ROOT,
                        "%s/direction?src=com.huawei.draleria&destination=", appUrl));
                builder.append(destination);
                break;
            default:
                return ServiceProviderFactory.getDefaultResult();
        }
        // Without a car display context no activity can be started, so the request fails.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            return ServiceProviderFactory.getDefaultResult();
        }
        Intent intent = new Intent();
        String pkgName = mapNameOpt.get();
        // An empty package name leaves the intent unbound, so it resolves by its URI alone.
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        intent.setData(Uri.parse(builder.toString()));
        // NEW_TASK allows starting from a context that is not an Activity. CLEAR_TOP removes any
        // activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        DraleRiaLog.infoLazy(MapServiceProvider::getNavigationLogMessage);
        VoiceCapabilityProxy.getInstance().setAssistantState(0);
        // A return of -1 from startActivitySafely maps to the default bundle; any other value maps
        // to success.
        return (CarDisplayUtils.startActivitySafely(context.get(), intent)
                == -1)
                ? ServiceProviderFactory.getDefaultResult()
                : ServiceProviderFactory.getSuccessResult();
    }

    private int launchDefaultMapApp() {
        // The dock is set to the navigation state before the app lookup, so it changes even when
        // no map app is found.
        DockStateManager.getInstance().setClickDockState(DockState.CAR_NAV);
        DockStateManager.getInstance().postDockState(DockState.CAR_NAV);
        AppInfo mapAppInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        // With no default map app, the install guide is started and -1 is returned as failure.
        if (mapAppInfo == null) {
            DraleRiaLog.info("MapServiceProvider ", "no map app found");
            AppIxvaFenUtils.startToGuideInstallApp(2);
            return -1;
        }
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            return -1;
        }
        // If the app info has no intent, null is passed on; the result of startActivitySafely is
        // returned unchanged.
        return CarDisplayUtils.startActivitySafely(context.get(), mapAppInfo.getIntent().orElse(null));
    }

    /**
     * Supplies the message that startNavigation passes to infoLazy.
     */
    private static String getNavigationLogMessage() {
        return "MapServiceProvider MapServiceProvider: toNavigation...";
    }
}
