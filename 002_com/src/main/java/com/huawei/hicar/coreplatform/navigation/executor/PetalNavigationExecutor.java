package com.huawei.hicar.coreplatform.navigation.executor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.navigation.NavigationListener;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PetalNavigationExecutor extends BaseNavigationExecutor {
    @Override
    public void controlNavigation(CommandInfo mapBean, Context context, NavigationListener listener) {
        // Null input returns without calling the listener, so the caller gets no result at all in
        // that case.
        if (mapBean == null || context == null || listener == null) {
            DraleRiaLog.warn("PetalExecutor ", "empty params, mapBean or context or listener is null");
            return;
        }
        String intentType = mapBean.getIntentType();
        if (!isSupportNavigationIntentType(intentType)) {
            // An unsupported intent type reports result code 2 and launches nothing.
            listener.onResult(2, null, null);
            return;
        }
        Intent intent = new Intent();
        switch (intentType) {
            case "MapZoom":
                // Status 0 sends zoom=1; any other status sends zoom=-1.
                intent.setData(Uri.parse(mapBean.getStatus() == 0
                        ? "petalmaps://zoomMap?zoom=1"
                        : "petalmaps://zoomMap?zoom=-1"));
                break;
            case "NaviExit":
                DraleRiaLog.info("PetalExecutor ", "to Exit Petal App");
                intent.setData(Uri.parse("petalmaps://navigation?type=exit"));
                break;
            default:
                break;
        }
        // Success code 0 is reported before startActivity runs, so the listener hears of success
        // whatever the launch does.
        listener.onResult(0, null, null);
        startActivity(intent, context);
    }

    @Override
    String getHomeCompanyNavUrl(final String type, final Route route) {
        // type is unused, and route and its origin are dereferenced without a check, so both must
        // be non-null.
        return String.format(Locale.ROOT,
                "petalmaps://navigation?saddr=&daddr=%s,%s&language=zh_CN&type=drive",
                route.getOrigin().getCity(), route.getOrigin().getAddress());
    }

    @Override
    String getIntentUrl(List<RouteStop> destinationPoi, ModeName modeName) {
        DraleRiaLog.info("PetalExecutor ", "getIntentUrlByPetal");
        String longitude = "";
        String latitude = "";
        // Only the first stop is used; an empty list leaves both values empty, which gives daddr=,
        // in the URI.
        if (destinationPoi.size() > 0) {
            longitude = destinationPoi.get(0).getCity();
            latitude = destinationPoi.get(0).getAddress();
        }
        // 直接打开驾车导航
        return String.format(Locale.ROOT,
                "petalmaps://navigation?saddr=&daddr=%s,%s&language=zh_CN&type=drive",
                longitude, latitude);
    }

    @Override
    String getLookUpUrl(String type, final Route route) {
        // type is ignored. The result is the same drive URI as getHomeCompanyNavUrl, but a null
        // route or origin gives an empty string.
        if (route != null && route.getOrigin() != null) {
            return String.format(Locale.ROOT,
                    "petalmaps://navigation?saddr=&daddr=%s,%s&language=zh_CN&type=drive",
                    route.getOrigin().getCity(), route.getOrigin().getAddress());
        }
        return "";
    }

    @Override
    String getPhoneNavUrl(final Route route) {
        if (route == null || route.getOrigin() == null) {
            DraleRiaLog.warn("PetalExecutor ", "navigationBean or destination is null");
            return "";
        }
        // Route id 1 selects type=walk; any other id, including null, selects type=drive.
        if (!TextUtils.equals(route.getId(), "1")) {
            return String.format(Locale.ROOT,
                    "petalmaps://navigation?saddr=&daddr=%s,%s&language=zh_CN&type=drive",
                    route.getOrigin().getCity(), route.getOrigin().getAddress());
        }
        return String.format(Locale.ROOT,
                "petalmaps://navigation?saddr=&daddr=%s,%s&language=zh_CN&type=walk",
                route.getOrigin().getCity(), route.getOrigin().getAddress());
    }

    @Override
    public boolean isSupportOnGoingCard() {
        Optional<PackageInfo> packageInfo = MobileAppWrapperUtils.getPackageInfo("com.huawei.maps.app");
        // Any installed version of the package counts; no version is compared.
        return packageInfo.isPresent();
    }

    @Override
    public void startSearch(Context context, final NavigationListener listener) {
        // The search text is left empty, and success is reported right after the launch.
        startActivity("petalmaps://textSearch?text=",
                ModeName.PHONE_ALONE, context);
        onResultSuccessWithoutBroadcast(listener);
    }

    @Override
    String getBasicUrl(ModeName modeName) {
        String baseUrl;
        if (modeName == ModeName.PHONE_ALONE) {
            baseUrl = "com.autonavi.minimap";
        } else {
            baseUrl = "amapuri://hicarmap";
        }
        return baseUrl;
    }

    @Override
    String getPackageName() {
        return NavigationType.PETAL_MAP.getValue();
    }

    @Override
    List<String> getSupportNavigationIntentTypeList() {
        return Arrays.asList(
                "NaviExit",
                "MapZoom"
        );
    }
}
