/*
 * Receives parsed navigation commands from the voice pipeline and routes each intent type to a
 * handler that either forwards the command to ExternalFeatureProxy2, answers through the stored
 * NavigationListener, or updates the voice context. dispatchAction first checks that location is
 * enabled and permitted, then stores the listener; every later handler and deferred task reports
 * through that stored listener. A POI search blocks its caller on a latch until the address query
 * calls back, then hands the results to a single reusable background task through lock-guarded
 * pending fields. pendingPackageName links the calls in order: a POI search sets it, and a later
 * StartNavigation or last-selected marking reads it.
 */
package com.huawei.hicar.voicemodule.intent.navigation;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import draleria.voice.bridge.SplitScreenRouter;
import draleria.voice.bridge.VoiceReportHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.navigation.NavigationListener;
import com.huawei.draleria.base.router.IExternalAppRouterProvider;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.constant.MapErrorTypeConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.hicar.voicemodule.intent.EventParser;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import voice.tts.VoiceTtsManager;

import model.command.CommandInfo;
import model.command.Location2;
import model.command.Priority;
import model.command.Route;
import model.command.RouteStop;

import app.util3.CommonWrapperUtil;
import app.util3.LocationManagerUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import voice.assistant.VoiceThreadPoolManager;

import app.voicelist.FloatWindowManager;
import app.voicelist.NavInformationList;

import app.voice2.ProfileAddressUtil;
import app.voice2.ProfileIdsUtil;
import app.voice2.VoiceCommonUtil;

import app.assistant.AssistantManager;
import app.fentavia.FentaViaHelper;
import app.thread.TaskExecutor;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;

/**
 * 导航指令解析接口
 *
 */
public class NavigationManager {
    private static final String TAG = "NavigationManager ";

    /**
     * Read once from app resources when the class loads; resolvePackageName compares it with a
     * route's summary text.
     */
    private static final String APP_NAME_PETAL =
            AppContext.getAppContext().getResources().getString(R.string.app_name_petal);

    /**
     * Replaced by each dispatchAction call that passes the prerequisite and null checks, so
     * deferred callbacks answer through whichever listener was stored most recently.
     */
    private NavigationListener resultListener;

    /**
     * While non-null, searchPoi hands the search to this listener and returns without querying or
     * reporting a result; clearNavState resets it.
     */
    private NavigationHoppingListener brameRiaListener;

    /**
     * Written by handlePoiList and read by markLastAndShow, both while holding this object's lock,
     * because the two run on different threads.
     */
    private List<NavigationFindResultPayload> pendingPlaces;

    private Location2 pendingSearchParams;

    /**
     * Holds the address field of the most recent POI search; it is the query key for queryAddress
     * and markLastSelected, and a non-saved-address StartNavigation passes it to
     * ProfileIdsUtil.updatePoiData and then resets it to "".
     */
    private String pendingPackageName;

    // one instance so that a pending task can be removed before it is posted again
    private final Runnable markLastAndShowTask = this::markLastAndShow;


    /**
     * Holder idiom: the instance is created on first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final NavigationManager INSTANCE = new NavigationManager();
    }

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * While set, POISearch commands go to this listener instead of the built-in address query.
     */
    public void setBrameRiaListener(NavigationHoppingListener naviHoppingListener) {
        this.brameRiaListener = naviHoppingListener;
    }

    /**
     * 导航协议解析
     *
     * @param navigationBean 通用路由协议信息
     * @param listener   回调监听
     */
    public void dispatchAction(CommandInfo navigationBean, NavigationListener listener) {
        // The prerequisite check runs before the null check, so a disabled location or missing
        // permission is spoken even when the arguments are null, and no listener is stored.
        if (!checkNavigationPrerequisites()) {
            return;
        }
        if (navigationBean == null || listener == null) {
            DraleRiaLog.warn(TAG, "empty params, mapBean or listener is null");
            return;
        }
        DraleRiaLog.info(TAG, "action: " + navigationBean.getIntentType());
        // Must be stored before the switch because every handler below, and any callback they
        // defer, reports through the field rather than the parameter.
        this.resultListener = listener;
        // The mode stamped here is what handleNavigationCommand reads to detect phone-alone mode.
        navigationBean.setMode(ExternalFeatureProxy2.getInstance().getCurrentModeName());
        switch (navigationBean.getIntentType()) {
            case "StartNavigation":
                handleStartNavigation(navigationBean);
                break;
            case "GetPosition":
                requestLocation();
                refreshTheWeatherCard();
                break;
            case "NaviExit":
            case "TrafficStatus":
            case "FullRoute":
            case "VolumeMute":
            case "MapZoom":
            case "PreferenceUpdate":
                handleNavigationCommand(navigationBean);
                break;
            case "RouteQuery":
                handleRouteQuery(navigationBean);
                break;
            case "POISearch":
                // handlePoiList accepts results only while the assistant state is 3 or 1, so
                // setting 3 here keeps the search results from being rejected.
                AssistantManager.getInstance().setStateWithoutIntent(3);
                searchPoi(navigationBean.getLocation());
                break;
            case "POISelect":
                handleSelectCommand(navigationBean.getPriority());
                break;
            case "Settings":
                handleCruiseControl(navigationBean);
                break;
            case "GoBack":
                handleGoBack(navigationBean);
                break;
            default:
                // Unrecognized intent types are answered with code 2 through the passed listener;
                // no other work happens.
                listener.onResult(2, null, null);
        }
    }

    private void handleGoBack(CommandInfo navigationBean) {
        DraleRiaLog.info(TAG, "to Go back");
        ExternalFeatureProxy2.getInstance().handleNavDirective(navigationBean,
            VoiceEngine.getInstance().getCurrentContext(), resultListener);
    }

    private void refreshTheWeatherCard() {
        FentaViaHelper.service(IExternalAppRouterProvider.class).getService()
                .refreshTheWeatherCard();
    }

    /**
     * Asynchronous: on success the position is pushed as a GeoInformation/PositionInfo voice
     * context entry; a null bean or a failure speaks the error text for type 1007 instead; neither
     * path calls the result listener.
     */
    private void requestLocation() {
        ExternalFeatureProxy2.getInstance().getPosition(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                if (bean == null) {
                    DraleRiaLog.warn(TAG, "locationBean is null");
                    handleError(1007);
                    return;
                }
                JsonObject jsonObject = buildLocationJson(bean);
                VoiceClientProxy.getInstance().updateVoiceContext(VoiceCommonUtil.buildContextJson(
                    "GeoInformation", "PositionInfo", jsonObject));
            }

            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn(TAG, "onLocationFail errorCode=" + errorCode);
                handleError(1007);
            }
        });
    }

    /**
     * Coordinates are truncated to two decimals by formatCoordinate, e.g. longitude 116.397128
     * becomes "116.39", and errorCode is always 0 since only successful lookups reach here.
     */
    private JsonObject buildLocationJson(LocationBean bean) {
        JsonObject position = new JsonObject();
        position.addProperty("longitude", formatCoordinate(bean.getLongitude()));
        position.addProperty("latitude", formatCoordinate(bean.getLatitude()));
        position.addProperty("locationSystem", bean.getCoordType());
        JsonObject json = new JsonObject();
        json.add("position", position);
        json.addProperty("errorCode", 0);
        json.addProperty("city", bean.getCity());
        return json;
    }


    /**
     * Resolves the target map package, tags the command with it and clears any shown place list
     * before choosing between the saved-address path and a direct navigation directive.
     */
    private void handleStartNavigation(CommandInfo navigationBean) {
        String packageName = resolvePackageName(navigationBean.getRoute());
        DraleRiaLog.info(TAG, "toNavigation: packageName: " + packageName);
        VoiceReportHelper.reportAlmeDexServiceType(BdVoiceConstant$VoiceServicesState.NAVIGATION);
        navigationBean.setSourceTag(packageName);
        NavInformationList.getInstance().recycleDataList();
        // Either flag sends the command to navigateToSavedAddress; there the highway flag selects
        // the company address and the tolls flag alone selects home.
        if (navigationBean.getRoute().isAvoidHighway() || navigationBean.getRoute().isAvoidTolls()) {
            navigateToSavedAddress(navigationBean);
        } else {
            ExternalFeatureProxy2.getInstance().handleNavDirective(navigationBean,
                    VoiceEngine.getInstance().getCurrentContext(), resultListener);
            // pendingPackageName comes from the previous POISearch; it is cleared right after so a
            // later start does not reuse it.
            ProfileIdsUtil.updatePoiData(pendingPackageName, navigationBean.getRoute().getOrigin().getName(),
                    navigationBean.getRoute().getOrigin().getRegion());
            pendingPackageName = "";
        }
    }

    private void handleRouteQuery(CommandInfo navigationBean) {
        String packageName = resolvePackageName(navigationBean.getRoute());
        DraleRiaLog.info(TAG, "toQueryNavigationRoute: packageName: " + packageName);
        navigationBean.setSourceTag(packageName);
        ExternalFeatureProxy2.getInstance().handleNavDirective(navigationBean,
                VoiceEngine.getInstance().getCurrentContext(), resultListener);
    }

    /**
     * Precedence: the route name is used first, the fixed maps package replaces it when the
     * summary equals APP_NAME_PETAL, and the current map package is used only if the result is
     * still empty; it can stay empty or null when no map is available.
     */
    private String resolvePackageName(Route route) {
        String packageName = route.getRouteName();
        if (APP_NAME_PETAL.equals(route.getSummary())) {
            packageName = "com.huawei.maps.app";
        }
        if (TextUtils.isEmpty(packageName)) {
            Optional<String> currentMapPackage = MapUtil.getCurrentMapPackage();
            if (currentMapPackage.isPresent()) {
                packageName = currentMapPackage.get();
            }
        }
        return packageName;
    }

    /**
     * Status 0 turns cruise on and 1 turns it off; the stored switch state is updated at once,
     * while the map-side toggle runs later as the callback passed with code 0. Phone-alone mode
     * without auto split support, and any other status, answer code 12.
     */
    private void handleCruiseControl(CommandInfo navigationBean) {
        DraleRiaLog.info(TAG, "to control cruise.");
        Bundle responseBundle = new Bundle();
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE
                && !SplitScreenRouter.isAutoSplitSupported()) {
            DraleRiaLog.info(TAG, "toControlCruise: not supported");
            resultListener.onResult(12, responseBundle, null);
            return;
        }
        boolean isAutoCruiseOpen = ExternalFeatureProxy2.getInstance().isAutoCruiseSwitchOn();
        switch (navigationBean.getStatus()) {
            case 0:
                // The reply differs depending on whether cruise was already on, and
                // setAutoCruiseState is only called when the state actually changes.
                responseBundle.putString("responseText",
                    isAutoCruiseOpen
                        ? VoiceStringUtil.getString2(R.string.opened_auto_cruise_tts)
                        : VoiceStringUtil.getString2(R.string.turn_on_auto_cruise_tts));
                if (!isAutoCruiseOpen) {
                    ExternalFeatureProxy2.getInstance().setAutoCruiseState(true);
                }
                resultListener.onResult(0, responseBundle, this::openCruise);
                break;
            case 1:
                responseBundle.putString("responseText",
                    isAutoCruiseOpen
                        ? VoiceStringUtil.getString2(R.string.turn_off_auto_cruise_tts)
                        : VoiceStringUtil.getString2(R.string.close_auto_cruise_tts));
                if (isAutoCruiseOpen) {
                    ExternalFeatureProxy2.getInstance().setAutoCruiseState(false);
                }
                resultListener.onResult(0, responseBundle, this::closeCruise);
                break;
            default:
                DraleRiaLog.info(TAG, "toControlCruise default: " + navigationBean.getStatus());
                resultListener.onResult(12, null, null);
        }
    }

    private void closeCruise() {
        toggleCruise(false);
    }

    private void openCruise() {
        toggleCruise(true);
    }

    /**
     * Skips the map toggle while a navigation app is active, in phone-alone mode, when no map
     * package is found, or when that map was started on the phone; each case only logs.
     */
    private void toggleCruise(boolean isOpen) {
        if (!TextUtils.isEmpty(ExternalFeatureProxy2.getInstance().getCurrentNavPkgName())) {
            DraleRiaLog.warn(TAG, "openOrCloseCruise: it is navigating");
            return;
        }
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            DraleRiaLog.warn(TAG, "openOrCloseCruise: phone alone return");
            return;
        }
        Optional<String> mapPackage = MapUtil.getCurrentMapPackage();
        if (!mapPackage.isPresent()) {
            DraleRiaLog.warn(TAG, "openOrCloseCruise: no available map");
            return;
        }
        if (MapUtil.isStartOnPhone(mapPackage.get())) {
            DraleRiaLog.warn(TAG, "openOrCloseCruise: isMapStartOnPhone");
            return;
        }
        ExternalFeatureProxy2.getInstance().openOrCloseCruise(mapPackage.get(), isOpen);
    }

    /**
     * Page turning uses the phone-side list in phone-alone mode and NavInformationList otherwise.
     */
    private void handleSelectCommand(Priority priority) {
        boolean isPhoneAlone = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        DraleRiaLog.info(TAG, "handleSelectCommand isPhoneAlone = " + isPhoneAlone);
        switchPage(priority, isPhoneAlone);
    }

    /**
     * Phone-alone mode needs active navigation on the phone (else code 1), and any mode needs a
     * current navigation package (else code 3) before the command is acted on.
     */
    private void handleNavigationCommand(CommandInfo navigationBean) {
        if (navigationBean.getMode() == ModeName.PHONE_ALONE
                && !ExternalFeatureProxy2.getInstance().isInNavigatingOnPhone()) {
            resultListener.onResult(1, null, null);
            return;
        }
        String currentNavPkgName = ExternalFeatureProxy2.getInstance().getCurrentNavPkgName();
        if (TextUtils.isEmpty(currentNavPkgName)) {
            resultListener.onResult(3, null, null);
            return;
        }
        DraleRiaLog.info(TAG, "currentNavPkgName: " + currentNavPkgName);
        // A navigation app without ASR voice support, or a NaviExit while the fixed map package is
        // in front, gets the structured directive; otherwise the raw recognized text is forwarded
        // to the app.
        if (!MapUtil.supportsAsrVoice(currentNavPkgName)
                || (isAmapActive() && "NaviExit".equals(Optional.ofNullable(navigationBean)
                .map(CommandInfo::getIntentType).orElse("")))) {
            navigationBean.setSourceTag(currentNavPkgName);
            ExternalFeatureProxy2.getInstance().handleNavDirective(navigationBean,
                    VoiceEngine.getInstance().getCurrentContext(), resultListener);
            return;
        }
        continueNavigation(currentNavPkgName);
    }

    /**
     * Phone-alone mode checks the navigation card's package; other modes check the package the
     * voice engine reports as current, which is false when that value is absent.
     */
    private boolean isAmapActive() {
        if (VoiceCommonUtil.isPhoneAloneMode()) {
            return "com.autonavi.minimap".equals(ExternalFeatureProxy2.getInstance().getNaviCardPkg());
        }
        return VoiceEngine.getInstance().getCurrentPackageName()
            .filter(p -> "com.autonavi.minimap".equals(p)).isPresent();
    }

    /**
     * The split screen is switched to the navigation app first; the text is sent only when the
     * listener runs the callback passed with code 0.
     */
    private void continueNavigation(String currentNavPkgName) {
        SplitScreenRouter.switchToCurrentNavAppIfNeeded();
        resultListener.onResult(0, null, () -> controlNavigationByVoice(currentNavPkgName));
    }

    private void controlNavigationByVoice(final String navPackageName) {
        // Uses EventParser's last response as the text to send to the map app.
        controlNavigation(navPackageName, EventParser.getInstance().getLastResponse());
    }

    /**
     * The request nests a params bundle (requestFrom "phone" or "car", plus the asr text) under
     * "params" beside the action key; the map app's reply bundle is handed to
     * handleThirdAsrResult.
     */
    private void controlNavigation(String packageName, String asrText) {
        DraleRiaLog.info(TAG, "to control navigation, asrText:" + asrText);
        Bundle requestBundle = new Bundle();
        requestBundle.putString("draleriaMapAction", "voiceAsrCapability");
        Bundle params = new Bundle();
        params.putString("requestFrom",
                ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE ? "phone" : "car");
        params.putString("asr", asrText);
        requestBundle.putParcelable("params", params);
        JobTaskData taskData = new JobTaskData(10000,
                resultBundle -> handleThirdAsrResult(packageName, resultBundle), null);
        ExternalFeatureProxy2.getInstance().thirdAppControllerCallBack(packageName, requestBundle, "DraleRiaCallBack", taskData,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    /**
     * Keeps at most two characters after the first dot by cutting, not rounding: 39.9 stays "39.9"
     * through the Math.min bound, and 116.397128 gives "116.39".
     */
    private String formatCoordinate(double coordinate) {
        String coordString = String.valueOf(coordinate);
        int index = coordString.indexOf(".") + 3;
        return index >= 0 ? coordString.substring(0, Math.min(index, coordString.length())) : "";
    }

    /**
     * 启动导航前预处理
     *
     * @return 是否具备启动条件
     */
    private boolean checkNavigationPrerequisites() {
        // A disabled location provider speaks the error text for type 1004; a missing permission
        // speaks a message formatted with this app's label. Neither case calls the result
        // listener.
        if (!LocationManagerUtil.getInstance().isGpsOrNetworkEnabled()) {
            DraleRiaLog.warn(TAG, "executeTask fail");
            handleError(1004);
            return false;
        }
        if (!MapUtil.isLocationPermissionGranted()) {
            DraleRiaLog.info(TAG, "check location permission failed");
            VoiceTtsManager.getInstance().speak(String.format(Locale.ROOT,
                VoiceStringUtil.getString2(R.string.voice_no_location_permission), CommonWrapperUtil.getOwnAppLabel()));
            return false;
        }
        return true;
    }

    /**
     * Looks the type up in the navigation error map and speaks the mapped string, falling back to
     * the generic exception text for unknown types; it is used for internal codes and for query
     * result codes alike.
     */
    private void handleError(int errorType) {
        DraleRiaLog.warn(TAG, "handleError, errorType = " + errorType);
        String errorTts = VoiceStringUtil.getString2(R.string.voice_navigation_exception_error);
        if (MapErrorTypeConstant.getNavigationErrorTypes().get(errorType) != null) {
            errorTts = VoiceStringUtil.getString2(MapErrorTypeConstant.getNavigationErrorTypes().get(errorType));
        }
        VoiceTtsManager.getInstance().speak(errorTts);
    }

    /**
     * Older ROMs delegate the whole home/company request to goHomeOrCompany; newer ones read the
     * stored address and set the route origin from its coordinates before issuing the directive.
     */
    private void navigateToSavedAddress(CommandInfo navigationBean) {
        if (CommonWrapperUtil.isOlderRom()) {
            DraleRiaLog.info(TAG, "old method");
            ExternalFeatureProxy2.getInstance().goHomeOrCompany(navigationBean, VoiceEngine.getInstance().getCurrentContext()
                    , resultListener);
            return;
        }
        String addressInfo = navigationBean.getRoute().isAvoidHighway()
                ? "companyAddress"
                : "homeAddress";
        // getInstance() returns this same singleton, so this is a call on the current object.
        Optional<ProfileAddress> profileAddressOpt = getInstance().parseProfileAddress(addressInfo);
        if (profileAddressOpt.isPresent()) {
            RouteStop routeStop = new RouteStop.RouteStopBuilder().setAddress(profileAddressOpt.get().getLongitude())
                    .setCity(profileAddressOpt.get().getLatitude()).build();
            navigationBean.getRoute().setOrigin(routeStop);
            ExternalFeatureProxy2.getInstance().handleNavDirective(navigationBean, VoiceEngine.getInstance().
                    getCurrentContext(), resultListener);
        } else {
            handleNoPlaceFound(addressInfo);
        }
    }

    /**
     * When the voice service check in CommonWrapperUtil passes, the user is told the address is
     * missing; otherwise the missing address is reported as privacy not agreed.
     */
    private void handleNoPlaceFound(String addressInfo) {
        if (CommonWrapperUtil.isHiVoiceAvailable()) {
            DraleRiaLog.info(TAG, "no place in ids");
            notifyAddressNotFound(addressInfo);
        } else {
            DraleRiaLog.info(TAG, "no place in provider");
            handlePrivacyNotAgreed();
        }
    }

    private void handlePrivacyNotAgreed() {
        DraleRiaLog.info(TAG, "not agree privacy");
        // Reported as code 8 without a response text.
        resultListener.onResult(8, null, null);
    }

    /**
     * Answers code 7 with the home or company label in the reply text, then reports the lookup to
     * the voice client with the "cloud" source and value "0".
     */
    private void notifyAddressNotFound(String addressInfo) {
        String addressName = "companyAddress".equals(addressInfo)
                ? VoiceStringUtil.getString2(R.string.voice_company_address)
                : VoiceStringUtil.getString2(R.string.voice_home_address);
        Bundle responseBundle = new Bundle();
        responseBundle.putString("responseText",
                String.format(Locale.ROOT, VoiceStringUtil.getString2(R.string.voice_find_no_place), addressName));
        resultListener.onResult(7, responseBundle, null);
        VoiceClientProxy.getInstance().reportInfo("cloud", addressInfo, "0");
    }

    /**
     * 通过文本识别发起回家或上班导航
     *
     * @param newMode 驾驶模式
     * @param navType 导航类型：homeAddress 或 companyAddress
     */
    public void startWorkNavigationPrompt(ModeName newMode, String navType) {
        // Does nothing while audio is busy, in ringtone mode, or when the phone call state is not
        // idle, so a recording or call is never interrupted.
        if (AudioFocusManager.getInstance().isAudioBusy()
                || AudioFocusManager.getInstance().isInRingtoneMode()
                || ExternalFeatureProxy2.getInstance().getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
            DraleRiaLog.warn(TAG, "can not start voice recognize In Recording Or Call");
            return;
        }
        // Only "homeAddress" selects the off-work text; any other value, including null, selects
        // the to-work text.
        String textContent = "homeAddress".equals(navType) ? VoiceStringUtil.getString2(
            R.string.mobile_nav_off_work) : VoiceStringUtil.getString2(R.string.mobile_nav_work);
        if (newMode == ModeName.PHONE_ALONE) {
            ExternalFeatureProxy2.getInstance().handleTextRecognize(textContent);
        } else {
            // Any running recognition and business are stopped first so the injected text starts a
            // fresh recognition.
            VoiceClientProxy.getInstance().cancelRecognize();
            VoiceClientProxy.getInstance().stopBusiness();
            handleCarTextRecognize(textContent);
        }
    }

    /**
     * Blocks the calling thread for up to 8000 ms waiting for the address query, so it must not
     * run on a thread the query callback needs.
     */
    private void searchPoi(Location2 params) {
        String poiName = params.getPoiName();
        pendingPackageName = params.getAddress();
        String curPack = MapUtil.validateMapPackage(poiName, params.getCity());
        if (brameRiaListener != null) {
            brameRiaListener.brameRia(curPack, params);
            return;
        }
        List<NavigationFindResultPayload> outPois = new ArrayList<>();
        // A one-element array lets the callback lambda hand back the error code, since captured
        // locals must be effectively final.
        int[] errorRef = {0};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ExternalFeatureProxy2.getInstance().queryAddress(pendingPackageName, curPack,
                (places, error) -> collectPlaces(outPois, errorRef, countDownLatch, places, error));
        boolean waitSucc = false;
        try {
            waitSucc = countDownLatch.await(8000L, TimeUnit.MILLISECONDS);
            DraleRiaLog.info(TAG, "countDownLatch await:" + waitSucc);
        } catch (InterruptedException ex) {
            DraleRiaLog.error(TAG, "InterruptedException");
        }
        // An interrupt leaves waitSucc false and is answered like a timeout, with code 13.
        if (!waitSucc) {
            DraleRiaLog.warn(TAG, "getExecuteStatus: fail, time out");
            resultListener.onResult(13, null, null);
            return;
        }
        handlePoiList(params, outPois, errorRef[0]);
    }

    /**
     * Writes the results and error before counting down, so the awaiting thread sees both once
     * await returns.
     */
    private static void collectPlaces(List<NavigationFindResultPayload> outPois, int[] errorRef,
        CountDownLatch countDownLatch, List<NavigationFindResultPayload> places, int error) {
        outPois.addAll(places);
        errorRef[0] = error;
        countDownLatch.countDown();
    }

    /**
     * Checks run in order: assistant state, result code (which also speaks the error), empty list,
     * then the count threshold; only lists larger than params.getType() reach the display task.
     */
    private void handlePoiList(Location2 params, List<NavigationFindResultPayload> posList,
                               int resultCode) {
        DraleRiaLog.info(TAG, "handlePoiList");
        if (AssistantManager.getInstance().getAssistantState() != 3
                && AssistantManager.getInstance().getAssistantState() != 1) {
            DraleRiaLog.warn(TAG, "current voice status error");
            resultListener.onResult(13, null, null);
            return;
        }
        if (!isResultCodeValid(resultCode)) {
            DraleRiaLog.warn(TAG, "the resultCode is not legal.");
            resultListener.onResult(13, null, null);
            return;
        }
        if (CommonWrapperUtil.isListEmpty(posList)) {
            DraleRiaLog.warn(TAG, "List places is empty.");
            handleEmptyPlaces(params, posList);
            return;
        }
        MemoManager.getInstance().cacheAddresses(posList);
        // With type 1 and a single result, the places go only to the voice context and code 13 is
        // returned without showing a list; with type 0 any non-empty list is shown.
        if (posList.size() <= params.getType()) {
            DraleRiaLog.warn(TAG, "places size is less than or equal poiCountCondition.");
            VoiceTtsManager.getInstance().clearPendingCallbacks();
            // cache addresses into VoiceContext
            updateVoiceContextPlaces(posList);
            resultListener.onResult(13, null, null);
            return;
        }
        // Removing the pending copy before posting the one shared task means rapid searches run
        // markLastAndShow once, against the newest stored results.
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().removeCallbacks(markLastAndShowTask);
        synchronized (this) {
            pendingSearchParams = params;
            pendingPlaces = posList;
        }
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().post(markLastAndShowTask);
    }

    /**
     * Only 1000 counts as valid; any other code speaks its error text as a side effect before
     * returning false.
     */
    public boolean isResultCodeValid(int resultCode) {
        if (resultCode == 1000) {
            return true;
        }
        handleError(resultCode);
        return false;
    }

    /**
     * For a midway search the reply text is sent with code 6 and the context update is deferred to
     * the callback; otherwise the empty list is pushed at once and code 5 is sent with
     * broadcasting turned off.
     */
    private void handleEmptyPlaces(Location2 params, List<NavigationFindResultPayload> list) {
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        Bundle bundle = new Bundle();
        DraleRiaLog.info(TAG, "isNaviMidwaySearch :" + params.isSelected());
        if (params.isSelected()) {
            bundle.putString("responseText", VoiceStringUtil.getString2(
                R.string.voice_not_found_through_place));
            resultListener.onResult(6, bundle, () -> refreshPlaceContext(list));
        } else {
            // cache addresses into VoiceContext
            updateVoiceContextPlaces(list);
            bundle.putBoolean("isNeedBroadcast", false);
            resultListener.onResult(5, bundle, null);
        }
    }

    private void refreshPlaceContext(List<NavigationFindResultPayload> list) {
        updateVoiceContextPlaces(list);
    }

    /**
     * A reply without errorCode is treated as 0 before being passed on for map error reporting.
     */
    private static void handleThirdAsrResult(String packageName, Bundle resultBundle) {
        int errorCode = resultBundle.getInt("errorCode", 0);
        ThirdAsrError.reportMapError(errorCode, packageName);
    }

    /**
     * Empty input is ignored; double quotes are stripped before recognition, and keep-recognizing
     * is set only after the text has been sent.
     */
    public void handleCarTextRecognize(String text) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "carHandleTextRecognize error empty input");
            return;
        }
        FloatWindowManager.getInstance().clearChipsSafely();
        VoiceMaskManager.showVoiceMaskAsync();
        text = text.replaceAll("\"", "");
        VoiceClientProxy.getInstance().recognizeText(text);
        VoiceEngine.getInstance().setKeepRecognizing(true);
    }

    /**
     * Only the hopping listener is cleared; pending search fields and pendingPackageName keep
     * their values.
     */
    public void clearNavState() {
        DraleRiaLog.info(TAG, "clearNavState");
        brameRiaListener = null;
    }

    /**
     * Takes a consistent snapshot of params and places under the lock, then works outside it so
     * handlePoiList is not blocked.
     */
    private void markLastAndShow() {
        DraleRiaLog.info(TAG, "markLastAndShow");
        Location2 searchParams;
        List<NavigationFindResultPayload> places;
        synchronized (this) {
            searchParams = pendingSearchParams;
            places = pendingPlaces;
        }
        if (searchParams != null && !CommonWrapperUtil.isListEmpty(places)) {
            markLastSelected(places);
            // When the first place carries the last-selected mark and the search is visible, code
            // 13 is sent with broadcasting off instead of showing the list; the voice context is
            // updated in both branches.
            if (places.get(0).isLastSelect() && searchParams.isVisible()) {
                // navigate directly to the last selected address
                DraleRiaLog.info(TAG, "to start navigation directly");
                Bundle lastBundle = new Bundle();
                lastBundle.putBoolean("isNeedBroadcast", false);
                resultListener.onResult(13, lastBundle, null);
            } else {
                showPlaces(places);
            }
            // cache addresses into VoiceContext
            updateVoiceContextPlaces(places);
        } else {
            resultListener.onResult(13, null, null);
        }
    }

    /**
     * 标记上次选中的地址
     *
     * @param pendingPlaces 地址列表
     */
    public void markLastSelected(List<NavigationFindResultPayload> pendingPlaces) {
        // Marks against pendingPackageName from the last POI search, not a key taken from the
        // given list.
        ProfileIdsUtil.markLastSelected(pendingPackageName, pendingPlaces);
    }

    /**
     * 更新voiceContext中的地址列表
     *
     * @param listPlaces 地址list
     */
    public void updateVoiceContextPlaces(List<NavigationFindResultPayload> listPlaces) {
        // A null or empty list becomes an empty JSON array; otherwise the list is first copied
        // into a CopyOnWriteArrayList and serialized from that copy.
        JsonElement placesJE = CommonWrapperUtil.isListEmpty(listPlaces) ? new JsonArray()
            : GsonUtils.toJsonElement(new CopyOnWriteArrayList<>(listPlaces));
        JsonObject mapResult = new JsonObject();
        mapResult.add("places", placesJE);
        mapResult.addProperty("errorCode", 0);
        // The places travel as a single POIInfo entry under GeoInformation with errorCode 0,
        // replacing the context through updateVoiceContext.
        Header header = new Header("POIInfo", "GeoInformation");
        Payload payload = new Payload();
        payload.setJsonObject(mapResult);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        String allContext = GsonUtils.toJson(voiceContext);
        VoiceClientProxy.getInstance().updateVoiceContext(allContext);
    }


    /**
     * Returns empty for an empty type, for stored data that does not parse, and for an address
     * without a name, so callers only see named addresses.
     */
    public Optional<ProfileAddress> parseProfileAddress(String addressType) {
        if (TextUtils.isEmpty(addressType)) {
            return Optional.empty();
        }
        ProfileAddress address = GsonUtils.toBean(ProfileAddressUtil.getAddressByType(addressType,
                CommonWrapperUtil.isHiVoiceAvailable()), ProfileAddress.class);
        if (address == null || TextUtils.isEmpty(address.getName())) {
            return Optional.empty();
        }
        return Optional.of(address);
    }

    /**
     * Moves at most one page per call toward the requested level: with first index 0 and level 5
     * it turns forward once; with equal values nothing happens. Car mode compares against
     * NavInformationList's max page index.
     */
    private void switchPage(Priority priority, boolean isPhoneAlone) {
        int firstIndex;
        int requestIndex = priority.getLevel();
        if (isPhoneAlone) {
            firstIndex = ExternalFeatureProxy2.getInstance().getNavPageItemFirstIndex();
        } else {
            firstIndex = NavInformationList.getInstance().getMaxPageIndex();
        }
        DraleRiaLog.info(TAG, "show firstIdx=" + firstIndex + " request first idx" + requestIndex);
        if (firstIndex == requestIndex) {
            DraleRiaLog.info(TAG, "already first or last page");
            return;
        }
        if (firstIndex < requestIndex) {
            if (isPhoneAlone) {
                ExternalFeatureProxy2.getInstance().turnToNextNavPage();
            } else {
                NavInformationList.getInstance().turnToNextPage();
            }
        } else {
            if (isPhoneAlone) {
                ExternalFeatureProxy2.getInstance().turnToPreviousNavPage();
            } else {
                NavInformationList.getInstance().turnToPreviousPage();
            }
        }
    }

    /**
     * 展示多个导航地址
     *
     * @param placesList 地址列表
     */
    public void showPlaces(List<NavigationFindResultPayload> placesList) {
        // The list display is posted to the main thread; the listener is answered with code 0
        // right away only when the session has speak text, otherwise it is not called here.
        if (CommonWrapperUtil.isListEmpty(placesList)) {
            DraleRiaLog.warn(TAG, "place list null");
            resultListener.onResult(13, null, null);
            return;
        }
        DraleRiaLog.info(TAG, "show places");
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            TaskExecutor.getInstance().getMainHandler().post(() -> showPlacesOnPhone(placesList));
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> showPlacesOnCar(placesList));
        }
        String speakText = SessionManager.getInstance().getSpeakText();
        if (!TextUtils.isEmpty(speakText)) {
            Bundle bundle = new Bundle();
            bundle.putString("responseText", speakText);
            resultListener.onResult(0, bundle, null);
        }
    }

    /**
     * Runs on the main thread; the places are set before the list is shown, and the chip list is
     * refreshed afterwards.
     */
    private static void showPlacesOnCar(List<NavigationFindResultPayload> placesList) {
        NavInformationList.getInstance().setPlaces(placesList);
        NavInformationList.getInstance().showNavInformationLists();
        FloatWindowManager.getInstance().refreshChipList();
    }

    private static void showPlacesOnPhone(List<NavigationFindResultPayload> placesList) {
        ExternalFeatureProxy2.getInstance().showMultipleRoundLists(placesList);
    }
}
