/*
 * Turns voice navigation commands into launch intents for one map app. Subclasses supply the
 * package name, the URL prefix per mode, the supported intent types and mode-specific URL pieces.
 * Each public entry point checks its arguments, reports to the NavigationListener (code 0 on the
 * success paths, 2 when the type is unsupported) and builds a URI. It then passes the URI to the
 * startActivity chain, which checks installation, sets package, extras and flags, and opens the
 * app through openThirdAppInSplitScreen. The only shared state is the static preference table
 * sRouteMap, filled once in the static initializer.
 */
package com.huawei.hicar.coreplatform.navigation.executor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.navigation.NavigationListener;

import app.router2.ExternalFeatureProxy2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import mapnav.MapUtil;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航执行器
 *
 */
public abstract class BaseNavigationExecutor {
    /**
     * Coordinate system name written after coord_type= in the navi URLs of getIntentUrl and
     * getHomeCompanyNavUrl.
     */
    protected static final String COORDINATE_TYPE = "gcj02";

    private static final String TAG = "BaseNavigationExecutor ";

    /**
     * These six ints act both as keys (the command action) and as values (the preference
     * parameter) of sRouteMap, so one constant can stand for different things on each side.
     */
    private static final int NO_SPEED = 2;

    private static final int DISTANCE_SHORTEST = 1;

    private static final int DU_DISTANCE_SHORTEST = 6;

    private static final int SPEED_PRIORITY = 3;

    private static final int CONGESTION_AVOID = 4;

    private static final int CHARGING_AVOID = 5;

    private static final int TIME_FIRST = 0;

    /**
     * Instruction names that controlNavigation and routeNavigation insert as the qt parameter of
     * MAP_INSTRUCTION_URL_FORMAT.
     */
    private static final String OPEN_NAVIGATION_TRAFFIC_STATUS = "rg_open_navitrafficstatus";

    private static final String CLOSE_NAVIGATION_TRAFFIC_STATUS = "rg_close_navitrafficstatus";

    private static final String CHANGE_NAVIGATION_PREFERENCE = "rg_change_navipreference";

    /**
     * toHomeOrCompanyEmui10 fills this with getBasicUrl's result; both templates fix bd09ll rather
     * than COORDINATE_TYPE.
     */
    private static final String MAP_HOME_ADDRESS_URL =
            "%s/navi/common?addr=home&coord_type=bd09ll&src=com.huawei.hicar";

    private static final String MAP_COMPANY_ADDRESS_URL =
            "%s/navi/common?addr=company&coord_type=bd09ll&src=com.huawei.hicar";

    private static final String MAP_ZOOM_OUT = "rg_zoom_out";

    private static final String MAP_ZOOM_IN = "rg_zoom_in";

    private static final String PREFERENCE = "&preference=";

    /**
     * The first %s is the basic URL and the second the instruction name; callers may append more
     * parameters, such as PREFERENCE.
     */
    private static final String MAP_INSTRUCTION_URL_FORMAT =
            "%s/navi/instruction?qt=%s&version=1.1&src=com.huawei.hicar";

    /**
     * Extra key telling the map app whether it was already the current navigation package when the
     * intent was built.
     */
    private static final String TASK_ON_SAME_APP = "isTaskOnSameApp";

    // 指令中的路线偏好到地图 preference 参数的映射
    private static SparseIntArray sRouteMap = new SparseIntArray();

    static {
        // Each action maps to a different preference, so action 0 sends preference=5 and action 4
        // sends 2. SparseIntArray.get returns 0 for an unmapped action, so routeNavigation then
        // sends preference=0.
        sRouteMap.put(TIME_FIRST, CHARGING_AVOID);
        sRouteMap.put(DISTANCE_SHORTEST, DU_DISTANCE_SHORTEST);
        sRouteMap.put(NO_SPEED, SPEED_PRIORITY);
        sRouteMap.put(SPEED_PRIORITY, CONGESTION_AVOID);
        sRouteMap.put(CONGESTION_AVOID, NO_SPEED);
        sRouteMap.put(CHARGING_AVOID, DISTANCE_SHORTEST);
    }

    /**
     * 地图开启导航
     *
     * @param commandInfo 命令信息
     * @param context 上下文
     * @param navigationListener 导航执行回调
     */
    public void startNavigation(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (context == null || commandInfo == null) {
            DraleRiaLog.warn(TAG, "empty params, context or mapBean is null");
            return;
        }

        DraleRiaLog.info(TAG, "startNavigation");

        // The phone-alone path hands the route to getPhoneNavUrl and reports nothing to the
        // listener; an empty URL from a subclass means no launch.
        if (commandInfo.getMode() == ModeName.PHONE_ALONE) {
            startPhoneNavigation(commandInfo, context);
            return;
        }

        // If this app is already the current navigation package, navigation for the mode is
        // stopped before the new route is sent.
        if (isTaskOnSameApp()) {
            MapUtil.stopNavigationForMode(commandInfo.getMode());
        }

        // The origin goes first because getIntentUrl treats index 0 as the destination and every
        // later stop as a via point. getRoute() is not null-checked on this path.
        List<RouteStop> stops = new ArrayList<>(10);
        stops.add(commandInfo.getRoute().getOrigin());
        if (commandInfo.getRoute().getWaypoints() != null) {
            stops.addAll(commandInfo.getRoute().getWaypoints());
        }
        String url = getIntentUrl(stops, commandInfo.getMode());
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.putExtra(TASK_ON_SAME_APP, isTaskOnSameApp());
        DraleRiaLog.info(TAG, "toNavigationing...");
        // Success is reported before the launch, so a return inside startActivity, such as for an
        // app that isn't installed, is never seen by the listener.
        onResultSuccessWithoutBroadcast(navigationListener);
        startActivity(intent, context, true);
    }

    private void startPhoneNavigation(CommandInfo commandInfo, Context context) {
        // Only this path checks the route for null; a null route is logged and the listener is not
        // called.
        if (commandInfo.getRoute() == null) {
            DraleRiaLog.warn(TAG, "navigationBean is null");
            return;
        }

        String url = getPhoneNavUrl(commandInfo.getRoute());
        startActivity(url, commandInfo.getMode(), context, true);
    }

    /**
     * Membership uses List.contains, so the type must match an entry exactly, case included.
     */
    boolean isSupportNavigationIntentType(String intentType) {
        return getSupportNavigationIntentTypeList().contains(intentType);
    }

    /**
     * These hooks return empty strings by default, and an empty value adds nothing to the URLs
     * that use it.
     */
    String getRequestFromUrl() {
        return "";
    }

    String getSourceSuffix(ModeName mode) {
        return "";
    }

    /**
     * An empty action leaves qt with no value in the FullRoute instruction URL, giving
     * qt=&version=1.1.
     */
    String getFullRouteAction(int status) {
        return "";
    }

    /**
     * 执行HOME, COMPANY打开
     *
     * @param commandInfo 地图参数
     * @param context 上下文
     */
    public void goHomeOrCompany(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (context == null || commandInfo == null) {
            DraleRiaLog.warn(TAG, "empty params, context or mapBean is null.");
            return;
        }

        DraleRiaLog.info(TAG, "goHomeOrCompany ");
        String basicViewUrl = getBasicUrl(commandInfo.getMode());
        // Success is reported before the URL is built, so an empty URL, which startActivity
        // ignores, still counts as success.
        onResultSuccessWithoutBroadcast(navigationListener);

        // PHONE_ALONE opens the lookup link; other modes open the home/company navi link, and both
        // are flagged as a navigation start.
        if (commandInfo.getMode() == ModeName.PHONE_ALONE) {
            startActivity(getLookUpUrl(basicViewUrl, commandInfo.getRoute()),
                    commandInfo.getMode(), context, true);
        } else {
            startActivity(getHomeCompanyNavUrl(basicViewUrl, commandInfo.getRoute()),
                    commandInfo.getMode(), context, true);
        }
    }

    /**
     * Example with prefix P and origin city 39.9, address 116.4: the result is
     * P/navi?...&coord_type=gcj02&location=39.9,116.4. Both des and its origin must not be null.
     */
    String getHomeCompanyNavUrl(String basicViewUrl, Route des) {
        StringBuilder builder = new StringBuilder(String.format(
                Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=", basicViewUrl));
        builder.append(COORDINATE_TYPE)
                .append("&location=").append(des.getOrigin().getCity()).append(",")
                .append(des.getOrigin().getAddress());
        return builder.toString();
    }

    /**
     * These return empty by default, which makes the String startActivity log and return without
     * launching.
     */
    String getLookUpUrl(String basicViewUrl, Route des) {
        return "";
    }

    String getPhoneNavUrl(Route des) {
        return "";
    }

    /**
     * URL拼接
     *
     * @param destinations 目的站点
     * @return url
     */
    String getIntentUrl(List<RouteStop> destinations, ModeName mode) {
        // The URL is built in three parts: the location of the first stop, then URL-encoded
        // viaPoints for the rest, then getSourceSuffix. With stops A (39.9, 116.4) and B, the
        // result is P/navi?...&location=39.9,116.4&viaPoints= followed by the encoded form of an
        // object whose viaPoints array holds B's name, lng and lat.
        String basicViewUrl = getBasicUrl(mode);

        DraleRiaLog.info(TAG, "getIntentUrlByDefault");
        StringBuilder builder = new StringBuilder(String.format(
                Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=", basicViewUrl));
        builder.append(COORDINATE_TYPE)
                .append("&location=");
        JSONArray array = new JSONArray();
        for (RouteStop destination : destinations) {
            // A later stop equal to the first by equals() also lands here and appends its pair
            // again right after the first one.
            if (destinations.indexOf(destination) == 0) {
                builder.append(destination.getCity()).append(",").append(destination.getAddress());
                continue;
            }
            // Null stops yield an empty Optional and are skipped, so they don't fail the URL.
            Optional<JSONObject> viaPointObject = createViaPoint(destination);
            if (!viaPointObject.isPresent()) {
                continue;
            }
            array.put(viaPointObject.get());
        }
        // With no usable via point, the viaPoints parameter is left out entirely.
        if (array.length() != 0) {
            JSONObject viaPoints = createViaPoints(array);
            // The JSON text is URL-encoded, so a reserved character in a name stays in the value.
            builder.append("&viaPoints=").append(Uri.encode(viaPoints.toString()));
        }

        String source = getSourceSuffix(mode);
        builder.append(source);
        return builder.toString();
    }

    @NonNull
    private JSONObject createViaPoints(JSONArray array) {
        // If put fails, the error is logged and an object without viaPoints is returned, never
        // null.
        JSONObject viaPoints = new JSONObject();
        try {
            viaPoints.put("viaPoints", array);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoints fail parse json");
        }
        return viaPoints;
    }

    /**
     * getAddress goes into lng and getCity into lat. A null field leaves its key out, because
     * JSONObject.put removes the key for a null value.
     */
    Optional<JSONObject> createViaPoint(RouteStop place) {
        if (place == null) {
            DraleRiaLog.warn(TAG, "createViaPoint fail place");
            return Optional.empty();
        }
        JSONObject viaPoint = new JSONObject();
        try {
            viaPoint.put("name", place.getName());
            viaPoint.put("lng", place.getAddress());
            viaPoint.put("lat", place.getCity());
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoint fail");
            return Optional.empty();
        }

        return Optional.of(viaPoint);
    }

    /**
     * getIntentUrl, getHomeCompanyNavUrl, toHomeOrCompanyEmui10, routeNavigation and getParsedUri
     * all prefix their URLs with this per-mode value.
     */
    abstract String getBasicUrl(ModeName mode);

    /**
     * 执行HOME, COMPANY打开
     *
     * @param commandInfo 地图参数
     * @param context 上下文
     */
    public void toHomeOrCompanyEmui10(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (context == null || commandInfo == null) {
            DraleRiaLog.warn(TAG, "empty params, context or mapBean is null");
            return;
        }

        String basicUrl = getBasicUrl(commandInfo.getMode());
        // isAvoidHighway chooses the template here: true selects the company URL and false the
        // home URL.
        String homeOrCompanyUrl = commandInfo.getRoute().isAvoidHighway()
                ? MAP_COMPANY_ADDRESS_URL
                : MAP_HOME_ADDRESS_URL;
        StringBuilder builder = new StringBuilder(String.format(Locale.ROOT,
                homeOrCompanyUrl, basicUrl) + getRequestFromUrl());

        // Only the first waypoint is sent. Its JSON is appended as raw text, unlike getIntentUrl,
        // which URL-encodes it.
        List<RouteStop> wayPoints = commandInfo.getRoute().getWaypoints();
        if (!CommonWrapperUtil.isListEmpty(wayPoints)) {
            JSONArray array = new JSONArray();
            Optional<JSONObject> poiObject = createViaPoint(wayPoints.get(0));
            if (poiObject.isPresent()) {
                DraleRiaLog.info(TAG, "toNavigation isPresent");
                array.put(poiObject.get());
            }

            if (array.length() != 0) {
                JSONObject viaPointStatus = createViaPoints(array);
                builder.append("&viaPoints=").append(viaPointStatus);
            }
        }
        builder.append(getSourceSuffix(commandInfo.getMode()));

        Intent intent = new Intent();
        intent.setData(Uri.parse(builder.toString()));
        // As in startNavigation, success is reported before the launch.
        onResultSuccessWithoutBroadcast(navigationListener);
        startActivity(intent, context, true);
    }

    /**
     * 查询路线
     *
     * @param commandInfo 地图参数
     * @param context 上下文
     */
    public void toQueryNavigationRoute(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (commandInfo == null || context == null || navigationListener == null) {
            DraleRiaLog.warn(TAG, "empty params, mapBean or context or listener is null");
            return;
        }

        // Code 2 answers any type outside getSupportNavigationIntentTypeList.
        if (!isSupportNavigationIntentType("RouteQuery")) {
            navigationListener.onResult(2, null, null);
            return;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse(getMapQueryRouteUri(commandInfo.getRoute(), commandInfo.getMode())));
        // The launch uses isStartNavi false. The base getMapQueryRouteUri returns an empty string,
        // which Uri.parse accepts, so the intent still goes out if the app is installed.
        navigationListener.onResult(0, null, null);
        startActivity(intent, context);
    }

    String getMapQueryRouteUri(Route des, ModeName mode) {
        return "";
    }

    /**
     * 导航路线偏好变更
     *
     * @param commandInfo 地图参数
     * @param context 上下文
     */
    public void routeNavigation(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (commandInfo == null || context == null || navigationListener == null) {
            DraleRiaLog.warn(TAG, "empty params, mapBean or context or listener is null");
            return;
        }

        if (!isSupportNavigationIntentType("PreferenceUpdate")) {
            navigationListener.onResult(2, null, null);
            return;
        }

        // The command action is looked up in sRouteMap; the static block shows the mapping and the
        // default of 0.
        int routeType = sRouteMap.get(commandInfo.getAction());
        String basicViewUrl = getBasicUrl(commandInfo.getMode());

        Intent intent = new Intent();
        // Example with prefix P and action 1:
        // P/navi/instruction?qt=rg_change_navipreference&version=1.1&src=... followed by
        // &preference=6.
        String url =
                String.format(Locale.ROOT, MAP_INSTRUCTION_URL_FORMAT, basicViewUrl, CHANGE_NAVIGATION_PREFERENCE)
                        + PREFERENCE
                        + routeType;
        intent.setData(Uri.parse(url));
        navigationListener.onResult(0, null, null);
        startActivity(intent, context);
    }

    /**
     * 打开地图搜索
     */
    public abstract void startSearch(Context context, NavigationListener navigationListener);

    /**
     * 导航控制
     *
     * @param commandInfo 地图参数
     * @param context 上下文
     */
    public void controlNavigation(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (commandInfo == null || context == null || navigationListener == null) {
            DraleRiaLog.warn(TAG, "empty params, mapBean or context or listener is null.");
            return;
        }

        DraleRiaLog.info(TAG, "toControlNavigation action=" + commandInfo.getIntentType() + " param- "
                + commandInfo.getStatus());
        if (!isSupportNavigationIntentType(commandInfo.getIntentType())) {
            navigationListener.onResult(2, null, null);
            return;
        }

        Intent intent = new Intent();
        Uri data;
        String action = commandInfo.getIntentType();
        switch (action) {
            // No intent is launched for NaviExit; MapUtil::exitAllNavigation is handed to the
            // listener as the third onResult argument.
            case "NaviExit":
                DraleRiaLog.info(TAG, "to Exit App");
                navigationListener.onResult(0, null, MapUtil::exitAllNavigation);
                return;
            case "TrafficStatus":
                // Status 1 selects the open instruction; any other status, not just 0, selects
                // close.
                data = getParsedUri(commandInfo.getMode(),
                        commandInfo.getStatus() == 1
                                ? OPEN_NAVIGATION_TRAFFIC_STATUS
                                : CLOSE_NAVIGATION_TRAFFIC_STATUS);
                intent.setData(data);
                break;
            case "MapZoom":
                // Status 0 zooms in and any other value zooms out, the reverse of TrafficStatus,
                // where 1 is the on value.
                data = getParsedUri(
                        commandInfo.getMode(), commandInfo.getStatus() == 0 ? MAP_ZOOM_IN : MAP_ZOOM_OUT);
                intent.setData(data);
                break;
            case "VolumeMute":
                // Voice mute answers code 2 in PHONE_ALONE mode. Otherwise status 0 sends the
                // close-voice instruction and anything else the open one.
                if (commandInfo.getMode() == ModeName.PHONE_ALONE) {
                    navigationListener.onResult(2, null, null);
                    return;
                }
                data = getParsedUri(
                        commandInfo.getMode(),
                        commandInfo.getStatus() == 0 ? "rg_close_navivoice" : "rg_open_navivoice");
                intent.setData(data);
                break;
            case "FullRoute":
                data = getParsedUri(commandInfo.getMode(), getFullRouteAction(commandInfo.getStatus()));
                intent.setData(data);
                break;
            // A supported type with no case here leaves the intent without data, yet it is still
            // reported as success and started below.
            default:
                break;
        }
        navigationListener.onResult(0, null, null);
        startActivity(intent, context);
    }

    /**
     * Formats the instruction URL on the per-mode prefix, so P and rg_zoom_in give
     * P/navi/instruction?qt=rg_zoom_in&version=1.1&src=...
     */
    private Uri getParsedUri(ModeName mode, String cmd) {
        String basicUrl = getBasicUrl(mode);
        return Uri.parse(String.format(Locale.ROOT, MAP_INSTRUCTION_URL_FORMAT, basicUrl, cmd));
    }

    abstract String getPackageName();

    abstract List<String> getSupportNavigationIntentTypeList();

    /**
     * 返回成功结果且不发送广播
     *
     * @param onResultListener 返回码监听
     */
    void onResultSuccessWithoutBroadcast(NavigationListener onResultListener) {
        // isNeedBroadcast false is the only bundle entry. The listener must not be null, because
        // onResult is called on it directly.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedBroadcast", false);
        onResultListener.onResult(0, bundle, null);
    }

    protected void startActivity(String mapLink, ModeName mode, Context context) {
        startActivity(mapLink, mode, context, false);
    }

    /**
     * The String overloads refuse an empty link or package and set the package up front. The mode
     * only decides splitScreen, which is true for PHONE_ALONE.
     */
    protected void startActivity(String mapLink, ModeName mode, Context context, boolean isStartNavi) {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(mapLink) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "startAction fail. mapLink empty or packageName empty");
            return;
        }

        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setData(Uri.parse(mapLink));
        startActivity(intent, context, isStartNavi, mode == ModeName.PHONE_ALONE);
    }

    /**
     * 获取滚动卡片支持状态
     *
     * @return 是否支持滚动卡片
     */
    public boolean isSupportOnGoingCard() {
        return false;
    }

    /**
     * This overload and the next fill in the defaults: isStartNavi false, then splitScreen false.
     */
    void startActivity(Intent intent, Context context) {
        startActivity(intent, context, false);
    }

    void startActivity(Intent intent, Context context, boolean isStartNavi) {
        startActivity(intent, context, isStartNavi, false);
    }

    void startActivity(Intent intent, Context context, boolean isStartNavi, boolean splitScreen) {
        if (intent == null) {
            return;
        }

        String packageName = getPackageName();
        // Nothing happens when the package isn't installed, and no caller is told.
        if (!MobileAppWrapperUtils.isAppInstalled(packageName)) {
            return;
        }

        // IS_START_FROM_VOICE is always true and IS_START_NAVIGATION mirrors isStartNavi, so the
        // app can tell a voice navigation start from a plain open.
        intent.putExtra("isStartOnPhone", MapUtil.hasStartOnPhoneApp(packageName));
        intent.setPackage(packageName);
        intent.putExtra("IS_START_FROM_VOICE", true);
        intent.putExtra("IS_START_NAVIGATION", isStartNavi);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        // splitScreen is true only through the String startActivity with PHONE_ALONE; every other
        // caller passes false.
        ExternalFeatureProxy2.getInstance()
                .openThirdAppInSplitScreen(context, intent, splitScreen);
    }

    /**
     * Compares this executor's package to the package ExternalFeatureProxy2 reports as currently
     * navigating. Under TextUtils.equals, two nulls count as a match.
     */
    private boolean isTaskOnSameApp() {
        return TextUtils.equals(getPackageName(),
                ExternalFeatureProxy2.getInstance().getCurrentNavPkgName());
    }
}
