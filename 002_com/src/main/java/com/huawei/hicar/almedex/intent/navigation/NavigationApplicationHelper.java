/*
 * Handles navigation voice intents. It steers a running map app through deep-link intents or by
 * forwarding the recognized text, starts routes to destinations, waypoints, home or company, and
 * pages and shows POI search results in a car float window or a phone map card. It also saves,
 * reads, matches and deletes the stored home and company addresses, using ids data when
 * CollectionUtils.isIdsSupported() is true and the profile content provider otherwise. Most
 * actions pass their work to VoiceTtsManager.speakWithCallback as the callback. POI results are
 * kept in addressCache between a search and a later save command.
 */
package com.huawei.hicar.almedex.intent.navigation;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.android.content.IntentExEx;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.voice.common.util.PackageUtil;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.voicemodule.adapter.navigation.IVoiceNavigationController;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.almedex.client.VoiceClient;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.hicar.carvoice.intent.EventParser;
import com.huawei.hicar.almedex.intent.IntentResultHolder;
import com.huawei.hicar.almedex.intent.common.IntentCommonHelper;
import com.huawei.draleria.almedex.intent.common.payload.NavigationFindResultPayload;
import com.huawei.draleria.almedex.intent.common.payload.NavigationToPayload;
import com.huawei.draleria.almedex.intent.common.payload.PoiSearchPayload;
import com.huawei.draleria.almedex.intent.common.payload.PoiSelectPayload;
import com.huawei.draleria.almedex.intent.common.payload.ProfileAddress;
import com.huawei.draleria.almedex.intent.common.payload.VoiceMemoPayload;
import app.voicelist.FloatWindowManager;
import com.huawei.hicar.almedex.ui.floatwindow.NavigationFloatWindowManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.client.control.navigation.NavigationAppHelper;
import com.huawei.draleria.common.BdReporter;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.hicar.common.CollectionUtils;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.PackageUtils;
import com.huawei.hicar.common.ThirdAppCallBack;
import com.huawei.draleria.common.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.NavigationCardHelper;
import com.huawei.hicar.launcher.card.OngoingCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.hicar.mobile.card.PhoneMapCardManager;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;

/**
 * All members are static and no instance is ever built, so the only state that lives across calls
 * is routeCodeMap and addressCache. The package-private entry points can only be called from this
 * package.
 */
public final class NavigationApplicationHelper {
    private static final String TAG = "NavigationApplicationHelper ";

    // voice route option -> preference value passed to the map app
    private static SparseIntArray routeCodeMap = new SparseIntArray();

    /**
     * Profile table read and written when ids storage is unsupported. Each place type string, such
     * as "homeAddress" or "companyAddress", is used directly as the column name in both the query
     * projection and the ContentValues.
     */
    private static final Uri profileUri = Uri.parse("content://com.huawei.ziri.profile/profileData");

    /**
     * Row 1 of the profile table. deleteAddressFromProvider compares the URI returned by insert
     * against this value to choose its spoken reply.
     */
    private static final Uri profileUriWithId1 = ContentUris.withAppendedId(profileUri, 1);

    /**
     * Keyed by each search result's detail address and filled by cacheDetailAddresses. A save
     * command only writes an address that is present here. A later result with the same detail
     * address replaces the earlier entry. Entries stay until clearAddressCache runs.
     */
    private static Map<String, ProfileAddress> addressCache = new ConcurrentHashMap<>(10);

    static {
        // Worked example: voice option 2 maps to preference 3, so routeNavigation(2) sends
        // "&preference=3" in the instruction URI. Option 5 maps to preference 1.
        routeCodeMap.put(0, 5);
        routeCodeMap.put(1, 6);
        routeCodeMap.put(2, 3);
        routeCodeMap.put(3, 4);
        routeCodeMap.put(4, 2);
        routeCodeMap.put(5, 1);
    }

    /**
     * Car-mode go-back action. It relaunches the default map app from its stored launch intent on
     * the voice engine's current context. When no default map app is set, it only logs.
     */
    private static void handleGoBackAction() {
        AppInfo mapAppInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (mapAppInfo == null) {
            DraleRiaLog.warn(TAG, "toGoBackNavigation fail no map app");
            return;
        }
        Intent nowIntent = mapAppInfo.getIntent();
        CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), nowIntent);
    }

    /**
     * Phone-mode go-back action. The app launched is the one chosen by getNavigationPackageName,
     * and the launch happens inside the speech callback.
     */
    private static void goBackToNavigationApp() {
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                () -> NavigationAppHelper.launchNavigationApp(getNavigationPackageName()));
    }

    /**
     * Both branches speak the same prompt. Only the action that runs in the callback differs: in
     * phone mode the app is launched by package name, and in car mode the default map app's stored
     * intent is started.
     */
    static void goBack() {
        DraleRiaLog.info(TAG, "to Go back");
        if (MapConstant.isPhoneMode()) {
            goBackToNavigationApp();
        } else {
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                    () -> handleGoBackAction());
        }
    }

    /**
     * getLastText() runs inside the lambda, so the text forwarded is whatever EventParser holds
     * when the callback fires, not what it held when this method was called.
     */
    private static void controlNavigationByAsr() {
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                () -> sendAsrToThirdMap(EventParser.getInstance().getLastText()));
    }

    /**
     * Packs an outer Bundle holding the action key and a nested "params" Bundle that carries the
     * request origin ("phone" or "car") and the raw text. The Bundle goes to the map package
     * through ThirdAppControllerUtil.callBack. When no map package is known, the method logs and
     * sends nothing.
     */
    private static void sendAsrToThirdMap(String asrText) {
        DraleRiaLog.info(TAG, "to control navigation, asrText:" + asrText);
        Optional<String> mapPkg = getMapPackageName();
        if (!mapPkg.isPresent()) {
            DraleRiaLog.warn(TAG, "sendAsrToThirdMap, can not find map packageName");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("draleriaMapAction", "voiceAsrCapability");
        Bundle params = new Bundle();
        params.putString("requestFrom", MapConstant.isPhoneMode() ? "phone" : "car");
        params.putString("asr", asrText);
        bundle.putParcelable("params", params);
        String appName = mapPkg.get();
        DraleRiaLog.info(TAG, "sendAsrToThirdMap appName:" + appName);
        // The result handler reads "errorCode" from the map app's reply, using 0 when the key is
        // absent, and hands it to ThirdAsrError together with the package it was sent to.
        ThirdAppCallBack cb = new ThirdAppCallBack(10000,
                result -> ThirdAsrError.reportMapError(result.getInt("errorCode", 0), appName), null);
        ThirdAppControllerUtil.callBack(appName, bundle, "DraleRiaCallBack", cb,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    /**
     * Resolves the base URL of the current map, because an empty package name makes getBasicMapUrl
     * fall back to getMapPackageName. Nothing is spoken or started when the URL or the command is
     * missing.
     */
    private static void controlNavigation(String voiceNavigationCommand, int param) {
        Optional<String> url = getBasicMapUrl("");
        if (!url.isPresent() || TextUtils.isEmpty(voiceNavigationCommand)) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper ControlNavigation basicUrl not in sMapUrl");
            return;
        }
        dispatchControlAction(voiceNavigationCommand, param, url.get());
    }

    /**
     * Works in two stages. The command string is first turned into an action code, with -1 for an
     * unrecognised command, and the code then chooses the instruction "qt" value. The mute and
     * overview actions are limited to the maps checked by MapConstant, and other maps get the
     * spoken not-supported text with no intent. Every intent that is built is started only from
     * the speech callback.
     */
    private static void dispatchControlAction(String action, int param, String baseUrl) {
        DraleRiaLog.info(TAG, "toControlNavigation action=" + action + " param- " + param);
        Intent intent = new Intent();
        int actionType = -1;
        switch (action) {
            case "NaviExit":
                actionType = 4;
                break;
            case "MapZoom":
                actionType = 1;
                break;
            case "FullRoute":
                actionType = 3;
                break;
            case "VolumeMute":
                actionType = 2;
                break;
            case "TrafficStatus":
                actionType = 0;
                break;
            default:
                break;
        }
        switch (actionType) {
            // Worked example: TrafficStatus with param 1 opens the traffic layer. Any other param
            // value closes it.
            case 0:
                intent.setData(buildInstructionUri(baseUrl, param == 1
                    ? "rg_open_navitrafficstatus" : "rg_close_navitrafficstatus"));
                break;
            // MapZoom with param 0 zooms in. Every other param value zooms out.
            case 1:
                intent.setData(buildInstructionUri(baseUrl, param == 0
                    ? "rg_zoom_in" : "rg_zoom_out"));
                break;
            // VolumeMute with param 0 closes the map's navigation voice. Any other value opens it.
            case 2:
                if (!MapConstant.isBaiduMapCurrentUse()) {
                    VoiceClient.getInstance().textToSpeak(VoiceConstant.getNotSupportText());
                    return;
                }
                intent.setData(buildInstructionUri(baseUrl, param == 0
                    ? "rg_close_navivoice" : "rg_open_navivoice"));
                break;
            case 3:
                if (!isBaiduOrSogouMapInUse()) {
                    VoiceClient.getInstance().textToSpeak(VoiceConstant.getNotSupportText());
                    return;
                }
                intent.setData(buildInstructionUri(baseUrl, getOverviewAction(param)));
                break;
            // Outside PHONE_ALONE mode no intent is sent. The ongoing navigation card is cleared
            // after the prompt instead. Only PHONE_ALONE sends "quit_navi" to the map app.
            case 4:
                DraleRiaLog.info(TAG, "to Exit App");
                if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
                    VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                        () -> clearCardState());
                    return;
                }
                intent.setData(buildInstructionUri(baseUrl, "quit_navi"));
                break;
            default:
                break;
        }
        // Every map intent in this class gets these same flags and the same hw flag before it is
        // started.
        intent.setFlags(335544320);
        IntentExEx.addHwFlags(intent, 16);
        // The lambda captures this intent, so the data and flags set above are what the activity
        // receives when speech completes.
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                () -> CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), intent));
    }

    /**
     * Param 0 means close or zoom the overview out, and any other value means open it. The qt pair
     * depends on the map: MapConstant.isBaiduMapCurrentUse() picks the "lineoverview" pair, and
     * any other map gets "rg_overview_out" or "rg_overview_in".
     */
    private static String getOverviewAction(int param) {
        boolean isBaiduMap = MapConstant.isBaiduMapCurrentUse();
        if (param == 0) {
            return isBaiduMap ? "rg_close_lineoverview" : "rg_overview_out";
        }
        return isBaiduMap ? "rg_open_lineoverview" : "rg_overview_in";
    }

    /**
     * Example: baseUrl "B" with qt "rg_zoom_in" gives "B/navi/instruction?qt=rg_zoom_in" followed
     * by the fixed version and src parameters. "&request_from=phone" is appended when
     * MapConstant.isPhoneSogouMap("B") is true.
     */
    private static Uri buildInstructionUri(String baseUrl, String qt) {
        return Uri.parse(String.format(Locale.ROOT,
                "%s/navi/instruction?qt=%s&version=1.1&src=com.huawei.hicar", baseUrl, qt)
                + getRequestFromSuffix(baseUrl));
    }

    /**
     * The voice option is validated and the base URL is resolved before anything is spoken. Either
     * failure therefore only logs, and the user hears no prompt.
     */
    private static void routeNavigation(int routeValue) {
        if (routeCodeMap.indexOfKey(routeValue) < 0) {
            DraleRiaLog.warn(TAG, "toRouteNavigation parameter error route:" + routeValue);
            return;
        }
        int route = routeCodeMap.get(routeValue);
        Optional<String> url = getBasicMapUrl("");
        if (!url.isPresent()) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper toControlNavigation fail basicUrl not in sMapUrl");
            return;
        }
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821141),
                () -> changeRoutePreference(route, url.get()));
    }

    /**
     * Same URL shape as buildInstructionUri, with qt "rg_change_navipreference". The preference
     * parameter is inserted before the optional request_from suffix. The intent starts immediately
     * because routeNavigation has already spoken.
     */
    private static void changeRoutePreference(int route, String baseUrl) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(String.format(Locale.ROOT,
                "%s/navi/instruction?qt=%s&version=1.1&src=com.huawei.hicar", baseUrl,
                "rg_change_navipreference") + "&preference=" + route
                + getRequestFromSuffix(baseUrl)));
        intent.setFlags(335544320);
        IntentExEx.addHwFlags(intent, 16);
        CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), intent);
    }

    /**
     * Refused with a spoken message when canControlNavigation is false. When the map advertises
     * the ASR capability, the recognized text is forwarded instead and routeValue goes unused.
     */
    static void handleVoiceCommand(int routeValue) {
        if (!canControlNavigation()) {
            VoiceClient.getInstance().textToSpeak(VoiceStringUtil.getString(2131821189));
            return;
        }
        if (supportsAsrVoice()) {
            controlNavigationByAsr();
        } else {
            routeNavigation(routeValue);
        }
    }

    /**
     * Same gate and ASR preference as handleVoiceCommand. Only the fallback differs: it dispatches
     * the command string and its param.
     */
    static void handleControlCommand(String voiceNavigationCommand, int param) {
        if (!canControlNavigation()) {
            VoiceClient.getInstance().textToSpeak(VoiceStringUtil.getString(2131821189));
            return;
        }
        if (supportsAsrVoice()) {
            controlNavigationByAsr();
        } else {
            controlNavigation(voiceNavigationCommand, param);
        }
    }

    /**
     * Only phone mode can forward ASR text. The capability must appear as an exact, trimmed entry
     * in the map app's comma-separated meta-data.
     */
    private static boolean supportsAsrVoice() {
        if (!MapConstant.isPhoneMode()) {
            return false;
        }
        List<String> mapCapabilities = getMapCapabilities();
        DraleRiaLog.info(TAG, "get map capability:" + mapCapabilities);
        return mapCapabilities.contains(MapCapability.ASR_VOICE.getValue());
    }

    /**
     * Outside PHONE_ALONE mode, control is always allowed. Inside it, maps whose controller does
     * not support an ongoing card are also allowed. Otherwise the ongoing card must belong to the
     * selected map. selectPkg is never null because getNavigationPackageName ends in a constant,
     * so a null cardPkg yields false.
     */
    private static boolean canControlNavigation() {
        if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            return true;
        }
        String cardPkg = OngoingCardManager.getInstance().getCardPackageName();
        String selectPkg = getNavigationPackageName();
        DraleRiaLog.info(TAG, "cardPkg = " + cardPkg + " selectPkg = " + selectPkg);
        if (!IVoiceNavigationController.create(NavigationType.fromText(selectPkg))
                .isSupportOnGoingCard()) {
            return true;
        }
        return selectPkg.equals(cardPkg);
    }

    /**
     * Never returns null. Any missing package or meta-data gives an empty list. Example: meta-data
     * "a, b" becomes ["a", "b"] after splitting on commas and trimming.
     */
    private static List<String> getMapCapabilities() {
        List<String> capabilities = new ArrayList<>();
        Optional<String> mapPkgName = getMapPackageName();
        if (!mapPkgName.isPresent()) {
            DraleRiaLog.warn(TAG, "mapPackageName is null");
            return capabilities;
        }
        String navigationPkg = mapPkgName.get();
        DraleRiaLog.info(TAG, "getMapAppCapability navigationPkg:" + navigationPkg);
        if (TextUtils.isEmpty(navigationPkg)) {
            return capabilities;
        }
        String capabilityStr = LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getApplicationMetaData(navigationPkg, "com.huawei.hicar.map.capability");
        if (TextUtils.isEmpty(capabilityStr)) {
            return capabilities;
        }
        String[] capabilityArr = capabilityStr.split(",");
        for (String capability : capabilityArr) {
            capabilities.add(capability.trim());
        }
        return capabilities;
    }

    /**
     * In phone mode the result is always present, because getNavigationPackageName never returns
     * null. In car mode it is whatever package the voice engine reports as default, which may be
     * empty.
     */
    private static Optional<String> getMapPackageName() {
        if (MapConstant.isPhoneMode()) {
            return Optional.of(getNavigationPackageName());
        }
        return HiVoiceEngine.getInstance().getDefaultPackageName();
    }

    /**
     * Selection only pages the result list. It moves the car float window or the phone card toward
     * the requested first item.
     */
    static void handleSelectCommand(PoiSelectPayload poiSelect) {
        if (poiSelect == null) {
            DraleRiaLog.warn(TAG, "handleSelectCommand poiSelect is null.");
            return;
        }
        boolean isPhoneMode = MapConstant.isPhoneMode();
        DraleRiaLog.info(TAG, "handleSelectCommand isPhoneAlone = " + isPhoneMode);
        if (!isPhoneMode) {
            selectPoiCar(poiSelect);
        } else {
            selectPoiPhone(poiSelect);
        }
    }

    /**
     * Both a match value and a place type are required, because confirmAddressMatch compares the
     * match value against the stored detail address.
     */
    static void matchAddress(VoiceMemoPayload voicePayload) {
        if (voicePayload == null || TextUtils.isEmpty(voicePayload.getMatchValue())
                || TextUtils.isEmpty(voicePayload.getPlaceType())) {
            DraleRiaLog.warn(TAG, "match value is null");
            return;
        }
        if (CollectionUtils.isIdsSupported()) {
            handleMatchedAddress(voicePayload);
        } else {
            handleMatchFromProvider(voicePayload);
        }
    }

    /**
     * Both storage paths save only an address that is present in addressCache, that is, one
     * returned by an earlier POI search.
     */
    static void saveAddressValue(VoiceMemoPayload voicePayload) {
        if (voicePayload == null || TextUtils.isEmpty(voicePayload.getPlaceType())) {
            DraleRiaLog.warn(TAG, "write value null");
            return;
        }
        if (CollectionUtils.isIdsSupported()) {
            saveAddressToIds(voicePayload);
        } else {
            saveAddressToProvider(voicePayload);
        }
    }

    /**
     * The ids path reads ids data and falls back to the provider. The provider path answers only
     * for "homeAddress" and "companyAddress". Both paths end in speakAddress when an address is
     * found.
     */
    static void queryAddressValue(VoiceMemoPayload voicePayload) {
        if (voicePayload == null || TextUtils.isEmpty(voicePayload.getPlaceType())) {
            DraleRiaLog.warn(TAG, "query value null");
            return;
        }
        if (CollectionUtils.isIdsSupported()) {
            navigateToSavedAddress(voicePayload);
        } else {
            speakSavedAddress(voicePayload);
        }
    }

    /**
     * The ids path clears the local entry and sets the cloud flag to "0". The provider path writes
     * an empty string into the place type column.
     */
    static void deleteAddressValue(VoiceMemoPayload voicePayload) {
        if (voicePayload == null || TextUtils.isEmpty(voicePayload.getPlaceType())) {
            DraleRiaLog.warn(TAG, "delete value null");
            return;
        }
        if (CollectionUtils.isIdsSupported()) {
            deleteAddressFromIds(voicePayload);
        } else {
            deleteAddressFromProvider(voicePayload);
        }
    }

    /**
     * The place type is rewritten by LocationListener using the nearby flag before the query. The
     * search is asynchronous, and the payload is captured so onPoiSearchResult can read its POI
     * count condition later.
     */
    static void launchPoiSearch(PoiSearchPayload searchPayload) {
        if (searchPayload == null) {
            DraleRiaLog.info(TAG, "launch payload null");
            return;
        }
        String placeType = searchPayload.getPlaceType();
        String placeName = searchPayload.getPlaceName();
        String nearbySearch = searchPayload.getNearbySearch();
        placeType = LocationListener.INSTANCE.resolvePoiType(placeType, nearbySearch);
        DraleRiaLog.info(TAG, "placeType-" + placeType + " nearBy-" + nearbySearch);
        LocationListener.INSTANCE.queryAddress(placeName, placeType,
                (list, errorCode) -> onPoiSearchResult(searchPayload, list, errorCode));
    }

    /**
     * The payload's package name picks the map URL, and an empty name means the current map. The
     * service event is reported only after a URL is found. Home or company requests take their own
     * path, and all other requests go to prepareNavigation.
     */
    static void navigateTo(NavigationToPayload navigationTo) {
        if (navigationTo == null) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper toNavigation fail navigationTo null");
            return;
        }
        Optional<String> basicUrl = getBasicMapUrl(navigationTo.getPackageName());
        if (!basicUrl.isPresent()) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper toNavigation fail basicUrl not in mapUrl");
            return;
        }
        BdReporter.reportVoiceService(BdVoiceConstant$VoiceServicesState.NAVIGATION);
        if (navigationTo.isCompany() || navigationTo.isHome()) {
            navigateToHomeOrCompany(navigationTo, basicUrl.get());
            return;
        }
        prepareNavigation(navigationTo, basicUrl.get());
    }

    /**
     * Only calls LocationListener.INSTANCE.updateLocationContext(). No field of this class
     * changes.
     */
    static void stopLocationListening() {
        LocationListener.INSTANCE.updateLocationContext();
    }

    /**
     * Looks the package up in MapConstant.getMapUrls(). In car mode an unknown package falls back
     * to MapConstant.constructDeepLink, which may itself be empty. In phone mode an unknown
     * package gives an empty result.
     */
    public static Optional<String> getBasicMapUrl(String packageName) {
        Optional<String> mapPackageName = TextUtils.isEmpty(packageName)
            ? getMapPackageName() : Optional.ofNullable(packageName);
        if (!mapPackageName.isPresent()) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper getBasicMapUrl mapPackageName null");
            return Optional.empty();
        }
        DraleRiaLog.debug(() -> "NavigationApplicationHelper getBasicMapUrl base:" + mapPackageName.get());
        String basicUrl = MapConstant.getMapUrls().get(mapPackageName.get());
        if (TextUtils.isEmpty(basicUrl) && !MapConstant.isPhoneMode()) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper getBasicMapUrl basicUrl not in sMapUrl");
            Optional<String> url = MapConstant.constructDeepLink(mapPackageName.get());
            url.ifPresent(link -> DraleRiaLog.info(TAG, "url:" + link));
            return url;
        }
        return Optional.ofNullable(basicUrl);
    }

    private static boolean isBaiduOrSogouMapInUse() {
        boolean isBaiduMap = MapConstant.isBaiduMapCurrentUse();
        boolean isSogouMap = MapConstant.isSogouMapCurrentUse();
        return isBaiduMap || isSogouMap;
    }

    /**
     * Present only when the stored JSON parses and has a non-empty name. Otherwise a tip appears
     * on the phone map card: "homeAddress" shows one string and every other type shows the other.
     */
    public static Optional<ProfileAddress> getHomeOrCompanyAddress(String placeType) {
        ProfileAddress address = GsonUtils.toBean(queryAddress(placeType), ProfileAddress.class);
        if (address != null && !TextUtils.isEmpty(address.getName())) {
            return Optional.ofNullable(address);
        }
        String showViewId = "homeAddress".equals(placeType)
                ? CarApplication.getAppContext().getResources().getString(2131820894)
                : CarApplication.getAppContext().getResources().getString(2131820895);
        PhoneMapCardManager.getInstance().showTip(showViewId);
        return Optional.empty();
    }

    /**
     * An empty place type returns empty with no side effect. A missing stored address triggers
     * spoken feedback through handleMissingAddress, which differs from the card tip in
     * getHomeOrCompanyAddress.
     */
    public static Optional<ProfileAddress> getAddressOptional(String placeType) {
        if (TextUtils.isEmpty(placeType)) {
            return Optional.empty();
        }
        ProfileAddress detailInfo = GsonUtils.toBean(queryAddress(placeType), ProfileAddress.class);
        if (detailInfo == null || TextUtils.isEmpty(detailInfo.getName())) {
            handleMissingAddress(placeType);
            return Optional.empty();
        }
        return Optional.ofNullable(detailInfo);
    }

    /**
     * READ and WRITE must both be granted to the named package, so even read-only queries are
     * refused when only WRITE is missing. A null PackageManager also counts as no permission.
     */
    private static boolean hasProfilePermission() {
        PackageManager pm = CarApplication.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn(TAG, "PackageManager is null");
            return false;
        }
        return pm.checkPermission("com.huawei.ziri.profile.profileData.permission.READ", "com.huawei.hicar")
                == PackageManager.PERMISSION_GRANTED
                && pm.checkPermission("com.huawei.ziri.profile.profileData.permission.WRITE", "com.huawei.hicar")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null entries are skipped. Later save commands look results up by the detail address that the
     * voice payload echoes back.
     */
    private static void cacheDetailAddresses(List<NavigationFindResultPayload> placeList) {
        if (CollectionUtils.isEmpty(placeList)) {
            DraleRiaLog.warn(TAG, "placeList is null");
            return;
        }
        for (NavigationFindResultPayload place : placeList) {
            if (place == null) {
                continue;
            }
            addressCache.put(place.getDetailAddress(), new ProfileAddress(place));
        }
    }

    /**
     * UI work is posted to the main handler. The mode check runs inside the posted runnable, so it
     * reflects the mode at the moment the UI update executes.
     */
    private static void showHomeOrCompanyAddress(List<NavigationFindResultPayload> address,
            List<String> msg) {
        DraleRiaLog.debug(() -> "NavigationApplicationHelper show home or company address");
        HandlerHolder.getInstance().getMainHandler().post(() -> {
            if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
                VoiceMaskManager.getInstance().hideMask();
                NavigationFloatWindowManager.getInstance().initView();
                NavigationFloatWindowManager.getInstance().updatePlaces(address);
                FloatWindowManager.getInstance().showChips(msg);
            } else {
                PhoneMapCardManager.getInstance().showPlaces(address);
            }
        });
    }

    /**
     * The response text is spoken right away, while the posted UI update may not have run yet. An
     * empty or null list returns before speaking.
     */
    private static void showPlaces(List<NavigationFindResultPayload> placeList) {
        if (placeList == null || placeList.size() == 0) {
            DraleRiaLog.warn(TAG, "place list null");
            return;
        }
        DraleRiaLog.info(TAG, "show places");
        if (!MapConstant.isPhoneMode()) {
            HandlerHolder.getInstance().getMainHandler().post(() -> {
                NavigationFloatWindowManager.getInstance().updatePlaces(placeList);
                NavigationFloatWindowManager.getInstance().initView();
                FloatWindowManager.getInstance().updateChipsList();
            });
        } else {
            HandlerHolder.getInstance().getMainHandler().post(
                    () -> PhoneMapCardManager.getInstance().showPlaces(placeList));
        }
        VoiceClient.getInstance().textToSpeak(IntentResultHolder.getInstance().getResponseText());
    }

    /**
     * A null list is sent as an empty array. The payload is always {"places": [...], "errorCode":
     * 0} under the header "POIInfo" and "GeoInformation", so the voice side receives a reply even
     * when the search found nothing.
     */
    private static void sendPlacesToVoiceContext(List<NavigationFindResultPayload> placeList) {
        JsonElement placeArr = (placeList == null) ? new JsonArray() : GsonUtils.toJsonElement(placeList);
        JsonObject placeContext = new JsonObject();
        placeContext.add("places", placeArr);
        placeContext.addProperty("errorCode", 0);
        Header header = new Header("POIInfo", "GeoInformation");
        Payload payload = new Payload();
        payload.setJsonObject(placeContext);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        String voicePayload = GsonUtils.toJson(voiceContext);
        VoiceClient.getInstance().updateVoiceContext(voicePayload);
    }

    /**
     * The first place is the destination and any later places are waypoints. The
     * throughpoint-style URL builder is chosen only in phone mode when basicUrl equals that
     * package string; every other case uses the generic /navi URL. The assistant state is set to 0
     * after the activity is started.
     */
    private static void navigateToPlaces(List<NavigationFindResultPayload> placeList,
            String basicUrl) {
        if (placeList == null || placeList.size() == 0 || TextUtils.isEmpty(basicUrl)) {
            DraleRiaLog.warn(TAG, "toNavigationing places or basicUrl is null");
            return;
        }
        String url;
        if (MapConstant.isPhoneMode() && "com.autonavi.minimap".equals(basicUrl)) {
            url = buildAmapUrl(placeList);
        } else {
            url = buildDefaultNavigationUrl(placeList, basicUrl);
        }
        Intent nowIntent = new Intent();
        nowIntent.setData(Uri.parse(url));
        nowIntent.setFlags(335544320);
        IntentExEx.addHwFlags(nowIntent, 16);
        DraleRiaLog.debug(() -> "NavigationApplicationHelper toNavigationing...");
        CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), nowIntent);
        AssistantManger.getInstance().setState(0);
    }

    /**
     * Only "companyAddress" maps to the company key. Every other value, including null, maps to
     * the home key.
     */
    private static String getProfileKey(String placeType) {
        if ("companyAddress".equals(placeType)) {
            return "key_profile_company_address";
        }
        return "key_profile_home_address";
    }

    /**
     * The destination comes first, followed by midway points in their given order. If the float
     * window is open but is not showing a home or company entry, it is dismissed and the voice
     * mask is shown before speaking.
     */
    private static void prepareNavigation(NavigationToPayload navigationTo, String basicUrl) {
        DraleRiaLog.info(TAG, "prepare for navigation");
        List<NavigationFindResultPayload> places = new ArrayList<>(10);
        places.add(navigationTo.getDestination());
        if (navigationTo.getMidway() != null) {
            places.addAll(navigationTo.getMidway());
        }
        if (NavigationFloatWindowManager.getInstance().isShowing()
                && !hasSavedHomeOrCompany()) {
            NavigationFloatWindowManager.getInstance().dismiss();
            VoiceMaskManager.getInstance().showMask();
        }
        VoiceTtsManager.getInstance().speakWithCallback(IntentResultHolder.getInstance().getResponseText(),
                () -> navigateToPlaces(places, basicUrl));
    }

    /**
     * Uses the default navigation package when it is non-empty and installed. Otherwise it tries
     * two fixed packages in order and finally returns a third package name without checking that
     * it is installed.
     */
    private static String getNavigationPackageName() {
        String defaultNavigation = NavigationAppHelper.getDefaultNavigationPackage();
        DraleRiaLog.info(TAG, "navigation app is" + defaultNavigation);
        if (!TextUtils.isEmpty(defaultNavigation) && PackageUtils.isAppInstalled(defaultNavigation)) {
            return defaultNavigation;
        }
        if (PackageUtils.isAppInstalled("com.autonavi.minimap")) {
            return "com.autonavi.minimap";
        } else if (PackageUtils.isAppInstalled("com.baidu.BaiduMap")) {
            return "com.baidu.BaiduMap";
        }
        return "com.sogou.map.android.maps";
    }

    /**
     * Has a side effect: any code other than SUCCESS is spoken through handleError before false is
     * returned.
     */
    private static boolean isSuccessCode(int errorCode) {
        if (errorCode == ErrorType.SUCCESS) {
            return true;
        }
        handleError(errorCode);
        return false;
    }

    /**
     * Treats an empty string, JSON that Gson cannot turn into an object, and an address with an
     * empty name all as empty.
     */
    private static boolean isAddressEmpty(String profileMemoryString) {
        if (TextUtils.isEmpty(profileMemoryString)) {
            DraleRiaLog.info(TAG, "detailAddress is null");
            return true;
        }
        ProfileAddress detailInfo = GsonUtils.toBean(profileMemoryString, ProfileAddress.class);
        return detailInfo == null || TextUtils.isEmpty(detailInfo.getName());
    }

    /**
     * The chip prompts come from the non-address set unless the current intent is an address
     * intent. In that case the company prompts are used for "companyAddress" and the home prompts
     * for anything else.
     */
    private static List<String> getAddressPrompts(String targetPlace) {
        if (!IntentResultHolder.getInstance().isAddressIntent()) {
            return Arrays.asList(VoiceStringUtil.getStringArray(R.array.poi_set_address_content));
        }
        if ("companyAddress".equals(targetPlace)) {
            return Arrays.asList(VoiceStringUtil.getStringArray(R.array.company_address_content));
        }
        return Arrays.asList(VoiceStringUtil.getStringArray(R.array.home_address_content));
    }

    /**
     * Only base URLs that MapConstant.isPhoneSogouMap accepts get "&request_from=phone". All
     * others get an empty suffix.
     */
    private static String getRequestFromSuffix(String basicUrl) {
        if (MapConstant.isPhoneSogouMap(basicUrl)) {
            return "&request_from=phone";
        }
        return "";
    }

    /**
     * When PackageUtil.getFakeEmuiVersion() contains that version marker, the map app is asked to
     * resolve home or company itself through an addr=home or addr=company deep link. Otherwise the
     * stored coordinates replace the destination, carrying latitude and longitude only with no
     * name, and the normal waypoint flow runs.
     */
    private static void navigateToHomeOrCompany(NavigationToPayload navigationTo,
            String basicUrl) {
        DraleRiaLog.debug(() -> "NavigationApplicationHelper to go company");
        if (PackageUtil.getFakeEmuiVersion().contains("EmotionUI_10")) {
            DraleRiaLog.info(TAG, "old method");
            String url = navigationTo.isCompany()
                    ? "%s/navi/common?addr=company&coord_type=bd09ll&src=com.huawei.hicar"
                    : "%s/navi/common?addr=home&coord_type=bd09ll&src=com.huawei.hicar";
            VoiceTtsManager.getInstance().speakWithCallback(IntentResultHolder.getInstance().getResponseText(),
                    () -> navigateWithUrl(navigationTo,
                    String.format(Locale.ROOT, url, basicUrl) + getRequestFromSuffix(basicUrl)));
        } else {
            String placeType = "homeAddress";
            if (navigationTo.isCompany()) {
                placeType = "companyAddress";
            }
            ProfileAddress address = GsonUtils.toBean(queryAddress(placeType), ProfileAddress.class);
            if (address == null || TextUtils.isEmpty(address.getName())) {
                handleMissingAddress(placeType);
                return;
            }
            NavigationFindResultPayload destination = new NavigationFindResultPayload();
            destination.setLatitude(address.getLatitude());
            destination.setLongitude(address.getLongitude());
            navigationTo.setDestination(destination);
            prepareNavigation(navigationTo, basicUrl);
        }
    }

    /**
     * Only the first midway point is sent. A null first point yields no via point, so the URL is
     * left unchanged. Example suffix: &viaPoints={"viaPoints":[{"name":"N","lng":"2","lat":"1"}]}.
     */
    private static void navigateWithUrl(NavigationToPayload navigationTo, String url) {
        StringBuilder tempUrl = new StringBuilder(url);
        List<NavigationFindResultPayload> midway = navigationTo.getMidway();
        if (midway != null && midway.size() > 0) {
            JSONArray viaPoints = new JSONArray();
            Optional<JSONObject> poiJsonOpt = createViaPoint(midway.get(0));
            if (poiJsonOpt.isPresent()) {
                DraleRiaLog.debug(() -> "NavigationApplicationHelper toNavigation isPresent");
                viaPoints.put(poiJsonOpt.get());
            }
            if (viaPoints.length() != 0) {
                JSONObject points = createViaPoints(viaPoints);
                tempUrl.append("&viaPoints=");
                tempUrl.append(points.toString());
            }
        }
        Intent nowIntent = new Intent();
        nowIntent.setData(Uri.parse(tempUrl.toString()));
        nowIntent.setFlags(335544320);
        IntentExEx.addHwFlags(nowIntent, 16);
        CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), nowIntent);
    }

    /**
     * EXCEPTION_ERROR and any unlisted code share the same fallback message. Each message is
     * spoken through IntentCommonHelper.speakError.
     */
    static void handleError(int errorType) {
        DraleRiaLog.warn(TAG, "handleError, errorType = " + errorType);
        String message;
        switch (errorType) {
            case ErrorType.NO_PERMISSION:
                message = VoiceStringUtil.getString(2131821185);
                break;
            case ErrorType.NO_INSTALL_BAIDU_MAP:
                message = VoiceStringUtil.getString(2131821184);
                break;
            case ErrorType.NO_GPS_SERVCVICE:
                message = VoiceStringUtil.getString(2131821181);
                break;
            case ErrorType.NO_GPS_PERMISSION:
                message = VoiceStringUtil.getString(2131821180);
                break;
            case ErrorType.EXCEPTION_ERROR:
            default:
                message = VoiceStringUtil.getString(2131821177);
                break;
        }
        IntentCommonHelper.speakError(message);
    }

    /**
     * Only coarse location is checked. Fine location is not needed for this check to pass.
     */
    static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(HiVoiceEngine.getInstance().getContext(),
                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static void clearCardState() {
        NavigationCardHelper.getInstance().exitNavigation();
    }

    /**
     * Moves one page per call toward the requested index rather than jumping to it. Example:
     * current first 0 and requested 5 calls nextPage once. Equal indexes do nothing.
     */
    private static void selectPoiPhone(PoiSelectPayload poiSelect) {
        int requestFirstIdx = poiSelect.getFirstItemIdx();
        int firstIdx = PhoneMapCardManager.getInstance().getFirstIndex();
        DraleRiaLog.info(TAG, "show firstIdx=" + firstIdx + " request first idx" + requestFirstIdx);
        if (firstIdx == requestFirstIdx) {
            DraleRiaLog.debug(() -> "NavigationApplicationHelper already first or last page");
            return;
        }
        if (firstIdx < requestFirstIdx) {
            PhoneMapCardManager.getInstance().nextPage();
        } else {
            PhoneMapCardManager.getInstance().previousPage();
        }
    }

    /**
     * Same paging rule as selectPoiPhone, applied to the car float window's first visible index.
     */
    private static void selectPoiCar(PoiSelectPayload poiSelect) {
        int requestFirstIdx = poiSelect.getFirstItemIdx();
        int firstIdx = NavigationFloatWindowManager.getInstance().getFirstVisibleIndex();
        DraleRiaLog.info(TAG, "show firstIdx=" + firstIdx + " request first idx" + requestFirstIdx);
        if (firstIdx == requestFirstIdx) {
            DraleRiaLog.debug(() -> "NavigationApplicationHelper already first or last page");
            return;
        }
        if (firstIdx < requestFirstIdx) {
            NavigationFloatWindowManager.getInstance().nextPage();
        } else {
            NavigationFloatWindowManager.getInstance().previousPage();
        }
    }

    /**
     * The first place's coordinates fill "location" as "lat,lng", and places after it become via
     * points. Example: A(1,2) and B give
     * ".../navi?src=...&coord_type=gcj02&location=1,2&viaPoints={"viaPoints":[B's JSON]}" plus the
     * optional suffix.
     */
    private static String buildDefaultNavigationUrl(List<NavigationFindResultPayload> places,
            String basicUrl) {
        DraleRiaLog.info(TAG, "getIntentUrlByDefault");
        StringBuilder urlBuilder = new StringBuilder(String.format(Locale.ROOT,
                "%s/navi?src=com.huawei.hicar&coord_type=", basicUrl));
        urlBuilder.append("gcj02");
        urlBuilder.append("&location=");
        JSONArray viaPoints = new JSONArray();
        for (NavigationFindResultPayload payload : places) {
            if (places.indexOf(payload) == 0) {
                urlBuilder.append(payload.getLatitude());
                urlBuilder.append(",");
                urlBuilder.append(payload.getLongitude());
                continue;
            }
            Optional<JSONObject> poiJsonOpt = createViaPoint(payload);
            if (!poiJsonOpt.isPresent()) {
                continue;
            }
            viaPoints.put(poiJsonOpt.get());
        }
        if (viaPoints.length() != 0) {
            JSONObject points = createViaPoints(viaPoints);
            urlBuilder.append("&viaPoints=");
            urlBuilder.append(points.toString());
        }
        urlBuilder.append(getRequestFromSuffix(basicUrl));
        return urlBuilder.toString();
    }

    /**
     * The first place supplies lat and lon. Via points are joined as "lng,lat" pairs separated by
     * ";". Example: B(lat 3, lng 4) and C(lat 5, lng 6) give "&throughpoint=4,3;6,5".
     */
    private static String buildAmapUrl(List<NavigationFindResultPayload> places) {
        DraleRiaLog.info(TAG, "getIntentUrlByAmap");
        StringBuilder amapViaPoints = new StringBuilder();
        String latitude = "";
        String longitude = "";
        for (NavigationFindResultPayload payload : places) {
            if (places.indexOf(payload) == 0) {
                latitude = payload.getLatitude();
                longitude = payload.getLongitude();
                continue;
            }
            Optional<JSONObject> poiJsonOpt = createViaPoint(payload);
            if (!poiJsonOpt.isPresent()) {
                continue;
            }
            JSONObject viaPoint = poiJsonOpt.get();
            try {
                if (amapViaPoints.length() > 0) {
                    amapViaPoints.append(";");
                }
                amapViaPoints.append(viaPoint.getString("lng"));
                amapViaPoints.append(",");
                amapViaPoints.append(viaPoint.getString("lat"));
            } catch (JSONException e) {
                DraleRiaLog.error(TAG, "JSONException");
            }
        }
        String finalViaPoints = amapViaPoints.toString();
        // If getString("lat") throws after the comma for the last via point was appended, the text
        // ends with ","; this removes it.
        if (finalViaPoints.endsWith(",")) {
            finalViaPoints = finalViaPoints.substring(0, finalViaPoints.length() - 1);
        }
        String baseUrl = String.format(Locale.ROOT,
                "androidamap://navi?sourceApplication=com.huawei.hicar&lat=%s&lon=%s&dev=0&style=2",
                latitude, longitude);
        // The throughpoint parameter is omitted entirely when no via point could be built.
        if (finalViaPoints.length() > 0) {
            baseUrl += "&throughpoint=" + finalViaPoints;
        }
        return baseUrl;
    }

    @NonNull
    private static JSONObject createViaPoints(JSONArray viaPoints) {
        // Never returns null. If put fails, the empty object is returned and callers append "{}".
        JSONObject points = new JSONObject();
        try {
            points.put("viaPoints", viaPoints);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoints fail parse json");
        }
        return points;
    }

    /**
     * Each via point carries the keys "name", "lng" and "lat". A null place or a JSON failure
     * gives an empty Optional, and callers skip it.
     */
    private static Optional<JSONObject> createViaPoint(NavigationFindResultPayload place) {
        if (place == null) {
            DraleRiaLog.error(() -> "NavigationApplicationHelper createViaPoint fail place");
            return Optional.empty();
        }
        JSONObject poiJson = new JSONObject();
        try {
            poiJson.put("name", place.getName());
            poiJson.put("lng", place.getLongitude());
            poiJson.put("lat", place.getLatitude());
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoint fail");
            return Optional.empty();
        }
        return Optional.ofNullable(poiJson);
    }

    /**
     * Without both provider permissions nothing is written or reported. A detail address not
     * present in addressCache is not written, but the event is still reported with dest 0 for
     * "homeAddress" and 1 for any other type.
     */
    private static void saveAddressToProvider(VoiceMemoPayload voicePayload) {
        if (!hasProfilePermission()) {
            DraleRiaLog.warn(TAG, "no access provider permission");
            return;
        }
        ContentValues values = new ContentValues();
        if (addressCache.containsKey(voicePayload.getDetailAddress())) {
            DraleRiaLog.info(TAG, "save address");
            values.put(voicePayload.getPlaceType(),
                    GsonUtils.toJson(addressCache.get(voicePayload.getDetailAddress())));
            try {
                CarApplication.getInstance().getContentResolver().insert(profileUri, values);
            } catch (IllegalArgumentException illegalErr) {
                DraleRiaLog.error(TAG, "invalid uri");
            } catch (SecurityException securityErr) {
                DraleRiaLog.error(TAG, "no permission");
            }
        }
        BdReporter.reportEvent(CarApplication.getAppContext(), 96, "\"dest\":%d",
                "homeAddress".equals(voicePayload.getPlaceType()) ? 0 : 1);
    }

    /**
     * No permission check is needed on this path. The cached JSON goes to the local key, and the
     * cloud entry named by the place type is set to "1". Uncached addresses write nothing.
     */
    private static void saveAddressToIds(VoiceMemoPayload voicePayload) {
        DraleRiaLog.info(TAG, "save address to local ids");
        if (addressCache.containsKey(voicePayload.getDetailAddress())) {
            DraleRiaLog.info(TAG, "detail address valid");
            VoiceClient.getInstance().setIdsData("local",
                    getProfileKey(voicePayload.getPlaceType()),
                    GsonUtils.toJson(addressCache.get(voicePayload.getDetailAddress())));
            VoiceClient.getInstance().setIdsData("cloud",
                    voicePayload.getPlaceType(), "1");
        }
    }

    /**
     * The ids path tells the user the address is not set. The provider path treats a missing
     * address as the privacy-not-agreed case.
     */
    private static void handleMissingAddress(String placeType) {
        if (CollectionUtils.isIdsSupported()) {
            DraleRiaLog.info(TAG, "no place in ids");
            speakAddressNotSet(placeType);
        } else {
            DraleRiaLog.info(TAG, "no place in provider");
            handlePrivacyNotAgreed();
        }
    }

    /**
     * The assistant state is set to 3 before speaking and back to 0 in the callback, so it changes
     * only around this prompt.
     */
    private static void handlePrivacyNotAgreed() {
        DraleRiaLog.info(TAG, "not agree privacy");
        AssistantManger.getInstance().setState(3);
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString(2131821212),
                () -> AssistantManger.getInstance().setState(0));
    }

    /**
     * The place name defaults to the home string and switches to the company string only for
     * "companyAddress". The cloud flag is cleared to "0" immediately, without waiting for the
     * speech to finish.
     */
    private static void speakAddressNotSet(String placeType) {
        AssistantManger.getInstance().setState(3);
        String place = VoiceStringUtil.getString(2131821167);
        if ("companyAddress".equals(placeType)) {
            place = VoiceStringUtil.getString(2131821151);
        }
        VoiceTtsManager.getInstance()
                .speakWithCallback(
                        String.format(Locale.ROOT, VoiceStringUtil.getString(2131821164), place),
                        () -> AssistantManger.getInstance().setState(0));
        VoiceClient.getInstance().setIdsData("cloud", placeType, "0");
    }

    /**
     * errorCode is 1 when the spoken match value equals the stored detail address exactly and 0
     * otherwise. It is sent under the header "ConfirmModifyCheck" and "VoiceMemo".
     */
    private static void confirmAddressMatch(VoiceMemoPayload voicePayload,
            ProfileAddress detailInfo) {
        int errorCode = voicePayload.getMatchValue().equals(detailInfo.getDetailAddress()) ? 1 : 0;
        JsonObject placeContext = new JsonObject();
        placeContext.addProperty("errorCode", errorCode);
        Payload payload = new Payload();
        payload.setJsonObject(placeContext);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("ConfirmModifyCheck", "VoiceMemo"));
        headerPayload.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        String voicePayload2 = GsonUtils.toJson(voiceContext);
        VoiceClient.getInstance().updateVoiceContext(voicePayload2);
    }

    /**
     * A missing or nameless stored address gives the privacy prompt instead of a match result.
     */
    private static void handleMatchFromProvider(VoiceMemoPayload voicePayload) {
        String profileMemoryString = queryAddressFromProvider(voicePayload.getPlaceType());
        ProfileAddress detailInfo = GsonUtils.toBean(profileMemoryString, ProfileAddress.class);
        if (detailInfo == null || isAddressEmpty(profileMemoryString)) {
            handlePrivacyNotAgreed();
            return;
        }
        AssistantManger.getInstance().setState(3);
        confirmAddressMatch(voicePayload, detailInfo);
    }

    /**
     * The ids path reads with provider fallback. A missing address is spoken as not set, and no
     * match result is sent.
     */
    private static void handleMatchedAddress(VoiceMemoPayload voicePayload) {
        String profileMemoryString = queryAddressWithFallback(voicePayload.getPlaceType());
        ProfileAddress detailInfo = GsonUtils.toBean(profileMemoryString, ProfileAddress.class);
        if (detailInfo == null || isAddressEmpty(profileMemoryString)) {
            speakAddressNotSet(voicePayload.getPlaceType());
            return;
        } else {
            AssistantManger.getInstance().setState(3);
        }
        confirmAddressMatch(voicePayload, detailInfo);
    }

    /**
     * Deletion is an insert of an empty string into the place type column. Which reply is spoken
     * depends on the URI the provider returns.
     */
    private static void deleteAddressFromProvider(VoiceMemoPayload voicePayload) {
        if (!hasProfilePermission()) {
            DraleRiaLog.warn(TAG, "no access provider permission");
            return;
        }
        ContentValues values = new ContentValues();
        DraleRiaLog.info(TAG, "delete address");
        values.put(voicePayload.getPlaceType(), "");
        try {
            Uri uri = CarApplication.getInstance().getContentResolver().insert(profileUri, values);
            // the provider answers with this uri when the privacy statement is not agreed
            if (profileUriWithId1.equals(uri)) {
                handlePrivacyNotAgreed();
            } else {
                AssistantManger.getInstance().setState(3);
                VoiceClient.getInstance().textToSpeak(IntentResultHolder.getInstance().getResponseText());
            }
        } catch (IllegalArgumentException illegalError) {
            DraleRiaLog.error(TAG, "invalid uri");
        } catch (SecurityException securityError) {
            DraleRiaLog.error(TAG, "no permission");
        }
    }

    /**
     * Overwrites the local key with the JSON of an empty ProfileAddress and sets the cloud flag to
     * "0". The response is spoken without checking whether an address existed.
     */
    private static void deleteAddressFromIds(VoiceMemoPayload voicePayload) {
        AssistantManger.getInstance().setState(3);
        DraleRiaLog.info(TAG, "delete address ids");
        VoiceClient.getInstance().setIdsData("local",
                getProfileKey(voicePayload.getPlaceType()),
                GsonUtils.toJson(new ProfileAddress()));
        VoiceClient.getInstance().setIdsData("cloud",
                voicePayload.getPlaceType(), "0");
        VoiceClient.getInstance().textToSpeak(IntentResultHolder.getInstance().getResponseText());
    }

    /**
     * The card or window always shows first. If the response text still holds the raw
     * "homeAddress" or "companyAddress" token, the detail address is spoken in its place. Example:
     * a response containing "homeAddress" speaks detailAddress.
     */
    private static void speakAddress(VoiceMemoPayload voicePayload, String detailAddress) {
        showHomeOrCompanyAddress(createAddressPayload(voicePayload.getPlaceType(), detailAddress),
                getAddressPrompts(voicePayload.getPlaceType()));
        String voiceInfo = IntentResultHolder.getInstance().getResponseText();
        if (IntentResultHolder.getInstance().isSpeakSkipped() || TextUtils.isEmpty(voiceInfo)) {
            DraleRiaLog.info(TAG, "no need speak");
            return;
        }
        if (voiceInfo.contains("homeAddress")
                || voiceInfo.contains("companyAddress")) {
            voiceInfo = detailAddress;
        }
        VoiceClient.getInstance().textToSpeak(voiceInfo);
    }

    /**
     * Parses the stored JSON only after isAddressEmpty has accepted it. Only the address name is
     * shown and spoken; no navigation intent is started here.
     */
    private static void navigateToSavedAddress(VoiceMemoPayload voicePayload) {
        String profileMemoryString = queryAddressWithFallback(voicePayload.getPlaceType());
        if (isAddressEmpty(profileMemoryString)) {
            speakAddressNotSet(voicePayload.getPlaceType());
            return;
        }
        ProfileAddress detailInfo = GsonUtils.toBean(profileMemoryString, ProfileAddress.class);
        if (detailInfo != null) {
            speakAddress(voicePayload, detailInfo.getName());
        }
    }

    /**
     * Ids data is read first. When it is empty the provider value is used, and a non-empty
     * provider value is copied into ids data on the work handler, with the cloud flag set to "1".
     * The return may be empty or null when neither source has data.
     */
    private static String queryAddressWithFallback(String profileKey) {
        String memoryAddressString = VoiceClient.getInstance()
                .getIdsData(getProfileKey(profileKey));
        if (isAddressEmpty(memoryAddressString)) {
            String chipAddressString = queryAddressFromProvider(profileKey);
            if (!isAddressEmpty(chipAddressString)) {
                HandlerHolder.getInstance().getWorkHandler().post(() -> {
                    VoiceClient.getInstance().setIdsData("local",
                            getProfileKey(profileKey), chipAddressString);
                    VoiceClient.getInstance().setIdsData("cloud", profileKey, "1");
                });
            }
            memoryAddressString = chipAddressString;
        }
        return memoryAddressString;
    }

    /**
     * An empty name, whether from missing data, missing permission or an unknown type, is handled
     * as the privacy-not-agreed case.
     */
    private static void speakSavedAddress(VoiceMemoPayload voicePayload) {
        String detailAddress = getAddressName(voicePayload.getPlaceType());
        if (TextUtils.isEmpty(detailAddress)) {
            handlePrivacyNotAgreed();
            return;
        }
        DraleRiaLog.debug(() -> "NavigationApplicationHelper show save address");
        speakAddress(voicePayload, detailAddress);
    }

    /**
     * Ids support picks the source: ids with provider fallback, or the provider alone.
     */
    private static String queryAddress(String placeType) {
        if (CollectionUtils.isIdsSupported()) {
            return queryAddressWithFallback(placeType);
        }
        return queryAddressFromProvider(placeType);
    }

    /**
     * Queries a single column and reads the first row only. Returns "" when permission is missing,
     * the cursor is null, there are no rows, or a caught exception occurs. try-with-resources
     * closes the cursor on every path.
     */
    private static String queryAddressFromProvider(String placeType) {
        if (!hasProfilePermission()) {
            DraleRiaLog.warn(TAG, "no access permission");
            return "";
        }
        String rs = "";
        try (Cursor query = CarApplication.getAppContext().getContentResolver().query(profileUri,
            new String[]{placeType}, null, null, null)) {
            if (query == null) {
                DraleRiaLog.warn(TAG, "get ProfileMemoryProvider cursor failed");
            } else if (query.moveToNext()) {
                rs = query.getString(query.getColumnIndex(placeType));
            }
        } catch (OperationCanceledException operationError) {
            DraleRiaLog.error(TAG, "OperationCanceledException error");
        } catch (IllegalArgumentException illegalError) {
            DraleRiaLog.error(TAG, "IllegalArgumentException error");
        }
        return rs;
    }

    /**
     * Types other than home and company return "" without querying the provider.
     */
    private static String getAddressName(String placeType) {
        DraleRiaLog.debug(() -> "NavigationApplicationHelper query address " + placeType);
        if (!"companyAddress".equals(placeType) && !"homeAddress".equals(placeType)) {
            return "";
        }
        String profileMemoryString = queryAddressFromProvider(placeType);
        if (TextUtils.isEmpty(profileMemoryString)) {
            DraleRiaLog.warn(TAG, "query no address");
            return "";
        }
        ProfileAddress detailInfo = GsonUtils.toBean(profileMemoryString, ProfileAddress.class);
        if (detailInfo == null || TextUtils.isEmpty(detailInfo.getName())) {
            DraleRiaLog.warn(TAG, "no save address");
            return "";
        }
        return detailInfo.getName();
    }

    /**
     * Always returns a single-element list. An unknown place type is logged and the element is
     * still added with neither flag set.
     */
    private static List<NavigationFindResultPayload> createAddressPayload(String placeType,
            String detailAddress) {
        DraleRiaLog.debug(() -> "NavigationApplicationHelper set home or company:placeTye-" + placeType);
        List<NavigationFindResultPayload> address = new ArrayList<>(1);
        NavigationFindResultPayload navigationFindPayload = new NavigationFindResultPayload();
        navigationFindPayload.setDetailAddress(detailAddress);
        if ("homeAddress".equals(placeType)) {
            navigationFindPayload.setIsSetHome(true);
        } else if ("companyAddress".equals(placeType)) {
            navigationFindPayload.setIsSetCompany(true);
        } else {
            DraleRiaLog.warn(TAG, "invalid set place address type");
        }
        address.add(navigationFindPayload);
        return address;
    }

    /**
     * True when the float window's first place is a home or company entry built by
     * createAddressPayload.
     */
    private static boolean hasSavedHomeOrCompany() {
        List<NavigationFindResultPayload> oldPayload = NavigationFloatWindowManager.getInstance().getNavigationPlaces();
        if (CollectionUtils.isEmpty(oldPayload)) {
            return false;
        }
        return oldPayload.get(0).getIsSetHome() || oldPayload.get(0).getIsSetCompany();
    }

    /**
     * Results are dropped unless the assistant state is 3. On error the code is spoken and the
     * listener released. More results than the payload's count condition are shown. With fewer or
     * none, pending TTS callbacks are cleared instead. Example: a condition of 1 with 3 results
     * shows them, while 1 result is only cached.
     */
    private static void onPoiSearchResult(PoiSearchPayload searchPayload,
            List<NavigationFindResultPayload> placeList, int errorCode) {
        int currentVoiceStatus = AssistantManger.getInstance().getState();
        if (currentVoiceStatus != 3) {
            DraleRiaLog.warn(TAG, "current voice status error");
            return;
        }
        if (!isSuccessCode(errorCode)) {
            LocationListener.INSTANCE.release();
            return;
        }
        if (placeList == null || placeList.size() == 0) {
            VoiceTtsManager.getInstance().clearCallbacks();
        } else {
            cacheDetailAddresses(placeList);
            if (placeList.size() <= searchPayload.getPoiCountCondition()) {
                VoiceTtsManager.getInstance().clearCallbacks();
            } else {
                showPlaces(placeList);
            }
        }
        // Sent for every successful search, including an empty one, so the voice context always
        // gets the outcome.
        sendPlacesToVoiceContext(placeList);
        LocationListener.INSTANCE.release();
        DraleRiaLog.debug(() -> "NavigationApplicationHelper  launchSearch complete");
    }

    /**
     * After clearing, save commands find no cached entry and write nothing until the next search
     * result arrives.
     */
    public static void clearAddressCache() {
        if (addressCache != null) {
            addressCache.clear();
        }
    }

    /**
     * Used only as a holder of int codes. isSuccessCode accepts only SUCCESS, and handleError
     * turns every other code into a spoken message.
     */
    public @interface ErrorType {
        /**
         * no error
         */
        int SUCCESS = 1000;

        /**
         * no permission error
         */
        int NO_PERMISSION = 1001;

        /**
         * no install baidu map
         */
        int NO_INSTALL_BAIDU_MAP = 1002;

        /**
         * exception error
         */
        int EXCEPTION_ERROR = 1003;

        /**
         * no gps service
         */
        int NO_GPS_SERVCVICE = 1004;

        /**
         * no gps permission
         */
        int NO_GPS_PERMISSION = 1005;
    }
}
