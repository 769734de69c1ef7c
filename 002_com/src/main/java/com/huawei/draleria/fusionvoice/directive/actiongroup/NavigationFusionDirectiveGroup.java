/*
 * Handles the Navigation domain directives. Exit, full route, zoom, traffic and preference share
 * controlNavigation, which builds a command from the payload type and sends it to the navigation
 * feature proxy. Starting navigation first checks location service and permission, resolves the
 * map app and stores it in the payload. It then does one of three things: go home or to the
 * company, geocode any waypoints lacking coordinates one after another, or navigate to the
 * destination, geocoding its name when no coordinates are given. Results reach the car side
 * through doNavigationCallback with domain Navigation, often after the handler has returned
 * CONTINUE.
 */
package com.huawei.draleria.fusionvoice.directive.actiongroup;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.fusionvoice.annotation.FusionDirective;
import com.huawei.draleria.fusionvoice.directive.ExecuteResult;
import com.huawei.draleria.fusionvoice.directive.bean.FusionNavigationPayload;
import com.huawei.draleria.fusionvoice.directive.bean.MidPlaceBean;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.LocationManagerUtil;
import app.util3.MobileAppWrapperUtils;
import mode.ModeSwitchContext;
import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;
import proxy.NavigationFeatureProxy;
import proxy.VoiceCapabilityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Fusion语音能力分发的第二层
 *
 */
public class NavigationFusionDirectiveGroup extends BaseFusionDirectiveGroup {
    private static final String TAG = "NavigationFusionDirectives ";
    private static final String DOMAIN_NAVIGATION = "Navigation";

    /**
     * Pins the domain to Navigation for every answer, including the early error codes sent here.
     */
    private void doNavigationCallback(int resultCode, Bundle resultData, DirectiveTtsCallback callback) {
        super.doCallback(resultCode, DOMAIN_NAVIGATION, resultData, callback);
    }

    /**
     * Checks location service before permission, so with both missing only code 10 is sent. On
     * failure the answer is already sent, so callers just return STOP.
     */
    private boolean checkLocationPermissionValid() {
        if (!LocationManagerUtil.getInstance().isGpsOrNetworkEnabled()) {
            DraleRiaLog.warn(TAG, "no gps service");
            doNavigationCallback(10, null, null);
            return false;
        }
        if (!VoiceCapabilityProxy.getInstance().isLocationPermitted()) {
            DraleRiaLog.warn(TAG, "no location permission");
            doNavigationCallback(9, null, null);
            return false;
        }
        return true;
    }

    /**
     * A null payload returns STOP with no answer sent. Without a package name in the payload, the
     * current navigation app's package is used, and that same package is reported.
     */
    private int controlNavigation(String intent, FusionNavigationPayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "controlNavigation: payload is null");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "controlNavigation: type = " + payload.getType());
        String packageName = payload.getPackageName();
        DraleRiaLog.d(TAG, "controlNavigation: " + "appName = " + payload.getAppName() + ", " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            packageName = CarMapController.getInstance().getNavPackageName();
        }
        // The payload type serves as both action and status; the intent decides what the command
        // does.
        CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder()
                .setIntentType(intent).setSourceTag(packageName)
                .setAction(payload.getType()).setStatus(payload.getType())
                .setMode(ModeSwitchContext.getInstance().getCurrentModeName()).build();
        // The answer comes later through the proxy's callback; CONTINUE is returned right after
        // dispatch.
        NavigationFeatureProxy.getInstance().startNavigation(commandInfo, (resultCode, resultData, callback) ->
                doNavigationCallback(resultCode, resultData, callback));
        recordReport(intent, packageName);
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }

    /**
     * The localized Petal map name maps to a fixed package; any other name is resolved through the
     * app wrapper.
     */
    private String getPackageNameByAppName(String appName) {
        String petalName = AppContext.getAppContext().getResources().getString(R.string.app_name_petal);
        if (petalName.equals(appName)) {
            return "com.huawei.maps.app";
        }
        return MobileAppWrapperUtils.resolvePackageName(appName, null);
    }

    /**
     * Older ROMs always take the legacy call with flag false and no destination. Newer ones look
     * up the stored address. Without one they make the same call. With one they pass it as the
     * route's origin, where the map executors read the place to drive to, and flag true.
     */
    private void goHomeOrCompany(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "goHomeOrCompany");
        // The route carries the package as its name, isHome in the avoid-tolls flag and isCompany
        // in the avoid-highway flag.
        Route route = new Route.RouteBuilder().setRouteName(payload.getPackageName())
                .setAvoidTolls(payload.isHome())
                .setAvoidHighway(payload.isCompany()).build();
        CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder()
                .setMode(ModeSwitchContext.getInstance().getCurrentModeName())
                .setSourceTag(payload.getPackageName()).setRoute(route).build();
        // 判断手机rom版本是否过低，老的rom版本
        if (CommonWrapperUtil.isOlderRom()) {
            DraleRiaLog.d(TAG, "goHomeOrCompany: old method");
            NavigationFeatureProxy.getInstance().goHomeOrCompany(commandInfo, false,
                    (resultCode, resultData, callback) -> doNavigationCallback(resultCode, resultData, callback));
            return;
        }

        // When both flags are set, home wins.
        String addressTag = payload.isHome() ? "homeAddress" : "companyAddress";
        Optional<ProfileAddress> optional =
                VoiceCapabilityProxy.getInstance().getAddressHomeOrCompany(addressTag);
        // 目的地没有设置到手机或者调整到ids失败
        if (!optional.isPresent()) {
            NavigationFeatureProxy.getInstance().goHomeOrCompany(commandInfo, false,
                    (resultCode, resultData, callback) -> doNavigationCallback(resultCode, resultData, callback));
            DraleRiaLog.d(TAG, "goPhoneHomeOrCompany: Ids no address");
            return;
        }
        // 设置了设到手机且调整到ids成功
        ProfileAddress address = optional.get();
        // Longitude goes into the address field and latitude into the city field, the same layout
        // navigationByLongitudeAndLatitude uses.
        RouteStop routeStop = new RouteStop.RouteStopBuilder()
                .setName(address.getName()).setAddress(address.getLongitude())
                .setCity(address.getLatitude()).build();
        // This changes the route already inside commandInfo, so the place goes with the
        // command.
        commandInfo.getRoute().setOrigin(routeStop);
        NavigationFeatureProxy.getInstance().goHomeOrCompany(commandInfo, true,
                (resultCode, resultData, callback) -> doNavigationCallback(resultCode, resultData, callback));
    }

    /**
     * Walks the waypoints from index, one per call, geocoding each one that lacks latitude or
     * longitude before moving on; past the last one it calls navigation. For example, with three
     * waypoints where only the second lacks coordinates: 0 is skipped, 1 is queried, its callback
     * moves to 2, which is skipped, and 3 ends the walk. The payload must have a non-null waypoint
     * list.
     */
    private void handleMidPlace(FusionNavigationPayload payload, int index) {
        List<MidPlaceBean> midPlace = payload.getMidPlace();
        if (index < 0 || index > midPlace.size() - 1) {
            navigation(payload);
            return;
        }
        MidPlaceBean bean = midPlace.get(index);
        if (!TextUtils.isEmpty(bean.getLatitude()) && !TextUtils.isEmpty(bean.getLongitude())) {
            handleMidPlace(payload, index + 1);
            return;
        }
        NavigationFeatureProxy.getInstance().queryAddress(bean.getAddressName(), null,
                new QueryAddressCallback() {
                    @Override
                    public void onQueryAddress(List<NavigationFindResultPayload> resultList, int resultCode) {
                        // Takes the first match. With no match the waypoint stays without
                        // coordinates and is later left out of the route, but the walk goes on.
                        if (!CommonUtil.isCollectionEmpty(resultList)) {
                            NavigationFindResultPayload result = resultList.get(0);
                            bean.setLatitude(result.getLatitude());
                            bean.setLongitude(result.getLongitude());
                        }
                        handleMidPlace(payload, index + 1);
                    }
                });
    }

    /**
     * Coordinates win over the address name. With neither set nothing is sent, so the car side
     * gets no answer.
     */
    private void navigation(FusionNavigationPayload payload) {
        if (!TextUtils.isEmpty(payload.getLatitude()) && !TextUtils.isEmpty(payload.getLongitude())) {
            navigationByLongitudeAndLatitude(payload);
            return;
        }
        if (!TextUtils.isEmpty(payload.getAddressName())) {
            navigationByAddressName(payload);
        }
    }

    /**
     * Geocodes the destination name and, on a first match, writes its coordinates into the payload
     * and navigates by them. The query result code must be 1000, otherwise code 11 is sent; an
     * empty result list sends code 5.
     */
    private void navigationByAddressName(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "navigationByAddressName");
        // Without a package nothing is queried or answered; startNavigation sets the package
        // before it gets here.
        if (TextUtils.isEmpty(payload.getPackageName())) {
            DraleRiaLog.warn(TAG, "navigationByAddressName: packageName is null");
            return;
        }
        NavigationFeatureProxy.getInstance().queryAddress(payload.getAddressName(), null,
                new QueryAddressCallback() { // 查询
                    @Override
                    public void onQueryAddress(List<NavigationFindResultPayload> resultList, int resultCode) {
                        if (resultCode != 1000) {
                            DraleRiaLog.warn(TAG, "query address result failed: resultCode = " + resultCode);
                            doNavigationCallback(11, null, null);
                            return;
                        }
                        if (CommonUtil.isCollectionEmpty(resultList)) {
                            DraleRiaLog.warn(TAG, "query address result: no address");
                            doNavigationCallback(5, null, null);
                            return;
                        }
                        NavigationFindResultPayload result = resultList.get(0);
                        payload.setLatitude(result.getLatitude());
                        payload.setLongitude(result.getLongitude());
                        navigationByLongitudeAndLatitude(payload);
                    }
                });
    }

    /**
     * The destination goes in as the route's origin, with longitude in address and latitude in
     * city. Waypoints keep their list order, and those missing either coordinate are dropped; if
     * none remain, an empty waypoint list is still set.
     */
    private void navigationByLongitudeAndLatitude(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "navigationByLongitudeAndLatitude");
        String packageName = payload.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "navigationByLongitudeAndLatitude: packageName is null");
            return;
        }
        RouteStop routeStop = new RouteStop.RouteStopBuilder().setName(payload.getAddressName())
                .setAddress(payload.getLongitude()).setCity(payload.getLatitude()).build();
        Route.RouteBuilder routeBuilder = new Route.RouteBuilder().setRouteName(packageName).setOrigin(routeStop);
        List<MidPlaceBean> midPlace = payload.getMidPlace();
        if (!CommonUtil.isCollectionEmpty(midPlace)) {
            ArrayList<RouteStop> midPlaceList = new ArrayList<>(midPlace.size());
            for (MidPlaceBean bean : midPlace) {
                if (TextUtils.isEmpty(bean.getLatitude()) || TextUtils.isEmpty(bean.getLongitude())) {
                    continue;
                }
                RouteStop midRouteStop = new RouteStop.RouteStopBuilder()
                        .setName(bean.getAddressName()).setAddress(bean.getLongitude())
                        .setCity(bean.getLatitude()).build();
                midPlaceList.add(midRouteStop);
            }
            routeBuilder.setWaypoints(midPlaceList);
        }
        // Always sent as a StartNavigation intent, with the package as source tag.
        CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder()
                .setMode(ModeSwitchContext.getInstance().getCurrentModeName())
                .setIntentType("StartNavigation").setSourceTag(packageName)
                .setRoute(routeBuilder.build()).build();
        NavigationFeatureProxy.getInstance().startNavigation(commandInfo, (resultCode, resultData, callback) ->
                doNavigationCallback(resultCode, resultData, callback));
    }

    /**
     * 导航控制
     *
     * @param payload 参数
     * @return 执行结果
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "NaviExit")
    public int exitNavigation(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "exitNavigation");
        // Exit shares the control path; only the intent string differs.
        return controlNavigation("NaviExit", payload);
    }

    /**
     * 全览声音
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "FullRoute")
    public int fullRoute(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "fullRoute");
        // FullRoute uses the same control path; a null payload here also returns STOP.
        return controlNavigation("FullRoute", payload);
    }

    /**
     * 地图放大缩小
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "MapZoom")
    public int mapZoom(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "mapZoom");
        return controlNavigation("MapZoom", payload);
    }

    /**
     * 开始导航
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "StartNavigation")
    public int startNavigation(FusionNavigationPayload payload) {
        // Checks run in order: payload, location, then map package, and each failure stops
        // dispatch. An app name picks the map app by name; otherwise the default map is used. The
        // package is written back into the payload because every later step reads it from there.
        DraleRiaLog.d(TAG, "startNavigation");
        if (payload == null) {
            DraleRiaLog.warn(TAG, "startNavigation payload is null");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        if (!checkLocationPermissionValid()) {
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "startNavigation: appName = " + payload.getAppName());
        String packageName;
        if (!TextUtils.isEmpty(payload.getAppName())) {
            packageName = getPackageNameByAppName(payload.getAppName());
        } else {
            Optional<String> optional = VoiceCapabilityProxy.getInstance().getDefaultMapName();
            // An empty Optional leaves the package empty, which triggers the code 3 answer below.
            packageName = optional.isPresent() ? optional.get() : "";
        }
        DraleRiaLog.d(TAG, "startNavigation: packageName = " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "startNavigation: packageName is null, no available map");
            doNavigationCallback(3, null, null);
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        payload.setPackageName(packageName);
        // Home or company takes precedence: waypoints and destination are then ignored, and the
        // report names GoHome or GoCompany.
        if (payload.isCompany() || payload.isHome()) {
            recordReport(payload.isHome() ? "GoHome" : "GoCompany", packageName);
            goHomeOrCompany(payload);
            return ExecuteResult.EXECUTE_RESULT_CONTINUE;
        }
        // Reported before navigation starts, so the report is made even if the later query fails.
        recordReport("StartNavigation", packageName);
        List<MidPlaceBean> midPlace = payload.getMidPlace();
        if (!CommonUtil.isCollectionEmpty(midPlace)) {
            DraleRiaLog.d(TAG, "StartNavigation: size = " + midPlace.size());
            // Starting at index 0, the walk ends in navigation, so that also happens
            // asynchronously.
            handleMidPlace(payload, 0);
            return ExecuteResult.EXECUTE_RESULT_CONTINUE;
        }
        navigation(payload);
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }

    /**
     * 路况
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "TrafficStatus")
    public int trafficStatus(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "trafficStatus");
        // Same control path as the other non-start intents.
        return controlNavigation("TrafficStatus", payload);
    }

    /**
     * 更新偏好
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_NAVIGATION, intent = "PreferenceUpdate")
    public int updatePreference(FusionNavigationPayload payload) {
        DraleRiaLog.d(TAG, "updatePreference");
        // Preference updates go through the same control path; the payload type becomes action and
        // status.
        return controlNavigation("PreferenceUpdate", payload);
    }
}
