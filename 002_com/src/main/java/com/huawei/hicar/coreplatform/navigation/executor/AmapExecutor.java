/*
 * Builds URI-scheme links for the phone map app whose package is the AMAP value and launches them
 * through the base class. Search, route lookup, phone navigation and buildAmapNavUrl append
 * getSourceParam, whose clearStack part depends on the installed version. Whether the scheme form
 * or the base class's hicarmap form is used depends on MapUtil.hasStartOnPhoneApp and on
 * PHONE_ALONE mode. So the same command can yield different URLs depending on where the app was
 * started. In every lat/lon pair built here, the stop's getCity value fills the latitude slot and
 * getAddress the longitude slot.
 */
package com.huawei.hicar.coreplatform.navigation.executor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.navigation.NavigationListener;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import mapnav.MapUtil;

import model.command.Route;
import model.command.RouteStop;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德导航执行器
 *
 */
public class AmapExecutor extends BaseNavigationExecutor {
    @Override
    public void startSearch(Context context, NavigationListener navigationListener) {
        // Always opened in PHONE_ALONE mode, so the base startActivity passes splitScreen true;
        // the listener gets success even if that launch returns early.
        startActivity("amapuri://search/home?src=com.huawei.hicar" + getSourceParam(), ModeName.PHONE_ALONE, context);
        onResultSuccessWithoutBroadcast(navigationListener);
    }

    /**
     * An empty version string falls back to the plain sourceApplication suffix; otherwise
     * clearStack=1 is added only when isVersionAtLeast1210 accepts the version.
     */
    private String getSourceParam() {
        String version = CommonWrapperUtil.getAppVersionName(AppContext.getAppContext(), getPackageName());
        if (TextUtils.isEmpty(version)) {
            return "&sourceApplication=draleria.zhixing.amap";
        }

        return CommonWrapperUtil.isVersionAtLeast1210(version)
                ? "&sourceApplication=draleria.zhixing.amap&clearStack=1"
                : "&sourceApplication=draleria.zhixing.amap";
    }

    @Override
    String getHomeCompanyNavUrl(String basicViewUrl, Route des) {
        // When the app was started on the phone, the target is sent as a scheme navi link instead
        // of a basic-URL link. des.getOrigin() is read without a null check on both branches, so
        // callers must supply an origin.
        if (MapUtil.hasStartOnPhoneApp(getPackageName())) {
            return buildAmapNavUrl(des);
        }

        StringBuilder builder = new StringBuilder(String.format(
                Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=", basicViewUrl));
        builder.append(COORDINATE_TYPE)
                .append("&location=").append(des.getOrigin().getCity()).append(",")
                .append(des.getOrigin().getAddress())
                .append("&sourceApplication=draleria.hulian.amap");
        return builder.toString();
    }

    @Override
    String getLookUpUrl(String basicViewUrl, Route des) {
        // basicViewUrl is ignored here. The route-plan link puts origin getCity in dlat,
        // getAddress in dlon and getName in dname, while an empty string makes startActivity skip
        // the launch.
        if (des == null || des.getOrigin() == null) {
            return "";
        }

        return String.format(Locale.ROOT,
                "amapuri://route/plan/?dlat=%s&dlon=%s&dname=%s&dev=0&t=0&src=com.huawei.hicar"
                        + getSourceParam(), des.getOrigin().getCity(),
                des.getOrigin().getAddress(), des.getOrigin().getName());
    }

    @Override
    String getPhoneNavUrl(Route des) {
        if (des == null || des.getOrigin() == null) {
            DraleRiaLog.warn("AmapExecutor ", "navigationBean or destination is null");
            return "";
        }

        // A route id of exactly "1" selects the on-foot navigation feature; any other id, null
        // included, gets the driving navi link.
        if (TextUtils.equals(des.getId(), "1")) {
            return String.format(
                    Locale.ROOT,
                    "amapuri://openFeature?featureName=OnFootNavi&src=com.huawei.hicar&lat=%s&lon=%s&dev=0"
                            + getSourceParam(),
                    des.getOrigin().getCity(),
                    des.getOrigin().getAddress());
        }

        return String.format(
                Locale.ROOT,
                "androidamap://navi?src=com.huawei.hicar&lat=%s&lon=%s&dev=0&style=2&keepStack=0&clearStack=1"
                        + getSourceParam(),
                des.getOrigin().getCity(),
                des.getOrigin().getAddress());
    }

    /**
     * Produces the same link as the driving branch of getPhoneNavUrl; it is used for home/company
     * when the app was started on the phone.
     */
    private String buildAmapNavUrl(Route des) {
        StringBuilder builder = new StringBuilder(String.format(
                Locale.ROOT,
                "androidamap://navi?src=com.huawei.hicar&lat=%s&lon=%s&dev=0&style=2&keepStack=0&clearStack=1",
                des.getOrigin().getCity(),
                des.getOrigin().getAddress()));
        builder.append(getSourceParam());
        return builder.toString();
    }

    @Override
    public boolean isSupportOnGoingCard() {
        String version = "10.76.1.2878";
        // True only when package info for the hard-coded package is present and compareVersions of
        // the fixed version string against its versionName is zero or positive. This check reads
        // that package directly, not getPackageName().
        Optional<PackageInfo> packageInfoOpt = MobileAppWrapperUtils.getPackageInfo("com.autonavi.minimap");
        return packageInfoOpt.isPresent()
                && CommonWrapperUtil.compareVersions(version, packageInfoOpt.get().versionName) >= 0;
    }

    @Override
    String getSourceSuffix(ModeName mode) {
        return BaseMapConstant.getAmapSourceSuffix(mode);
    }

    @Override
    String getIntentUrl(List<RouteStop> destinations, ModeName mode) {
        // Outside the scheme case, the base URL with URL-encoded JSON viaPoints and
        // getSourceSuffix is built instead.
        if (!shouldUseAmapScheme(mode)) {
            return super.getIntentUrl(destinations, mode);
        }

        DraleRiaLog.info("AmapExecutor ", "getIntentUrlByAmap");
        StringBuilder viaPoints = new StringBuilder();
        String endPointLatitude = "";
        String endPointLongitude = "";
        // The first stop is the destination and every later stop becomes one coordinate pair. A
        // later stop equal to the first by equals() also has indexOf 0, so it overwrites the end
        // point instead of becoming a via point.
        for (RouteStop destination : destinations) {
            if (destinations.indexOf(destination) == 0) {
                endPointLatitude = destination.getCity();
                endPointLongitude = destination.getAddress();
                continue;
            }
            Optional<JSONObject> poiObject = super.createViaPoint(destination);
            if (!poiObject.isPresent()) {
                continue;
            }
            JSONObject poi = poiObject.get();
            try {
                // createViaPoint stores getAddress as lng and getCity as lat, so each pair reads
                // address,city. Pairs are joined with ';', so two via stops give x1,y1;x2,y2.
                String point = poi.getString("lng") + "," + poi.getString("lat");
                if (viaPoints.length() > 0) {
                    viaPoints.append(";");
                }
                viaPoints.append(point);
            } catch (JSONException e) {
                DraleRiaLog.error("AmapExecutor ", "JSONException");
            }
        }

        String viaPointsStr = viaPoints.toString();
        if (viaPointsStr.endsWith(",")) {
            viaPointsStr = viaPointsStr.substring(0, viaPointsStr.length() - 1);
        }
        // This link carries a fixed sourceApplication rather than getSourceParam or
        // getSourceSuffix.
        String navigationUrl =
                String.format(
                        Locale.ROOT,
                        "androidamap://navi?src=com.huawei.hicar&lat=%s&lon=%s&dev="
                                + "0&style=2&keepStack=0&clearStack=1&sourceApplication"
                                + "=draleria.hulian.amap",
                        endPointLatitude,
                        endPointLongitude);

        // throughpoint is appended only when at least one via pair was collected.
        return viaPointsStr.length() > 0 ? navigationUrl + "&throughpoint=" + viaPointsStr : navigationUrl;
    }

    private boolean shouldUseAmapScheme(ModeName mode) {
        // Scheme links are used in PHONE_ALONE mode, or in any mode once the app was started on
        // the phone.
        return MapUtil.hasStartOnPhoneApp(getPackageName()) || mode == ModeName.PHONE_ALONE;
    }

    @Override
    String getBasicUrl(ModeName mode) {
        // PHONE_ALONE yields a package name rather than a URL prefix. getIntentUrl and
        // getLookUpUrl here don't build on it in that mode, but the base getParsedUri still would.
        return mode == ModeName.PHONE_ALONE ? "com.autonavi.minimap" : "amapuri://hicarmap";
    }

    @Override
    String getPackageName() {
        return NavigationType.AMAP.getValue();
    }

    @Override
    List<String> getSupportNavigationIntentTypeList() {
        // Only these types pass isSupportNavigationIntentType. RouteQuery, PreferenceUpdate and
        // FullRoute are absent, so those requests are answered with code 2.
        return Arrays.asList(
                "TrafficStatus",
                "MapZoom",
                "VolumeMute",
                "NaviExit");
    }
}
