/*
 * Builds Baidu Map deep-link URIs from a Route, and states which intent types the Baidu app
 * supports and whether its on-going card is available. Most URIs start from getBasicUrl, which
 * picks either the phone map scheme or the hicarmap scheme. Stops are written as their getCity and
 * getAddress values joined by a comma. When required input is missing, the builders return an
 * empty string, not null.
 */
package com.huawei.hicar.coreplatform.navigation.executor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.navigation.NavigationListener;

import mapnav.MapUtil;

import model.command.Route;
import model.command.RouteStop;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 百度地图导航api交互
 */
public class BaiduNavigationExecutor extends BaseNavigationExecutor {
    @Override
    String getLookUpUrl(String mapUrlPre, final Route route) {
        if (TextUtils.isEmpty(mapUrlPre) || route == null || route.getOrigin() == null) {
            return "";
        }
        // The destination parameter comes from the route's origin stop. For example, city C,
        // address A and name N give latlng:C,A|name:N. The origin parameter is formatted from an
        // empty string.
        String destination = "latlng:"
                + route.getOrigin().getCity() + "," + route.getOrigin().getAddress()
                + "|name:" + route.getOrigin().getName();
        return String.format(Locale.ROOT, "%s/direction?src=draleria&mode=driving&coord_type=gcj02"
                + "&origin=%s&destination=%s", mapUrlPre, "", destination);
    }

    @Override
    String getMapQueryRouteUri(final Route route, ModeName modeName) {
        final String mode;
        // Route id 1 gives walking, 2 gives riding, 3 or 4 give transit, and anything else,
        // including a null id, gives driving.
        if (TextUtils.equals(route.getId(), "1")) {
            mode = "walking";
        } else if (TextUtils.equals(route.getId(), "2")) {
            mode = "riding";
        } else if (TextUtils.equals(route.getId(), "3") || TextUtils.equals(route.getId(), "4")) {
            mode = "transit";
        } else {
            mode = "driving";
        }
        // route itself is dereferenced above without a check, so it must be non-null; a missing
        // stop only becomes an empty position string.
        RouteStop origin = route.getOrigin();
        String originPos = "";
        if (origin != null) {
            originPos = origin.getCity() + "," + origin.getAddress();
        }
        RouteStop destination = route.getDestination();
        String destinationPos = "";
        if (destination != null) {
            destinationPos = destination.getCity() + "," + destination.getAddress();
        }
        // destinationPos fills the origin slot and originPos fills the destination slot, in this
        // argument order.
        return String.format(Locale.ROOT, "%s/direction?src=com.huawei.hicar&mode=%s&origin=%s&destination=%s",
                getBasicUrl(modeName), mode, destinationPos, originPos);
    }

    @Override
    String getPhoneNavUrl(final Route route) {
        if (route == null || route.getOrigin() == null) {
            DraleRiaLog.warn("BaiduExecutor ", "navigationBean or destination is null");
            return "";
        }
        String uri;
        String destination = route.getOrigin().getCity() + "," + route.getOrigin().getAddress();
        if (!TextUtils.equals(route.getId(), "1")) {
            uri = String.format(Locale.ROOT, "%s/navi?src=draleria&coord_type=gcj02&location=%s",
                    getBasicUrl(ModeName.PHONE_ALONE), destination);
            return uri;
        }
        if (route.getDestination() == null) {
            DraleRiaLog.warn("BaiduExecutor ", "walk fail. currentLocation empty");
            return "";
        }
        // The walking URI also needs the destination stop, which fills the origin slot. Its prefix
        // comes from the phone map URL table, keyed by the Baidu package value, rather than from
        // getBasicUrl.
        String current = route.getDestination().getCity() + "," + route.getDestination().getAddress();
        uri = String.format(Locale.ROOT, "%s/walknavi?src=draleria&coord_type=gcj02&origin=%s&destination=%s",
                BaseMapConstant.getPhoneMapUrls().get(NavigationType.BAIDU.getValue()), current, destination);
        return uri;
    }

    @Override
    public boolean isSupportOnGoingCard() {
        Optional<PackageInfo> packageInfo = MobileAppWrapperUtils.getPackageInfo("com.baidu.BaiduMap");
        // True only when the package is installed and compareVersions, given "15.4.0" first and
        // the installed versionName second, returns zero or more.
        return packageInfo.isPresent() && CommonWrapperUtil.compareVersions("15.4.0", packageInfo.get().versionName) >= 0;
    }

    @Override
    public void startSearch(Context context, final NavigationListener listener) {
        startActivity(String.format(Locale.ROOT, "%s/gopage?page=poisearchpage&src=draleria",
                getBasicUrl(ModeName.PHONE_ALONE)), ModeName.PHONE_ALONE, context);
        // Success is reported right after the launch, without waiting on the Baidu app.
        onResultSuccessWithoutBroadcast(listener);
    }

    @Override
    String getBasicUrl(ModeName modeName) {
        String baseUrl;
        // MapUtil.hasStartOnPhoneApp can force the phone scheme even for modes other than
        // PHONE_ALONE.
        if (modeName == ModeName.PHONE_ALONE || MapUtil.hasStartOnPhoneApp(getPackageName())) {
            baseUrl = "baidumap://map";
        } else {
            baseUrl = "baidumap://hicarmap";
        }
        return baseUrl;
    }

    @Override
    String getFullRouteAction(final int action) {
        // 0 closes the route overview; every other value, including negatives, opens it.
        return action == 0 ? "rg_close_lineoverview" : "rg_open_lineoverview";
    }

    @Override
    String getPackageName() {
        return NavigationType.BAIDU.getValue();
    }

    @Override
    List<String> getSupportNavigationIntentTypeList() {
        return Arrays.asList(
                "TrafficStatus",
                "MapZoom",
                "VolumeMute",
                "FullRoute",
                "NaviExit",
                "PreferenceUpdate",
                "RouteQuery"
        );
    }
}
