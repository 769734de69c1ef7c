/*
 * Answers named requests from a voice or device-AI layer by reading or changing head-unit state
 * through the ExternalFeatureProxy singleton. Every public handler carries an annotation that
 * names it and returns a RequestResult with a numeric code and an optional JSONObject. Values are
 * returned under the key "resultType", and any JSONException is turned into code 2 with null data.
 * Handlers that take parameters first check that "param1" to "param3" are present and are Java
 * Strings. The private helpers build the volume command bytes, the app-label lists, the
 * music-player choice and the saved-address lookup.
 */
package com.huawei.draleria.deviceai;

import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.deviceai.annotation.IDraleriaInfoProvider;
import com.huawei.draleria.deviceai.bean.AppLabel;
import com.huawei.draleria.pluginsdk.RequestResult;

import app.exception.CarChannelNotFoundException;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class DraleriaInfoProvider {
    /**
     * Monitor for getInstance; every read and the lazy creation of sEngine happen while holding
     * it.
     */
    private static final Object LOCK_INSTANCE = new Object();
    private static final String TAG = "OnDeviceAi_DraleriaInfoProvider ";

    /**
     * The one shared provider instance, created on the first getInstance call and never replaced.
     * The class has no instance fields, so all its state lives behind ExternalFeatureProxy.
     */
    private static volatile DraleriaInfoProvider sEngine;

    /**
     * 获取HicarInfoProvider实例
     *
     * @return DraleriaInfoProvider
     */
    public static DraleriaInfoProvider getInstance() {
        // The whole check-and-create runs inside the lock, so concurrent first calls cannot build
        // two instances. The cost is that every call synchronizes, even after creation.
        synchronized (LOCK_INSTANCE) {
            if (sEngine == null) {
                sEngine = new DraleriaInfoProvider();
            }
            return sEngine;
        }
    }

    /**
     * 获取当前音量
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "currentVolume")
    public RequestResult getCurrentVolume() {
        // The current, maximum and minimum volume handlers differ only in the key passed to
        // getVolume, which does the lookup, parsing and wrapping.
        return getVolume("currentVolume");
    }

    /**
     * 获取最大音量
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "maxVolume")
    public RequestResult getMaxVolume() {
        return getVolume("maxVolume");
    }

    /**
     * 获取最小音量
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "minVolume")
    public RequestResult getMinVolume() {
        return getVolume("minVolume");
    }

    /**
     * 关闭应用列表窗口
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "appListWindowManagerClose")
    public RequestResult appListWindowManagerClose() {
        // 关闭应用列表窗口
        ExternalFeatureProxy.getInstance().closeAppListWindow();
        // Nothing returned by the proxy call is read, so this handler and the other plain
        // delegating handlers below always return code 0 with no data.
        return new RequestResult(0, null);
    }

    /**
     * 获取默认音乐播放器
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "assignMusicPlayer")
    public RequestResult assignMusicPlayer() {
        // The chosen package name is returned as text. String.valueOf turns a null name into the
        // four-character string "null" rather than failing.
        String globalPlayerName = getMusicPlayerPackageName();
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", String.valueOf(globalPlayerName));
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "assignMusicPlayer json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 删除地址信息
     *
     * @param params 参数
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "deleteSaveAddress")
    public RequestResult deleteSaveAddress(JSONObject params) {
        try {
            // A missing "param1", a non-String value or a null params object is rejected with code
            // 2 before the proxy is called. A JSON null is stored as JSONObject.NULL, which is not
            // a String, so it is rejected as well.
            if (params == null || !isValidStringValue(params, "param1")) {
                DraleRiaLog.error(TAG, "deleteSaveAddress parameter error");
                return new RequestResult(2, null);
            }
            // The cast cannot fail here because isValidStringValue has already confirmed that the
            // value is a String.
            String placeType = (String) params.get("param1");
            boolean isDeleteSuccess = ExternalFeatureProxy.getInstance()
                    .deleteSaveAddress(placeType);
            JSONObject resultObject = new JSONObject();
            // The boolean from the proxy is returned as a JSON boolean, not as text. Code 0 means
            // only that the request was handled; the delete result itself is in resultType.
            resultObject.put("resultType", isDeleteSuccess);
            DraleRiaLog.info(TAG,
                    "deleteSaveAddress placeType:" + placeType + ", isDeleteSuccess:"
                            + isDeleteSuccess);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "deleteSaveAddress: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 使用端侧方式获取地址
     *
     * @param params 车上地址类型
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "queryProfileAddress")
    public RequestResult queryProfileAddress(JSONObject params) {
        try {
            // Uses the same validation as deleteSaveAddress: "param1" must be a present String.
            if (params == null || !isValidStringValue(params, "param1")) {
                DraleRiaLog.error(TAG, "queryProfileAddress parametererror");
                return new RequestResult(2, null);
            }
            String placeType = (String) params.get("param1");
            // queryPlaceName returns "" for unsupported types and for types with nothing saved, so
            // the caller gets code 0 with an empty string in both cases.
            String address = queryPlaceName(placeType);
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", address);
            DraleRiaLog.info(TAG, "queryProfileAddress placeType:" + placeType);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "queryProfileAddress: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 删除地图导航AppCard
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "removeNavigationRemoteCards")
    public RequestResult removeNavigationRemoteCards() {
        // 删除地图导航AppCard
        ExternalFeatureProxy.getInstance().removeNavigationRemoteCards();
        return new RequestResult(0, null);
    }

    /**
     * 设置车端音量
     *
     * @param params 车端控制音量指令
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "sendCommandToCar")
    public RequestResult sendCommandToCar(JSONObject params) {
        try {
            // All three parameters must be Strings. "param1" is the event name, "param2" the
            // requested volume as text and "param3" the prefix for the spoken reply.
            if (params == null || !isValidStringValue(params, "param1")
                    || !isValidStringValue(params, "param2")
                    || !isValidStringValue(params, "param3")) {
                DraleRiaLog.error(TAG, "sendCommandToCar parameter error");
                return new RequestResult(2, null);
            }

            // The volume arrives as text, for example "12.7". getCommands later truncates it with
            // an int cast, so the car is asked for 12.
            double volume = CommonWrapperUtil.parseDoubleSafe((String) params.get("param2"));

            Object ttsContentObject = params.get("param3");
            String ttsContent = ttsContentObject instanceof String ? (String) ttsContentObject : "";

            getCommands(volume);
            String finalTtsContent = ttsContent;
            // The callback runs when the car answers the volume command, and it speaks the new
            // level. It captures finalTtsContent, so the reply text is fixed at the time the
            // request is made.
            VoiceControlCallback voiceControlCallback = new VoiceControlCallback() {
                @Override
                public void onVolumeResponse(JSONObject response) {
                    String volumeString = getVolumeStatusFromResponse(response);
                    double currentVolume = CommonWrapperUtil.parseDoubleSafe(volumeString);
                    // The reported volume is truncated to an int and appended to the prefix. With
                    // prefix "Volume " and a parsed response value of 8.0, the spoken text is
                    // "Volume 8".
                    String ttsText = finalTtsContent + (int) currentVolume;
                    DeviceAiEngine.getInstance().textToSpeak(ttsText, null);
                }
            };

            String eventName = (String) params.get("param1");
            // The command bytes, the event name and the fixed type "Action" go to the proxy
            // together with the callback. This method returns before any reply arrives.
            ExternalFeatureProxy.getInstance().sendCommandToCarOnDevice(
                    getCommands(volume), eventName, "Action", voiceControlCallback);
            return new RequestResult(0, null);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "sendCommandToCar json object exception");
            return new RequestResult(2, null);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "sendCommandToCar car channel not found exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 前往hicar页面/添加卡片
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "showDraleRiaUi")
    public RequestResult showDraleRiaUi() {
        // 前往hicar页面/添加卡片
        ExternalFeatureProxy.getInstance().notifyInDraleRiaUi();
        return new RequestResult(0, null);
    }

    /**
     * 退出第三方应用
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "thirdPartyAppStatusManagerRecoverScreen")
    public RequestResult thirdPartyAppStatusManagerRecoverScreen() {
        // 退出第三方应用
        ExternalFeatureProxy.getInstance().recoverScreen();
        return new RequestResult(0, null);
    }

    /**
     * 刷新dock栏内容
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "thirdPartyAppStatusManagerRefreshDockViewAndTopApp")
    public RequestResult thirdPartyAppStatusManagerRefreshDockViewAndTopApp() {
        // 刷新dock栏内容
        ExternalFeatureProxy.getInstance().refreshDockViewAndTopApp();
        return new RequestResult(0, null);
    }

    /**
     * 语音球更新为空闲状态
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "transferQuamezoToIdle")
    public RequestResult transferToIdle() {
        // 语音球更新为空闲状态
        ExternalFeatureProxy.getInstance().transferToIdle();
        return new RequestResult(0, null);
    }

    /**
     * 语音球更新为聆听状态
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "transferQuamezoToListening")
    public RequestResult transferToListening() {
        // 语音球更新为聆听状态
        ExternalFeatureProxy.getInstance().transferToListening();
        return new RequestResult(0, null);
    }

    /**
     * 语音球更新为思考状态
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "transferQuamezoToThinking")
    public RequestResult transferToThinking() {
        // 语音球更新为思考状态
        ExternalFeatureProxy.getInstance().transferToThinking();
        return new RequestResult(0, null);
    }

    /**
     * 语音球更新为tts状态
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "transferQuamezoToTts")
    public RequestResult transferToTts() {
        // 语音球更新为tts状态
        ExternalFeatureProxy.getInstance().transferToTts();
        return new RequestResult(0, null);
    }

    /**
     * 将param1对应的值更新为param2
     *
     * @param params 需要更新的键：param1，值：param2
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "writeValue")
    public RequestResult writeValue(JSONObject params) {
        try {
            if (params == null || !isValidStringValue(params, "param1")
                    || !isValidStringValue(params, "param2")) {
                DraleRiaLog.error(TAG, "writeValue parameter error");
                return new RequestResult(2, null);
            }
            // The instanceof checks repeat the validation done above; both values are always
            // Strings at this point.
            String placeType = "";
            if (params.get("param1") instanceof String) {
                placeType = (String) params.get("param1");
            }
            String value = params.get("param2") instanceof String ? (String) params.get(
                    "param2") : "";
            // The key and value are passed to the proxy unchanged. The handler returns an empty
            // JSONObject, not null, and writes no "resultType".
            ExternalFeatureProxy.getInstance().writeValue(placeType, value);
            JSONObject resultObject = new JSONObject();
            DraleRiaLog.info(TAG, "writeValue placeType:" + placeType);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "writeValue: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取dock栏尺寸
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getDockSize")
    public RequestResult getDockSize() {
        try {
            // 获取dock栏尺寸
            int resultValue = ExternalFeatureProxy.getInstance().getDockSize();
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", resultValue);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getDockSize: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取当前导航应用的包名
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getCurrentNavPkgName")
    public RequestResult getCurrentNavPkgName() {
        try {
            // 获取当前导航应用的包名
            String resultValue = ExternalFeatureProxy.getInstance().getCurrentNavPkgName();
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", resultValue);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getCurrentNavPkgName: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取当前dock栏状态值
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getCurrentDockValue")
    public RequestResult getCurrentDockValue() {
        // The dock state integer is read outside the try block because only the JSON put can throw
        // JSONException.
        int dockState = ExternalFeatureProxy.getInstance().getCurrentDockStateValue();
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", dockState);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getCurrentDockValue: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取mediaTitle
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getMediaTitle")
    public RequestResult getMediaTitle() {
        // When there is no default music controller, or it has no metadata, the handler returns
        // code 0 with null data instead of an error code.
        Optional<MediaControllerEx> medioControllerExOptional =
                ExternalFeatureProxy.getInstance().getDefaultMusicController();
        if (!medioControllerExOptional.isPresent()) {
            return new RequestResult(0, null);
        }

        MediaMetadata metadata =
                medioControllerExOptional.get().getMediaController().getMetadata();
        if (metadata == null) {
            return new RequestResult(0, null);
        }
        MediaDescription description = metadata.getDescription();
        try {
            JSONObject resultObject = new JSONObject();
            // The title is returned under resultType. A null title becomes the text "null".
            resultObject.put("resultType", String.valueOf(description.getTitle()));
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getMediaTitle: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取当前audio的播放状态
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getPlayState")
    public RequestResult getPlayState() {
        Optional<BaseAppInfo> optionalBaseAppInfo =
                ExternalFeatureProxy.getInstance().getMediaAppInfoByType(1);
        // Defaults to 0 when no media app of type 1 exists, so callers get 0 rather than a missing
        // value.
        int playState = 0;
        if (optionalBaseAppInfo.isPresent()) {
            playState = ExternalFeatureProxy.getInstance()
                    .getPlayStateData(optionalBaseAppInfo.get().getPackageName());
        }
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", playState);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getPlayState: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取车机是否在HiCar桌面
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "isHomeCardPage")
    public RequestResult isHomeCardPage() {
        // HiCar卡片
        boolean isHomePage =
                (ExternalFeatureProxy.getInstance().getCurrentDockStateValue()
                        == DockState.CAR_HOME.getDockStateValue())
                        && (ExternalFeatureProxy.getInstance().getCurrentViewPageNum() == 0);
        // isHomePage needs both conditions: the dock state must equal the CAR_HOME value and the
        // current view page must be 0. If either fails, false is returned.
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", isHomePage);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "isHomeCardPage: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取当前音频卡片是否显示
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "isMediaCardShow")
    public RequestResult isMediaCardShow() {
        // The media card counts as shown when the proxy returns any non-null object for the
        // ongoing-media card type.
        boolean isMediaCardShow =
                ExternalFeatureProxy.getInstance()
                        .getSpecificShowDrasaFen(CardTypeEnum.CARD_TYPE_ONGOING_MEDIA) != null;
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", isMediaCardShow);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "isMediaCardShow: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取当前自己MeeTime平台的CommunicationId
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getPrilaViaOwnCommunicationId")
    public RequestResult getPrilaViaOwnCommunicationId() {
        try {
            // The proxy's identifier string is stored as is, so a null identifier leaves the
            // "resultType" key absent from the result.
            String ownCommunicationId = ExternalFeatureProxy.getInstance().getOwnCommunicationId();
            JSONObject resultObject = new JSONObject();
            resultObject.put("resultType", ownCommunicationId);
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getPrilaViaOwnCommunicationId: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * 获取所有应用标签信息
     *
     * @return RequestResult
     */
    @IDraleriaInfoProvider(name = "getDraleriaAllAppLabel")
    public RequestResult getDraleriaAllAppLabel() {
        // Collects the package names that mark labels as default. There are at most two: the
        // default map app and the type-1 media app.
        List<String> packageNameList = new ArrayList<>();

        // The map app is added only when its package name is non-empty, which keeps an empty name
        // from matching apps with blank packages.
        Optional<BaseAppInfo> defaultMapKeyOptional =
                ExternalFeatureProxy.getInstance().getDefaultCarMapAppInfo();
        if (defaultMapKeyOptional.isPresent()
                && !TextUtils.isEmpty(defaultMapKeyOptional.get().getPackageName())) {
            packageNameList.add(defaultMapKeyOptional.get().getPackageName());
        }
        // The media app's package is added without an emptiness check, unlike the map app above.
        Optional<BaseAppInfo> defaultAudioKeyOptional =
                ExternalFeatureProxy.getInstance().getMediaAppInfoByType(1);
        if (defaultAudioKeyOptional.isPresent()) {
            packageNameList.add(defaultAudioKeyOptional.get().getPackageName());
        }

        List<AppLabel> resultList;
        // In PHONE_ALONE mode, labels come from the phone's media and map apps; in any other mode,
        // they come from the full app list.
        if (ExternalFeatureProxy.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            resultList = getPhoneAllAppLabel(packageNameList);
        } else {
            resultList = getCarAllAppLabel(packageNameList);
        }
        DraleRiaLog.info(TAG, "getDraleriaAllAppLabel appLabel size:" + resultList.size());
        try {
            JSONObject resultObject = new JSONObject();
            // The label list is serialized by Gson into one JSON string, so resultType holds text
            // that the caller must parse again.
            resultObject.put("resultType", GsonUtils.toJson(resultList));
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getDraleriaAllAppLabel: json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * A null response yields "". A response without "currentVolume" also yields "", because
     * optString returns an empty default.
     */
    private String getVolumeStatusFromResponse(JSONObject response) {
        return response == null ? "" : response.optString("currentVolume");
    }

    /**
     * Builds {"VehicleControl":{"volume":{"intent":"setvolume","volume":"<n>"}}} as UTF-8 bytes.
     * For example, a volume of 30.9 becomes "volume":"30".
     */
    private byte[] getCommands(double volume) throws JSONException {
        JSONObject sendMsgObject = new JSONObject();
        JSONObject amountObject = new JSONObject();
        amountObject.put("intent", "setvolume");
        // The volume is truncated to an int and sent as a string, not as a JSON number.
        amountObject.put("volume", String.valueOf((int) volume));
        JSONObject contentObject = new JSONObject();
        sendMsgObject.put("volume", amountObject);
        contentObject.put("VehicleControl", sendMsgObject);
        return contentObject.toString().getBytes(Charset.forName("UTF-8"));
    }

    private List<AppLabel> getCarAllAppLabel(List<String> defaultKeyList) {
        // Apps that are null or have a null name are dropped, and the remaining ones keep the
        // proxy's order.
        return ExternalFeatureProxy.getInstance().getAllAppList()
                .stream()
                .filter(appInfo -> appInfo != null && appInfo.getAppName() != null)
                .map(appInfo -> {
                    AppLabel appLabel = fillAppLabel(appInfo, defaultKeyList);
                    // On the car path, the running flag comes from whether the proxy reports the
                    // app's package as shown.
                    appLabel.setRunning(ExternalFeatureProxy.getInstance()
                            .isDrasaFenShow(appInfo.getPackageName()));
                    return appLabel;
                })
                .collect(Collectors.toList());
    }

    /**
     * Builds one label from an app's package, name, type, version and launch class. It also
     * applies the music-name substitution and the default flag shared by both list paths.
     */
    private AppLabel fillAppLabel(BaseAppInfo appInfo, List<String> defaultKeyList) {
        String name = "";
        // The class name falls back to "" when the app has no ComponentName.
        if (appInfo.getComponentName() != null) {
            name = appInfo.getComponentName().getClassName();
        }
        AppLabel appLabel =
                new AppLabel(appInfo.getPackageName(), appInfo.getAppName(), appInfo.getType(),
                        appInfo.getVersionName(), name);
        // An app whose name equals the localized music string has its name replaced by the
        // hw_music string. Other names are kept.
        if (TextUtils.equals(appInfo.getAppName(), VoiceStringUtil.getString(R.string.music))) {
            appLabel.setName(VoiceStringUtil.getString(R.string.hw_music));
        }
        // The default flag is true when the package appears in the list built by
        // getDraleriaAllAppLabel.
        appLabel.setDefault(defaultKeyList.contains(appInfo.getPackageName()));
        return appLabel;
    }

    /**
     * The result lists media apps first, then map apps, and map apps are added only when their
     * package appears in the key_navigation_apps resource array.
     */
    private List<AppLabel> getPhoneAllAppLabel(List<String> defaultKeyList) {
        List<AppLabel> appLabelList = new ArrayList<>();
        ExternalFeatureProxy.getInstance().getAllMobileMediaAppInfo()
                .stream()
                .filter(appInfo -> appInfo != null && appInfo.getAppName() != null)
                .forEach(mediaAppInfo -> appLabelList.add(fillAppLabel(mediaAppInfo,
                        defaultKeyList)));

        // Arrays.asList gives a fixed-size list that is only used for contains lookups here.
        List<String> naviAppList =
                Arrays.asList(
                        AppContext.getAppContext().getResources().getStringArray(
                                R.array.key_navigation_apps));
        // Map labels are built inline rather than with fillAppLabel, so they skip the music-name
        // substitution. Unlike the media stream, this stream has no null filter.
        ExternalFeatureProxy.getInstance().getAllMobileMapAppInfo()
                .stream()
                .filter(mobileMapApp -> naviAppList.contains(mobileMapApp.getPackageName()))
                .forEach(mobileMapApp -> {
                    String name = "";
                    if (mobileMapApp.getComponentName() != null) {
                        name = mobileMapApp.getComponentName().getClassName();
                    }
                    AppLabel appLabel =
                            new AppLabel(mobileMapApp.getPackageName(),
                                    mobileMapApp.getAppName(),
                                    mobileMapApp.getType(), mobileMapApp.getVersionName(), name);
                    appLabel.setDefault(defaultKeyList.contains(mobileMapApp.getPackageName()));
                    // Map apps on the phone path are always marked running, without asking the
                    // proxy.
                    appLabel.setRunning(true);
                    appLabelList.add(appLabel);
                });
        // The list is filled in place by the two forEach calls, and it may be empty when neither
        // source yields an app.
        return appLabelList;
    }

    private RequestResult getVolume(String volumeType) {
        // Stays 0 for any key other than the three known ones, which the default branch leaves
        // untouched.
        double resultValue = 0;
        // 根据音量类型获取对应的音量值
        switch (volumeType) {
            case "currentVolume":
                String currentValue = ExternalFeatureProxy.getInstance()
                        .getFieldValue("currentVolume");
                resultValue = CommonWrapperUtil.parseDoubleSafe(currentValue);
                break;
            case "maxVolume":
                String maxValue = ExternalFeatureProxy.getInstance().getFieldValue(
                        "maxVolume");
                resultValue = CommonWrapperUtil.parseDoubleSafe(maxValue);
                break;
            case "minVolume":
                String minValue = ExternalFeatureProxy.getInstance().getFieldValue(
                        "minVolume");
                resultValue = CommonWrapperUtil.parseDoubleSafe(minValue);
                break;
            // Unknown keys fall through to the wrapping step and return "0.0" with code 0.
            default:
                break;
        }
        try {
            JSONObject resultObject = new JSONObject();
            // The volume is returned as text in double form, so a stored value that parses to 15
            // is returned as "15.0".
            resultObject.put("resultType", String.valueOf(resultValue));
            return new RequestResult(0, resultObject);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "getVolume json object exception");
            return new RequestResult(2, null);
        }
    }

    /**
     * Picks the package name that assignMusicPlayer returns.
     */
    private String getMusicPlayerPackageName() {
        // The proxy's music package is the fallback whenever the type-1 media app is missing or
        // does not qualify.
        String globalPlayerName = ExternalFeatureProxy.getInstance().getHwMusicPkgName();
        Optional<BaseAppInfo> backUpKeyOptional =
                ExternalFeatureProxy.getInstance().getMediaAppInfoByType(1);
        // If there is no media app of type 1, a warning is logged and the fallback name is
        // returned.
        if (!backUpKeyOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "no back up music app");
            return globalPlayerName;
        }

        // 支持语音搜索且不是被排除的播放器时，作为默认音乐播放器
        boolean isSupportVoiceSearch =
                ExternalFeatureProxy.getInstance().isSupportVoiceSearch(
                        backUpKeyOptional.get().getPackageName());
        // The media app replaces the fallback only when it supports voice search and its package
        // is not the one named here. An excluded package keeps the fallback even if it supports
        // voice search.
        if (isSupportVoiceSearch && !TextUtils.equals(backUpKeyOptional.get().getPackageName(),
                "com.ximalaya.ting.android")) {
            DraleRiaLog.info(TAG, "default music player is "
                    + backUpKeyOptional.get().getPackageName());
            globalPlayerName = backUpKeyOptional.get().getPackageName();
        }
        return globalPlayerName;
    }

    /**
     * Looks up a saved address for the requested place type and returns "" when the type is
     * unsupported or nothing is saved.
     */
    private String queryPlaceName(String jsonPlaceType) {
        DraleRiaLog.info(TAG, "query type:" + jsonPlaceType);
        // Only "companyAddress" and "homeAddress" reach the proxy; any other value, including
        // null, returns "" immediately.
        if (!"companyAddress".equals(jsonPlaceType) && !"homeAddress".equals(jsonPlaceType)) {
            return "";
        }
        String address = ExternalFeatureProxy.getInstance().querySaveAddress(jsonPlaceType,
                CommonWrapperUtil.isHiVoiceAvailable());
        // Both null and empty results from the proxy become "", so callers never receive null.
        if (TextUtils.isEmpty(address)) {
            DraleRiaLog.warn(TAG, "query no saved");
            return "";
        }
        return address;
    }

    /**
     * has() is checked first, so the following get() does not throw for a missing key. The value
     * must be a Java String; numbers and booleans fail the check.
     */
    private boolean isValidStringValue(JSONObject params, String key) throws JSONException {
        return params.has(key) && params.get(key) instanceof String;
    }
}
