/*
 * Translates navigation and place-search voice actions into CommandInfo objects and hands them to
 * NavigationManager through TaskExecutor. Each handler rejects a null payload with a fixed return
 * code, builds a CommandInfo whose intent type matches the action name, and calls sendDirective.
 * Three converters cover the payloads that carry routes, search terms or a selection index.
 * NavigationManager reports back with an error code and a bundle, which doTts turns into spoken
 * feedback, first stopping directive execution for some codes. Return values differ by handler and
 * are passed back to the action framework unchanged.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.navigation.NavigationConstant;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.common.payload.NavigationCruisePayload;
import com.huawei.draleria.voicemodule.intent.common.payload.NavigationOperationPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.NavigationToPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.PoiSearchPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.PoiSelectPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.PreferenceUpdatePayload;
import com.huawei.hicar.voicemodule.intent.navigation.NavigationManager;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import model.command.CommandInfo;
import model.command.Location2;
import model.command.Priority;
import model.command.Route;
import model.command.RouteStop;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.CommandTypeConstant$NavigationIntentType;

public class NavDirectiveGroup extends VoiceActionGroup {
    private static final int NAVIEXIT_TYPE = 0;
    private static final String TAG = "NavDirectiveGroup ";

    /**
     * Builds a route command from a NavigationToPayload. The route always gets a destination and
     * an origin, using an empty RouteStop when the payload has none, and a non-null waypoint list
     * that is empty when the midway list is null or empty. Each stop takes its four fields through
     * the setter pairing written below, so changing one mapping means changing all three stop
     * builders alike.
     */
    private CommandInfo convertNavigationToPayloadToMapBean(NavigationToPayload navigationToPayload, @CommandTypeConstant$NavigationIntentType String intentType) {
        Route.RouteBuilder routeBuilder = new Route.RouteBuilder().setRouteName(navigationToPayload.getPackageName()).setSummary(navigationToPayload.getAppName()).setAvoidTolls(navigationToPayload.isHome()).setAvoidHighway(navigationToPayload.isCompany()).setId(navigationToPayload.getTrafficType());
        NavigationFindResultPayload destination = navigationToPayload.getDestination();
        if (destination != null) {
            routeBuilder.setDestination(new RouteStop.RouteStopBuilder().setAddress(destination.getLongitude()).setCity(destination.getLatitude()).setRegion(destination.getDetailAddress()).setName(destination.getName()).build());
        } else {
            routeBuilder.setDestination(new RouteStop.RouteStopBuilder().build());
        }
        NavigationFindResultPayload depLocation = navigationToPayload.getDepLocation();
        if (depLocation != null) {
            routeBuilder.setOrigin(new RouteStop.RouteStopBuilder().setAddress(depLocation.getLongitude()).setCity(depLocation.getLatitude()).setRegion(depLocation.getDetailAddress()).setName(depLocation.getName()).build());
        } else {
            routeBuilder.setOrigin(new RouteStop.RouteStopBuilder().build());
        }
        List<NavigationFindResultPayload> midwayList = navigationToPayload.getMidway();
        // The size check covers an empty list; otherwise each midway entry becomes one waypoint in
        // the same order.
        if (midwayList == null || midwayList.size() <= 0) {
            routeBuilder.setWaypoints(new ArrayList<>());
        } else {
            List<RouteStop> wayPoints = new ArrayList<>();
            for (NavigationFindResultPayload midwayBean : midwayList) {
                wayPoints.add(new RouteStop.RouteStopBuilder().setRegion(midwayBean.getDetailAddress()).setAddress(midwayBean.getLongitude()).setCity(midwayBean.getLatitude()).setName(midwayBean.getName()).build());
            }
            routeBuilder.setWaypoints(wayPoints);
        }
        return new CommandInfo.CommandInfoBuilder().setRoute(routeBuilder.build()).setIntentType(intentType).build();
    }

    /**
     * Packs the search fields into a Location2 using the setter pairing below; the command carries
     * only that location and the intent type.
     */
    private CommandInfo convertPoiSearchPayloadToMapBean(PoiSearchPayload poiSearchPayload, @CommandTypeConstant$NavigationIntentType String intentType) {
        Location2 location = new Location2.LocationBuilder().setPoiName(poiSearchPayload.getPlaceType()).setAddress(poiSearchPayload.getPlaceName()).setCity(poiSearchPayload.getNearbySearch()).setType(poiSearchPayload.getPoiCountCondition()).setVisible(poiSearchPayload.isLastSelectShortCut()).setSelected(poiSearchPayload.isNaviMidwaySearch()).build();
        return new CommandInfo.CommandInfoBuilder().setLocation(location).setIntentType(intentType).build();
    }

    /**
     * Only the first item index travels, as the priority level; for example, an index of 2 gives a
     * Priority with level 2.
     */
    private CommandInfo convertPoiSelectPayloadToMapBean(PoiSelectPayload poiSelectPayload, @CommandTypeConstant$NavigationIntentType String intentType) {
        Priority priority = new Priority.PriorityBuilder().setLevel(poiSelectPayload.getFirstItemIdx()).build();
        return new CommandInfo.CommandInfoBuilder().setPriority(priority).setIntentType(intentType).build();
    }

    /**
     * Reply handler passed to NavigationManager for every command. Codes 13, 6 and 5 first call
     * controlExecuteAction(false). Then doTtsWithBundle gets the first chance to speak, and only
     * if it returns false is a fixed tip chosen from the code.
     */
    private void doTts(@NavigationConstant.NavigationErrorType int code, Bundle mapReturnData, DirectiveTtsCallback callback) {
        if (isNeedClearDirectives(code)) {
            controlExecuteAction(false);
        }
        if (doTtsWithBundle(code, mapReturnData, callback)) {
            return;
        }
        // This is the default tip for any code not listed below, including the clearing codes 5, 6
        // and 13. For example, code 3 replaces it with the no-map-app string, while code 7 keeps
        // the common failure string.
        String tipText = VoiceStringUtil.getString2(R.string.voice_common_fail);
        // Code 0 picks a random entry from an array, so the same success may be voiced differently
        // each time.
        if (code == 0) {
            tipText = VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
        } else if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 8) {
                        if (code == 12) {
                            tipText = VoiceStringUtil.getRandomString(R.array.voice_no_handle);
                        }
                    } else {
                        tipText = VoiceStringUtil.getString2(R.string.voice_sign_contract);
                    }
                } else {
                    tipText = VoiceStringUtil.getString2(R.string.no_available_map_app);
                }
            } else {
                tipText = VoiceConstant.getNotSupportTip();
            }
        } else {
            tipText = VoiceStringUtil.getString2(R.string.voice_not_in_navigating);
        }
        // The caller's DirectiveTtsCallback is passed through unchanged with the chosen tip.
        textToSpeak(tipText, callback);
    }

    private boolean isNeedClearDirectives(@NavigationConstant.NavigationErrorType int code) {
        return code == 13 || code == 6 || code == 5;
    }

    /**
     * Maps the payload's intent name to a status: "Cruise.open" gives 0, "Cruise.close" gives 1,
     * and null, empty or any other text gives -1, which controlCruise still sends.
     */
    private int getCruiseType(String cruiseType) {
        if (TextUtils.isEmpty(cruiseType)) {
            return -1;
        }
        if ("Cruise.open".equals(cruiseType)) {
            return 0;
        }
        if ("Cruise.close".equals(cruiseType)) {
            return 1;
        }
        return -1;
    }

    /**
     * Dispatch is queued on TaskExecutor rather than run inline. The reply lambda routes
     * NavigationManager's error code, bundle and callback into doTts.
     */
    private void sendDirective(final CommandInfo info) {
        TaskExecutor.getInstance().execute(() -> NavigationManager.getInstance().dispatchAction(info,
                (errCode, bundle, directiveTtsCallback) -> doTts(errCode, bundle, directiveTtsCallback)));
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "POISelect", nameSpace = "GeoInformation")
    public int poiSelect(PoiSelectPayload selectPayload) {
        // A null payload returns 0 without sending; a valid one also returns 0 after dispatch,
        // unlike most handlers here.
        if (selectPayload == null) {
            DraleRiaLog.w(TAG, "poiSelect payload is null");
            return 0;
        }
        CommandInfo info = convertPoiSelectPayloadToMapBean(selectPayload, "POISelect");
        sendDirective(info);
        return 0;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "POISearch", nameSpace = "GeoInformation")
    public int poiSearch(PoiSearchPayload poiSearchPayload) {
        if (poiSearchPayload == null) {
            DraleRiaLog.w(TAG, "poiSearch payload is null");
            return 0;
        }
        final CommandInfo info = convertPoiSearchPayloadToMapBean(poiSearchPayload, "POISearch");
        // The send is posted to TaskExecutor, and sendDirective then queues the actual dispatch
        // through it again.
        TaskExecutor.getInstance().execute(() -> sendDirective(info));
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "GetPosition", nameSpace = "GeoInformation")
    public int getPosition(NavigationOperationPayload navigationOperationPayload) {
        // The payload is only null-checked, and the command carries nothing but the GetPosition
        // intent type. A null payload returns 2 here, where most handlers return 0.
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "goBack payload is null");
            return 2;
        }
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setIntentType("GetPosition").build();
        sendDirective(info);
        return 0;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "RouteQuery", nameSpace = "Navigation")
    public int queryRoute(NavigationToPayload navigationToPayload) {
        if (navigationToPayload == null) {
            DraleRiaLog.w(TAG, "queryRoute payload is null");
            return 0;
        }
        CommandInfo info = convertNavigationToPayloadToMapBean(navigationToPayload, "RouteQuery");
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "Settings", nameSpace = "Navigation")
    public int controlCruise(NavigationCruisePayload cruisePayload) {
        if (cruisePayload == null) {
            DraleRiaLog.w(TAG, "controlCruise payload is null.");
            return 2;
        }
        // The status comes from getCruiseType applied to the payload's intent name; for example,
        // "Cruise.close" gives status 1.
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setIntentType("Settings").setStatus(getCruiseType(cruisePayload.getIntentName())).build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "NaviExit", nameSpace = "Navigation")
    public int exitNavigation(NavigationToPayload navigationToPayload) {
        if (navigationToPayload == null) {
            DraleRiaLog.w(TAG, "NaviExit payload is null");
            return 0;
        }
        // A fixed status of 0 is sent whatever the payload holds, since the payload is only
        // checked for null.
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(0).setIntentType("NaviExit").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "FullRoute", nameSpace = "Navigation")
    public int fullRoute(NavigationOperationPayload navigationOperationPayload) {
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "FullRoute payload is null");
            return 0;
        }
        // FullRoute, MapZoom, GoBack, TrafficStatus and VolumeMute share one shape: the payload's
        // type value is forwarded unchanged as the status, and only the intent type differs.
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(navigationOperationPayload.getType()).setIntentType("FullRoute").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "MapZoom", nameSpace = "Navigation")
    public int zoomMap(NavigationOperationPayload navigationOperationPayload) {
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "MapZoom payload is null");
            return 0;
        }
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(navigationOperationPayload.getType()).setIntentType("MapZoom").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "GoBack", nameSpace = "Navigation")
    public int goBack(NavigationOperationPayload navigationOperationPayload) {
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "goBack payload is null");
            return 0;
        }
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(navigationOperationPayload.getType()).setIntentType("GoBack").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "TrafficStatus", nameSpace = "Navigation")
    public int trafficStatus(NavigationOperationPayload navigationOperationPayload) {
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "TrafficStatus payload is null");
            return 0;
        }
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(navigationOperationPayload.getType()).setIntentType("TrafficStatus").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "VolumeMute", nameSpace = "Navigation")
    public int muteVolume(NavigationOperationPayload navigationOperationPayload) {
        if (navigationOperationPayload == null) {
            DraleRiaLog.w(TAG, "VolumeMute payload is null");
            return 0;
        }
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setStatus(navigationOperationPayload.getType()).setIntentType("VolumeMute").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "PreferenceUpdate", nameSpace = "Navigation")
    public int updatePreference(PreferenceUpdatePayload preferenceUpdatePayload) {
        if (preferenceUpdatePayload == null) {
            DraleRiaLog.w(TAG, "updatePreference payload is null");
            return 0;
        }
        // The preference params go through setAction rather than setStatus, and no other payload
        // field is read.
        CommandInfo info = new CommandInfo.CommandInfoBuilder().setAction(preferenceUpdatePayload.getParams()).setIntentType("PreferenceUpdate").build();
        sendDirective(info);
        return 1;
    }

    @com.huawei.hiassistant.platform.base.action.Action(name = "StartNavigation", nameSpace = "Navigation")
    public int startNavigation(NavigationToPayload navigationToPayload) {
        if (navigationToPayload == null) {
            DraleRiaLog.w(TAG, "startNavigation payload is null");
            return 0;
        }
        // Uses the same route conversion as queryRoute, so missing stops and waypoints are filled
        // with empties. It returns 0 after dispatch, where queryRoute returns 1.
        CommandInfo info = convertNavigationToPayloadToMapBean(navigationToPayload, "StartNavigation");
        sendDirective(info);
        return 0;
    }
}
