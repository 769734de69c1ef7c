/*
 * Classifies a voice recognition response by reading its contexts and directives. The intent and
 * sub-intent come from the first NLPRecognizer context header, dialog flags come from DialogStatus
 * and DialogFinished headers, and navigation details come from Navigation directives or from a
 * recognize-context JSON string. initAllowIntents must run on the singleton to fill the allow,
 * ordered, reject, navigation-state, renew-session and navigation-operation sets from app
 * resources; until then membership in those sets is false and isNotInNavigateTips answers true.
 * Each set-based check also caches the intent it read in mIntentName, which getIntentName()
 * returns.
 */
package com.huawei.deviceai.nlu.intent;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.deviceai.R;
import com.huawei.deviceai.message.navigate.NavigationAppInfoPayload;
import com.huawei.deviceai.message.navigate.NavigationToPayload;
import com.huawei.deviceai.util.CommonWrapperUtil;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 语音意图管理类，过滤不相关的语音，比如音乐，打电话+杀掉应用，调音量+打开应用等
 */
public class VoiceIntentManager {
    /**
     * Initial capacity for the intent sets only; they grow past it as resources add entries.
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String TAG = "VoiceIntentManager ";

    private static final String NLP_HEADER_NAME = "NLPRecognizer";

    private static final String DIALOG_HEADER_NAME = "DialogStatus";

    private static final String DIALOG_FINISH_HEADER_NAME = "DialogFinished";

    private static final String EXPECT_SPEECH = "StartRecord";

    // DialogStatus header's field name
    static final String IS_LAST_TURN = "isLastTurn";

    // DialogStatus header's field name
    static final String IS_CHANGE_DOMAIN = "isChangeDomain";

    static final String IS_DEST_SEARCH = "naviDestSearch";

    // NLPRecognizer header field name
    static final String TYPE_INTENT_NAME = "intentName";

    // NLPRecognizer header field name
    static final String TYPE_SUB_INTENT_NAME = "subIntentName";

    /**
     * Checked by isMusicPlayIntent; holds every entry of VOICE_PLAY_INTENTS plus SEARCH_MUSIC and
     * PLAY_MUSIC.
     */
    private static final Set<String> MEDIA_PLAY_INTENTS = Stream.of(
        "SEARCH_MUSIC", "PLAY_MUSIC", "LISTEN_VOICE", "SEARCH_VOICE", "UPDATE_VOICE_PARAM", "PLAY_HISTORY_VOICE")
        .collect(Collectors.toCollection(HashSet::new));

    private final static Set<String> VOICE_PLAY_INTENTS = Stream.of(
        "LISTEN_VOICE","SEARCH_VOICE", "PLAY_HISTORY_VOICE", "UPDATE_VOICE_PARAM")
        .collect(Collectors.toCollection(HashSet::new));

    /**
     * Written by setDeleteIntent and read by isDeleteIntent; volatile so a write on one thread is
     * visible to reads on another.
     */
    private volatile boolean mIsDeleteIntent = false;

    /**
     * Priority interaction intents, loaded from the call, close-app, car volume, in-app play,
     * video and new car control arrays; the car volume array feeds only this set, not the allow
     * set.
     */
    private Set<String> mOrderedIntents = new HashSet<>(DEFAULT_LIST_SIZE);

    private Set<String> mAllowIntents = new HashSet<>(DEFAULT_LIST_SIZE);

    private Set<String> mRejectIntents = new HashSet<>(DEFAULT_LIST_SIZE);

    private Set<String> mNeedInNavigateStateIntents = new HashSet<>();

    private Set<String> mNeedRenewSessionIntent = new HashSet<>();

    /**
     * Intent read by the most recent isSpecificIntent call; null until the first one, "" after
     * resetIntent.
     */
    private String mIntentName;

    private static VoiceIntentManager sInstance;

    private static final String NAV_APPLICATION = "Navigation";

    private static final String APPLICATION = "Application";

    private static final String ITEMS = "items";

    private static final String EXPECT_NAMESPACE = "Navigation";

    /**
     * Directive names that isNotInNavigateTips treats as navigation operations; filled only by
     * initNavigateOperationSet.
     */
    private Set<String> mNavigateOperationSet = new HashSet<>();

    private VoiceIntentManager() {
    }

    public static synchronized VoiceIntentManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceIntentManager();
        }
        return sInstance;
    }

    /**
     * Called from initAllowIntents; repeated calls add nothing because the set ignores duplicates.
     */
    private void initNavigateOperationSet() {
        mNavigateOperationSet.add("GetPosition");
        mNavigateOperationSet.add("POISearch");
        mNavigateOperationSet.add("POISelect");
        mNavigateOperationSet.add("StartNavigation");
        mNavigateOperationSet.add("MapZoom");
        mNavigateOperationSet.add("TrafficStatus");
        mNavigateOperationSet.add("PreferenceUpdate");
        mNavigateOperationSet.add("NaviExit");
        mNavigateOperationSet.add("GoBack");
        mNavigateOperationSet.add("FullRoute");
        mNavigateOperationSet.add("WriteValue");
        mNavigateOperationSet.add("DisplayValueCard");
        mNavigateOperationSet.add("CheckValue");
        mNavigateOperationSet.add("DeleteValue");
        mNavigateOperationSet.add("VolumeMute");
        mNavigateOperationSet.add("RouteQuery");
    }

    /**
     * Backs every set-based intent check: reads the intent from the contexts, caches it in
     * mIntentName and tests membership. A null message or null contexts returns false and leaves
     * the cache untouched. E.g. an NLPRecognizer context with {"intentName":"PLAY_MUSIC"} makes
     * isMusicPlayIntent true and sets mIntentName to PLAY_MUSIC.
     */
    private boolean isSpecificIntent(Set<String> intentSet, VoiceKitMessage voiceResponse) {
        if (voiceResponse != null && voiceResponse.getContexts() != null) {
            List<HeaderPayload> headerPayloads = voiceResponse.getContexts();
            mIntentName = getIntentName(headerPayloads);
            LogUtils.i(TAG, "intentName-" + mIntentName);
            return intentSet.contains(mIntentName);
        } else {
            LogUtils.w(TAG, "voiceResponse is invalid");
            return false;
        }
    }

    /**
     * Only drops the static reference; a caller still holding the old instance keeps using it, and
     * the next getInstance builds one whose sets stay empty until initAllowIntents runs again.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * 获取语音意图
     *
     * @param voiceResponse 语音服务返回的识别结果响应
     * @return intentName
     */
    public String getIntentName(VoiceKitMessage voiceResponse) {
        // Unlike isSpecificIntent, this lookup does not update mIntentName.
        if (voiceResponse != null && voiceResponse.getContexts() != null) {
            List<HeaderPayload> headerPayloads = voiceResponse.getContexts();
            return getIntentName(headerPayloads);
        } else {
            LogUtils.w(TAG, "voiceResponse is invalid");
            return "";
        }
    }

    /**
     * 获取语音当前要启动的导航APP
     * <p>
     * 语音返回的指令如下
     * directives: [
     * {
     * "header": {
     * "namespace": "Navigation",
     * "name": "StartNavigation"
     * },
     * "payload": {
     * "malformed": false,
     * "destName": "方特欢乐世界",
     * "arriveName": "方特欢乐世界",
     * "isFromAssociatedSearch": true,
     * "naviStyle": "0",
     * "isnoNeedReport": false,
     * "goHomePOI": false,
     * "isFromSemantic": false,
     * "searchResultList": [
     * 5,
     * 4,
     * 3
     * ],
     * "naviDestSearch": false,
     * "isGuaranteeReached": false,
     * "isRevisedDest": true,
     * "goToCompanyPOI": false,
     * "isLongDestAddress": false,
     * "naviSearch": false,
     * "isNeedPassCity": false,
     * "isYaw": false,
     * "isnoSelectHistoryDest": false,
     * "selfEndPoint": "方特欢乐世界",
     * "destAlice": "方特欢乐世界",
     * "packageName": "com.baidu.BaiduMap",
     * "startName": "",
     * "isFavorites": true,
     * "appName": "BaiDuMap"
     * }
     * }
     * ...
     * ]
     *
     * @param voiceResponse 语音服务返回的识别结果响应
     * @return APP Name
     */
    public String getNavigateAppName(VoiceKitMessage voiceResponse) {
        LogUtils.i(TAG, "getNavigateAppName");
        List<HeaderPayload> headers = voiceResponse.getDirectives();
        if (headers == null || headers.isEmpty()) {
            LogUtils.w(TAG, "payloads is empty");
            return "";
        }

        // Only the first Navigation directive named StartNavigation or RouteQuery is used; if its
        // payload maps to null the method returns "" instead of trying later directives.
        for (HeaderPayload headerPayload : headers) {
            Header header = headerPayload.getHeader();
            Payload payload = headerPayload.getPayload();
            if (header == null || payload == null) {
                LogUtils.w(TAG, "header or payload is null");
                continue;
            }
            String namespace = header.getNamespace();
            String name = header.getName();
            if (EXPECT_NAMESPACE.equals(namespace)
                && (TextUtils.equals("StartNavigation", name)
                || TextUtils.equals("RouteQuery", name))) {
                NavigationToPayload navigationToPayload = GsonUtils
                    .toBean(payload.getJsonObject(), NavigationToPayload.class);
                if (navigationToPayload == null) {
                    LogUtils.i(TAG, "navigationToPayload is null");
                    return "";
                }
                return navigationToPayload.getAppName();
            }
        }
        return "";
    }

    /**
     * 获取语音当前要启动的导航APP的包名
     * <p>
     * 语音返回的指令格式同 getNavigateAppName
     *
     * @param voiceResponse 语音服务返回的识别结果响应
     * @return APP package name
     */
    public String getNavigatePackageName(VoiceKitMessage voiceResponse) {
        LogUtils.i(TAG, "getNavigatePackageName");
        // Same directive selection as getNavigateAppName, returning the package name field instead
        // of the app name.
        List<HeaderPayload> headers = voiceResponse.getDirectives();
        if (headers == null || headers.isEmpty()) {
            LogUtils.w(TAG, "payloads is empty");
            return "";
        }

        for (HeaderPayload headerPayload : headers) {
            Header header = headerPayload.getHeader();
            Payload payload = headerPayload.getPayload();
            if (header == null || payload == null) {
                LogUtils.w(TAG, "header or payload is null");
                continue;
            }
            String namespace = header.getNamespace();
            String name = header.getName();

            if (EXPECT_NAMESPACE.equals(namespace)
                && (TextUtils.equals("StartNavigation", name)
                || TextUtils.equals("RouteQuery", name))) {
                NavigationToPayload navigationToPayload = GsonUtils
                    .toBean(payload.getJsonObject(), NavigationToPayload.class);
                if (navigationToPayload == null) {
                    LogUtils.i(TAG, "navigationToPayload is null");
                    return "";
                }
                return navigationToPayload.getPackageName();
            }
        }
        return "";
    }

    /**
     * 从context中获取唤醒时地图运行的包名
     *
     * @param context recognize context json string
     * @return map package name
     */
    public String getRunningMapPackageName(String context) {
        if (TextUtils.isEmpty(context)) {
            LogUtils.w(TAG, "error context is empty");
            return "";
        }

        // 根据语音sdk格式转换json字符串为类对象
        RecognizeContext recognizeContext = GsonUtils.toBean(context, RecognizeContext.class);
        if (recognizeContext == null) {
            LogUtils.w(TAG, "error recognizeContext is empty");
            return "";
        }

        List<HeaderPayload> contexts = recognizeContext.getContexts();
        if (contexts == null || contexts.isEmpty()) {
            LogUtils.w(TAG, "error contexts is empty");
            return "";
        }

        // Looks for the context whose header has namespace Navigation and name Application, then
        // reads its items array.
        for (HeaderPayload headerPayload : contexts) {
            Header header = headerPayload.getHeader();
            Payload payload = headerPayload.getPayload();
            if (header == null || payload == null) {
                LogUtils.i(TAG, "header or payload is null");
                continue;
            }

            JsonObject jsonObject = payload.getJsonObject();
            if (jsonObject == null) {
                LogUtils.i(TAG, "jsonObject is null");
                continue;
            }
            String name = header.getName();
            String namespace = header.getNamespace();
            if (TextUtils.equals(name, APPLICATION) && TextUtils.equals(namespace, NAV_APPLICATION)) {
                JsonElement jsonElement = jsonObject.get(ITEMS);
                Type type = new TypeToken<List<NavigationAppInfoPayload>>() {
                }.getType();
                // The TypeToken gives Gson the generic list type; a missing items key yields a
                // null list, and the search moves on to the next context.
                List<NavigationAppInfoPayload> appInfoPayloadList = new Gson().fromJson(jsonElement, type);
                if (appInfoPayloadList == null || appInfoPayloadList.isEmpty()) {
                    LogUtils.w(TAG, "NavigationAppInfoPayload items is empty");
                    continue;
                }

                // The first entry flagged default wins; e.g. items [{packageName A, isDefault
                // false}, {packageName B, isDefault true}] returns B.
                for (NavigationAppInfoPayload appInfoPayload : appInfoPayloadList) {
                    if (appInfoPayload == null) {
                        LogUtils.w(TAG, "appInfoPayload is null");
                        continue;
                    }
                    if (appInfoPayload.getIsDefault()) {
                        String packageName = appInfoPayload.getPackageName();
                        LogUtils.i(TAG, "find default package:" + appInfoPayload.toString());
                        return packageName;
                    }
                }
                // A matching context with entries but no default returns "" at once, without
                // checking later contexts.
                return "";
            }
        }
        return "";
    }

    /**
     * Returns "" when the message or its contexts list is null; otherwise returns the id from the
     * message's session.
     */
    public String getSessionId(VoiceKitMessage voiceResponse) {
        if (voiceResponse == null || voiceResponse.getContexts() == null) {
            LogUtils.w(TAG, "voiceResponse is invalid");
            return "";
        }

        return voiceResponse.getSession().getSessionId();
    }

    /**
     * 获取语音子意图
     *
     * @param voiceResponse 语音服务返回的识别结果响应
     * @return subIntentName
     */
    public String getSubIntentName(VoiceKitMessage voiceResponse) {
        if (voiceResponse != null && voiceResponse.getContexts() != null) {
            List<HeaderPayload> headerPayloads = voiceResponse.getContexts();
            return getSubIntentName(headerPayloads);
        } else {
            LogUtils.w(TAG, "voiceResponse is invalid");
            return "";
        }
    }

    /**
     * Fills every resource-backed set from string arrays in app resources; the back-app entry is
     * one string, not an array. Several arrays, such as the call and close-app intents, feed both
     * the allow set and the ordered set, and because the targets are HashSets a second call adds
     * no duplicates.
     */
    public void initAllowIntents(Context context) {
        Resources resources = context.getResources();
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_music_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_play_app_inner_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_navigation_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_call_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_open_app_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_close_app_intents)));
        mAllowIntents.add(resources.getString(R.string.voice_back_app_intents));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_vehicle_control_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_bot_skill_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_back_home_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_common_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_calendar_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_weather_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_video_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_car_control_old_intents)));
        mAllowIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_car_control_new_intents)));
        // 优先级交互类
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_call_intents)));
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_close_app_intents)));
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_car_volume_intents)));
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_play_app_inner_intents)));
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_video_intents)));
        mOrderedIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_car_control_new_intents)));
        // 拒识
        mRejectIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.reject_intents)));
        // Sets read by isNeedInNavigateIntent and isNeedRenewSession respectively.
        mNeedInNavigateStateIntents.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_need_in_navigate_state_intents)));
        mNeedRenewSessionIntent.addAll(Arrays.asList(resources.
            getStringArray(R.array.voice_need_renew_session_intents)));
        initNavigateOperationSet();
    }

    /**
     * Compares the intent from the first NLPRecognizer context with TRIGGER_BOTSKILL and does not
     * touch the cached intent.
     */
    public boolean isBotIntent(VoiceKitMessage voiceResponse) {
        String intent = getIntentName(voiceResponse);
        return TextUtils.equals(intent, "TRIGGER_BOTSKILL");
    }

    /**
     * Reads isChangeDomain from the first DialogStatus context that has a header and payload;
     * later DialogStatus entries are ignored, and false comes back when there is none. The message
     * and its contexts list must be non-null.
     */
    public boolean isChangeDomain(VoiceKitMessage voiceResponse) {
        List<HeaderPayload> headerPayloads = voiceResponse.getContexts();
        for (HeaderPayload headerPayload : headerPayloads) {
            if (headerPayload == null
                || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }

            if (DIALOG_HEADER_NAME.equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getBooleanPropertyFromJson(IS_CHANGE_DOMAIN,
                    headerPayload.getPayload().getJsonObject());
            }
        }

        return false;
    }

    /**
     * True when any directive is named CheckAppExist; isNeedRenewSession uses this as a second
     * reason to renew.
     */
    public boolean isContainCheckAppExit(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            LogUtils.e(TAG, "error voiceKit message is null");
            return false;
        }

        List<HeaderPayload> decisionList = voiceKitMessage.getDirectives();
        for (HeaderPayload payload : decisionList) {
            String name = payload.getHeader().getName();
            if ("CheckAppExist".equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads isContinuousListening from the first DialogFinished directive, the same flag
     * SessionManager checks; false when no such directive exists.
     */
    public boolean isContinueListening(VoiceKitMessage voiceResponse) {
        if (voiceResponse == null) {
            LogUtils.e(TAG, "error voiceKit message is null");
            return false;
        }

        List<HeaderPayload> headerPayloads = voiceResponse.getDirectives();
        for (HeaderPayload headerPayload : headerPayloads) {
            if (headerPayload == null
                || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }

            if (DIALOG_FINISH_HEADER_NAME.equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getBooleanPropertyFromJson("isContinuousListening",
                    headerPayload.getPayload().getJsonObject());
            }
        }

        return false;
    }

    /**
     * Same lookup on the DialogStatus context as isChangeDomain, reading isLastTurn instead.
     */
    public boolean isLastTurn(VoiceKitMessage voiceResponse) {
        List<HeaderPayload> headerPayloads = voiceResponse.getContexts();
        for (HeaderPayload headerPayload : headerPayloads) {
            if (headerPayload == null
                || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }

            if (DIALOG_HEADER_NAME.equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getBooleanPropertyFromJson(IS_LAST_TURN,
                    headerPayload.getPayload().getJsonObject());
            }
        }

        return false;
    }

    /**
     * True as soon as any directive carries one of the five command names below; the namespace is
     * not checked.
     */
    public boolean isNeedUpdateContext(VoiceKitMessage voiceKitMessage) {
        List<HeaderPayload> decisionList = voiceKitMessage.getDirectives();
        for (HeaderPayload payload : decisionList) {
            String name = payload.getHeader().getName();
            if (TextUtils.equals(name, "POISearch")) {
                LogUtils.i(TAG, "find search poi command");
                return true;
            } else if (TextUtils.equals(name, "GetPosition")) {
                LogUtils.i(TAG, "find get position command");
                return true;
            } else if (TextUtils.equals(name, "GetPrilaViaDevice")) {
                LogUtils.i(TAG, "find get meet time device command");
                return true;
            } else if (TextUtils.equals(name, "CallCapabilityValidation")) {
                LogUtils.i(TAG, "find CALL_CAPABILITY_VALIDATION command");
                return true;
            } else if (TextUtils.equals(name, "CheckVolOverMax")) {
                LogUtils.i(TAG, "find CHECK_VOLUME_OVER command");
                return true;
            }
        }
        return false;
    }

    /**
     * False when any directive name is in mNavigateOperationSet and true otherwise, including for
     * an empty directive list; before initAllowIntents the set is empty, so the result is always
     * true.
     */
    public boolean isNotInNavigateTips(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            LogUtils.e(TAG, "error voiceKit message is null");
            return false;
        }
        List<HeaderPayload> decisionList = voiceKitMessage.getDirectives();
        for (HeaderPayload payload : decisionList) {
            String name = payload.getHeader().getName();
            if (mNavigateOperationSet.contains(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both the Navigation namespace and the StartNavigation name, whereas getNavigateAppName
     * also accepts RouteQuery.
     */
    public boolean isStartNavigate(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            LogUtils.e(TAG, "error voiceKit message is null");
            return false;
        }
        List<HeaderPayload> decisionList = voiceKitMessage.getDirectives();
        for (HeaderPayload payload : decisionList) {
            if (EXPECT_NAMESPACE.equals(payload.getHeader().getNamespace())
                && TextUtils.equals(payload.getHeader().getName(), "StartNavigation")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the StartRecord directive name in any namespace.
     */
    public boolean isStartRecord(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            LogUtils.e(TAG, "error voiceKit message is null");
            return false;
        }
        List<HeaderPayload> decisionList = voiceKitMessage.getDirectives();
        for (HeaderPayload payload : decisionList) {
            if (TextUtils.equals(payload.getHeader().getName(), EXPECT_SPEECH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the intentName field of the first NLPRecognizer entry with a header and payload; ""
     * only when there is no such entry.
     */
    private String getIntentName(List<HeaderPayload> headerPayloads) {
        for (HeaderPayload headerPayload : headerPayloads) {
            if (headerPayload == null
                || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }

            if (NLP_HEADER_NAME.equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getPropertyFromJson(
                    TYPE_INTENT_NAME, headerPayload.getPayload().getJsonObject());
            }
        }

        return "";
    }

    /**
     * Mirrors getIntentName, reading subIntentName from the same NLPRecognizer entry.
     */
    private String getSubIntentName(List<HeaderPayload> headerPayloads) {
        for (HeaderPayload headerPayload : headerPayloads) {
            if (headerPayload == null
                || headerPayload.getHeader() == null || headerPayload.getPayload() == null) {
                continue;
            }

            if (NLP_HEADER_NAME.equals(headerPayload.getHeader().getName())) {
                return CommonWrapperUtil.getPropertyFromJson(
                    TYPE_SUB_INTENT_NAME, headerPayload.getPayload().getJsonObject());
            }
        }

        return "";
    }

    /**
     * Returns the value cached by the last set-based check, not a fresh parse.
     */
    public String getIntentName() {
        return mIntentName;
    }

    /**
     * Returns the shared static set itself.
     */
    public Set<String> getVoicePlayIntents() {
        return VOICE_PLAY_INTENTS;
    }

    public boolean isAllowIntent(VoiceKitMessage voiceKitMessage) {
        return isSpecificIntent(mAllowIntents, voiceKitMessage);
    }

    public boolean isDeleteIntent() {
        return mIsDeleteIntent;
    }

    public boolean isMusicPlayIntent(VoiceKitMessage voiceResponse) {
        return isSpecificIntent(MEDIA_PLAY_INTENTS, voiceResponse);
    }

    public boolean isNeedInNavigateIntent(VoiceKitMessage voiceResponse) {
        return isSpecificIntent(mNeedInNavigateStateIntents, voiceResponse);
    }

    /**
     * The intent check always runs first, so mIntentName is refreshed even when only CheckAppExist
     * makes the result true.
     */
    public boolean isNeedRenewSession(VoiceKitMessage voiceKitMessage) {
        return isSpecificIntent(mNeedRenewSessionIntent, voiceKitMessage) || isContainCheckAppExit(voiceKitMessage);
    }

    /**
     * Package-private, so only classes in this package can ask whether an intent is a priority
     * interaction.
     */
    boolean isOrderedIntent(VoiceKitMessage voiceResponse) {
        return isSpecificIntent(mOrderedIntents, voiceResponse);
    }

    public boolean isRejectIntent(VoiceKitMessage voiceKitMessage) {
        return isSpecificIntent(mRejectIntents, voiceKitMessage);
    }

    /**
     * Sets the cached intent to "" rather than back to its initial null.
     */
    public void resetIntent() {
        mIntentName = "";
    }

    public void setDeleteIntent(boolean isDeleteIntent) {
        mIsDeleteIntent = isDeleteIntent;
    }
}
