/*
 * Turns a recognized voice message into actions. handleVoiceResponse skips messages MelroToManager
 * already reports as handled, then handles error codes by speaking prompts through VoiceTtsManager
 * and moving AssistantManger states. dispatchDirectives then routes each directive by namespace
 * and by name to a dealWith method, which passes it to IntentDispatcher. Music directives use an
 * app name, a package and a media-card URL taken from the same directive list. When no directive
 * counts as handled, a no-handle prompt is spoken instead.
 */
package com.huawei.hicar.carvoice.intent;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.client.SolleDorListener;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.common.CarVoiceCapability;
import com.huawei.hicar.carvoice.common.MediaCardParser;
import com.huawei.hicar.carvoice.constant.VoiceConstant;
import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.hicar.carvoice.ui.floatwindow.FloatWindowManager;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.hicar.common.CollectionUtils;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.PackageUtils;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.externalapps.media.voicesearch.VoiceSearchAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.CardAppManager;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 智能语音响应处理
 */
public class EventParser {
    private static final String TAG = "EventParser ";

    /**
     * Lazily created by the synchronized getInstance; destroy does not clear it, so the same
     * instance is reused afterwards.
     */
    private static EventParser instance;

    /**
     * Starts true so the first continuous-dialog error speaks the no-recognition tip;
     * handleCustomizedError clears it and only resetErrorTip sets it back, so later errors in that
     * mode stay silent until then.
     */
    private boolean errorTipPending = true;

    /**
     * Namespaces that dispatchDirectives sends to dealWithMusic; consulted only after the
     * vehicle-control/settings and navigation namespace checks fail.
     */
    private List<String> supportedNamespaces = new NamespaceList(this, 10);

    /**
     * One object per instance, so registerListener and destroy register and unregister the same
     * listener.
     */
    private SolleDorListener recognizeListener = new EventRecognizeListener(this);

    /**
     * Copy-on-write, so notifyVoiceResult iterates a snapshot and listeners added or removed
     * during a callback don't change the pass in progress.
     */
    private List<VoiceResultListener> resultListeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private and only read in this class, through getLastText.
     */
    String lastText;

    /**
     * Order: MelroTo is marked handled before any branch below, so every outcome, errors
     * included, counts as handled. Listeners get 1 on the error paths and 0 just before dispatch.
     */
    private void handleVoiceResponse(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null) {
            DraleRiaLog.warn(TAG, "dealWithVoiceResponse:voiceResponse null");
            return;
        }
        if (MelroToManager.getInstance().isHandled(true, false)) {
            DraleRiaLog.info(TAG, "dealWithVoiceResponse, is dealed MelroTo");
            return;
        }
        MelroToManager.getInstance().setHandled(true);
        int errorCode = voiceKitMessage.getErrorCode();
        int resultSourceType = voiceKitMessage.getResultSourceType();
        DraleRiaLog.debug(() -> TAG + "dealWithVoiceResponse errorCode " + errorCode + " type:" + resultSourceType);

        // Error handling runs before the directive checks, so a recognized error ends processing
        // here even if directives are present; when it returns false, control continues with
        // errorCode still as received.
        if (handleCustomizedError(errorCode, resultSourceType)) {
            DraleRiaLog.info(TAG, "handle customized error");
            notifyVoiceResult(1);
            return;
        }

        // An empty directive list with errorCode 0 is dropped without notifying or speaking. With
        // a nonzero code, e.g. 11001 that handleCustomizedError passed over because VoiceClient
        // was speaking, listeners get 1 and the fallback text is spoken, then state returns to 0.
        if (voiceKitMessage.getDirectives() == null || voiceKitMessage.getDirectives().size() == 0) {
            if (errorCode != 0) {
                notifyVoiceResult(1);
                DraleRiaLog.warn(TAG, "error: payloads == null or size is 0");
                VoiceTtsManager.getInstance()
                        .speakWithCallback(VoiceConstant.getFallbackText(), () -> AssistantManger.getInstance().setState(0));
            } else {
                DraleRiaLog.info(TAG, "filter invalid response");
            }
            return;
        } else if (voiceKitMessage.getDirectives().size() == 1 && voiceKitMessage.getDirectiveNames()
                .contains(DomainType.DIALOG_FINISHED)) {
            // A lone DialogFinished directive just sets state 0; listeners are not notified on
            // this path.
            DraleRiaLog.info(TAG, "payloads contains DialogFinished and size == 1");
            AssistantManger.getInstance().setState(0);
            return;
        }

        // This check runs before notifyVoiceResult, so a rejected message produces no result
        // callback at all.
        if (handleUnsupportedIntent(voiceKitMessage)) {
            return;
        }

        // The flag is only ever set true in this class, never back to false.
        if (DialingManager.getInstance().isSingleRound(voiceKitMessage)) {
            DialingManager.getInstance().setSingleRound(true);
        }
        // Listeners hear 0 before dispatch, so they get 0 even when dispatchDirectives then finds
        // nothing to handle and speaks the no-handle text.
        notifyVoiceResult(0);
        dispatchDirectives(voiceKitMessage);
    }

    private void dispatchDirectives(VoiceKitMessage voiceKitMessage) {
        // A disallowed intent is treated like an unhandled response: handleNoSession(false) speaks
        // the no-handle prompt.
        if (!DialingManager.getInstance().isIntentAllowed(voiceKitMessage)) {
            DraleRiaLog.warn(TAG, "no allow intent");
            handleNoSession(false);
            return;
        }

        // 交由选择处理器在主线程中处理
        if (DialingManager.getInstance().needSelection(voiceKitMessage)) {
            // Returning right after posting skips the directive loop and handleNoSession for this
            // message.
            HandlerHolder.getInstance().post(() -> SelectionHandler.getInstance().handle(voiceKitMessage));
            return;
        }

        List<HeaderPayload> headerPayloads = voiceKitMessage.getDirectives();
        // Resolved once per message and passed to every music directive; with no appName slot both
        // are empty strings.
        String appName = findAppName(headerPayloads, false);
        String packageName = findPackageName(appName);

        // Must run before the loop: it writes directiveUrl into the NLPRecognizer payload in
        // place, so the handler of that directive receives the URL.
        attachMusicUrl(headerPayloads);

        boolean hasSession = false;
        // Each directive passes a namespace check and then an independent name check; e.g. a
        // Navigation directive named Speak misses dealWithNavigation's switch but still reaches
        // dealWithCommon.
        for (HeaderPayload item : headerPayloads) {
            String nameSpace = item.getHeader().getNamespace();
            String name = item.getHeader().getName();
            if (DomainType.VEHICLE_CONTROL.equals(nameSpace) || DomainType.SETTINGS.equals(
                    nameSpace)) {
                // The handler call sits left of ||, so it always runs; written as hasSession ||
                // dealWith..., it would be skipped once an earlier directive returned true.
                // hasSession ends true if any directive was handled.
                hasSession = dealWithVehicleControl(item) || hasSession;
            } else if (DomainType.NAVIGATION.equals(nameSpace) || DomainType.GEO_INFORMATION.equals(
                    nameSpace) || DomainType.VOICE_MEMO.equals(nameSpace)) {
                hasSession = dealWithNavigation(item) || hasSession;
            } else if (supportedNamespaces.contains(nameSpace)) {
                hasSession = dealWithMusic(item, appName, packageName) || hasSession;
            } else {
                DraleRiaLog.debug(() -> TAG + "nameSpace = " + nameSpace);
            }

            if (DomainType.EXPECT_SPEECH.equals(name) || DomainType.SPEAK.equals(name) || DomainType.APP_JUMP.equals(
                    name) || DomainType.EXEC_NATIVE_SKILL.equals(name)) {
                hasSession = dealWithCommon(item) || hasSession;
            } else if (DomainType.OPEN_APP.equals(name)) {
                hasSession = dealWithOpenApp(item, voiceKitMessage.getContexts()) || hasSession;
            } else {
                DraleRiaLog.debug(() -> TAG + "Name = " + name);
            }
        }
        handleNoSession(hasSession);
    }

    private void attachMusicUrl(List<HeaderPayload> headerPayloads) {
        findMediaCardUrl(headerPayloads)
                .ifPresent(url -> injectDirectiveUrl(url, headerPayloads));
    }

    /**
     * 查询搜歌指令的PackageName
     *
     * @param appName 音乐app Name
     * @return 查询到的指令的PackageName
     */
    private String findPackageName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        List<AppInfo> musicList = new ArrayList<>();
        // Outside PHONE_ALONE mode only the car default app list is searched; in PHONE_ALONE mode
        // the list from PackageUtils is used.
        if (ModeManager.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            musicList.addAll(CarDefaultAppManager.getInstance().getDefaultAppList());
        } else {
            musicList.addAll(PackageUtils.getAppList());
        }
        // Matches the spoken name against getmName exactly and case-sensitively; the first match
        // wins, and no match yields an empty string.
        for (AppInfo musicItem : musicList) {
            if (musicItem != null && appName.equals(musicItem.getmName())) {
                return musicItem.getPackageName();
            }
        }
        return "";
    }

    private void injectDirectiveUrl(String url, List<HeaderPayload> headerPayloads) {
        // Only the first directive with namespace Command and name NLPRecognizer gets the
        // property; its payload JSON is changed in place, so later readers of that HeaderPayload
        // see directiveUrl.
        for (HeaderPayload item : headerPayloads) {
            if (item != null && item.getHeader() != null && DomainType.MUSIC_COMMAND.equals(
                    item.getHeader().getNamespace())
                    && "NLPRecognizer".equals(item.getHeader().getName())) {
                DraleRiaLog.info(TAG, "add music url in nlp");
                item.getPayload().getJsonObject().addProperty("directiveUrl", url);
                break;
            }
        }
    }

    /**
     * 查询指令中的应用名
     *
     * @param headerPayloads 当前响应的指令
     * @param isRentability 是否忽略命名空间的校验
     * @return 当前意图的app名字
     */
    private String findAppName(List<HeaderPayload> headerPayloads, boolean isRentability) {
        // Stops at the first NLPRecognizer directive whose namespace passes, any namespace when
        // isRentability is true. An item whose payload maps to null is skipped, but after a mapped
        // one the loop breaks even without an appName slot.
        for (HeaderPayload item : headerPayloads) {
            String nameSpace = item.getHeader().getNamespace();
            String name = item.getHeader().getName();
            if ((isRentability || DomainType.MUSIC_COMMAND.equals(nameSpace))
                    && "NLPRecognizer".equals(name)) {
                // The payload is serialized with Gson and read back as NlpRecognizePayload to
                // reach its typed slots.
                NlpRecognizePayload payload = GsonUtils.toBean(GsonUtils.toJson(item.getPayload()),
                        NlpRecognizePayload.class);
                if (payload == null) {
                    continue;
                }
                for (SlotsPayload slot : payload.getSlots()) {
                    if (slot != null && "appName".equals(slot.getName())) {
                        // Returns the normalValue of the first value in the first appName slot; a
                        // slot with an empty value list falls through to the next slot.
                        for (SlotsValuePayload value : slot.getValue()) {
                            return value.getNormalValue();
                        }
                    }
                }
                break;
            }
        }
        return "";
    }

    private void notifyVoiceResult(int result) {
        // Callbacks run synchronously on the caller's thread, in the order listeners were added.
        for (VoiceResultListener responseListener : resultListeners) {
            responseListener.onVoiceResultCallback(result);
        }
    }

    private void handleErrorCode(int errorCode) {
        DraleRiaLog.info(TAG, "errorCode=" + errorCode);
        // Reached only for broadcast errors with resultSourceType 1: 10005 speaks the
        // voice_none_net_hint string in state 3 and returns to 0 when speech ends; every other
        // code goes to state 0 at once without speech.
        if (errorCode == 10005) {
            AssistantManger.getInstance().setState(3);
            VoiceTtsManager.getInstance()
                    .speakWithCallback(VoiceStringUtil.getString(R.string.voice_none_net_hint),
                            () -> AssistantManger.getInstance().setState(0));
        } else {
            AssistantManger.getInstance().setState(0);
        }
    }

    private boolean handleCustomizedError(int errorCode, int resultSourceType) {
        // With continuous dialog supported and enabled, any nonzero code is consumed here before
        // the other checks, so in that mode codes such as 1 or 10005 never reach their own
        // prompts.
        if (CarVoiceCapability.isSupportContinuousDialog() && CarVoiceCapability.isContinuousDialogEnabled()
                && errorCode != 0) {
            AssistantManger.getInstance().setState(3);
            // Speaks only while errorTipPending is set. Listening is disabled before speaking, and
            // the TTS callback moves to state 1 rather than 0. Later errors still set state 3 and
            // return true silently.
            if (errorTipPending) {
                errorTipPending = false;
                VoiceClient.getInstance().setListenEnabled(false);
                VoiceTtsManager.getInstance()
                        .speakWithCallback(VoiceStringUtil.getString(R.string.voice_no_recognition_content),
                                () -> AssistantManger.getInstance().setState(1));
            }
            return true;
        }
        // Code 1 speaks a fixed prompt regardless of resultSourceType or whether VoiceClient is
        // speaking.
        if (isDialogError(errorCode)) {
            speakErrorPrompt();
            return true;
        } else if (isBroadcastError(errorCode) && !VoiceClient.getInstance().isSpeaking()) {
            DraleRiaLog.warn(TAG, "error: erroneous broadcast");
            // resultSourceType 1 delegates to handleErrorCode; any other source speaks the text
            // getErrorText gives for that code.
            if (resultSourceType == 1) {
                handleErrorCode(errorCode);
                return true;
            }
            AssistantManger.getInstance().setState(3);
            VoiceTtsManager.getInstance()
                    .speakWithCallback(VoiceConstant.getErrorText(errorCode),
                            () -> AssistantManger.getInstance().setState(0));
            return true;
        }
        return false;
    }

    private void speakErrorPrompt() {
        AssistantManger.getInstance().setState(3);
        VoiceTtsManager.getInstance()
                .speakWithCallback(VoiceConstant.getDataTypeText(3002),
                        () -> AssistantManger.getInstance().setState(0));
    }

    /**
     * 音乐响应
     *
     * @param headerPayload 指令 header
     * @param appName 分发应用名称
     * @param packageName 分发应用包名
     * @return 是否执行成功
     */
    private boolean dealWithMusic(HeaderPayload headerPayload, String appName, String packageName) {
        String name = headerPayload.getHeader().getName();
        DraleRiaLog.debug(() -> TAG + "dealWithMusic-" + name);
        switch (name) {
            // 音乐离线指令处理
            case "Switch":
            case "Resume":
            case "Pause":
            case "Previous":
            case "Next":
            case "SingleLoop":
            case "Normal":
            case "Shuffle":
            case "ListLoop":
            case "Collect":
            case "Discollect":
                // Playback-control names go to IntentDispatcher under Media.Music whatever app was
                // named; only MediaCardData and NLPRecognizer consult the resolved app.
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            case "MediaCardData":
                return dealWithMusicApp(headerPayload, packageName, appName, name);
            case "NLPRecognizer":
                return dealWithNlpRecognizer(headerPayload, packageName, appName, name);
            default:
                return false;
        }
    }

    private boolean dealWithMusicApp(HeaderPayload headerPayload, String packageName, String appName, String name) {
        // With an app name, the built-in music app, matched by package or by the
        // voice_music_app_name string, is dispatched. Any other app returns true without dispatch,
        // so it counts as handled and no fallback is spoken.
        if (!TextUtils.isEmpty(appName)) {
            if (CollectionUtils.getMusicPackageName().equals(packageName)
                    || appName.equals(VoiceStringUtil.getString(R.string.voice_music_app_name))) {
                DraleRiaLog.info(TAG, "specified app is hw-music");
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            }
            DraleRiaLog.info(TAG, "play music with other music");
            return true;
        } else {
            // Without an app name, findMediaApp(1) decides. None found returns true without
            // dispatch. The built-in music package dispatches. Any other app returns false, so
            // this directive does not count as handled.
            Optional<AppInfo> musicAppInfo = VoiceSearchAppManager.getInstance().findMediaApp(1);
            if (!musicAppInfo.isPresent()) {
                DraleRiaLog.warn(TAG, "no music app found");
                return true;
            }
            String musicAppPkg = musicAppInfo.get().getPackageName();
            DraleRiaLog.info(TAG, "play music app is " + musicAppPkg);
            if (CollectionUtils.getMusicPackageName().equals(musicAppPkg)) {
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            }
        }
        return false;
    }

    private boolean dealWithNlpRecognizer(HeaderPayload headerPayload, String packageName, String appName, String name) {
        String intentName = CollectionUtils.getJsonString("intentName",
                headerPayload.getPayload().getJsonObject());
        // Intents outside SUPPORT_INTENTS count as handled without dispatch, which keeps
        // handleNoSession from speaking for them.
        if (!DialingManager.SUPPORT_INTENTS.contains(intentName)) {
            return true;
        }
        // Direct intents are dispatched before any app check.
        if (DialingManager.getInstance()
                .getDirectIntents()
                .contains(intentName)) {
            IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
            return true;
        }

        DraleRiaLog.info(TAG, "appName -" + appName + " packageName is" + packageName);
        // The mirror of dealWithMusicApp: here the built-in music app returns false without
        // dispatch, while any other named app is dispatched.
        if (!TextUtils.isEmpty(appName)) {
            if (VoiceStringUtil.getString(R.string.voice_music_app_name).equals(appName) || CollectionUtils.getMusicPackageName()
                    .equals(packageName)) {
                DraleRiaLog.info(TAG, "use deeplink directly");
            } else {
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            }
        } else {
            // With no app name, dispatch happens when no media app is found or when it is not the
            // built-in package; only the built-in package falls through to false. If that built-in
            // app is found and a MediaCardData directive is also present, that directive
            // dispatches while this one does not.
            Optional<AppInfo> appInfo = VoiceSearchAppManager.getInstance().findMediaApp(1);
            if (!appInfo.isPresent()) {
                DraleRiaLog.info(TAG, "find zero media app");
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            }

            String appPackage = appInfo.get().getPackageName();
            DraleRiaLog.info(TAG, "use music app is " + appPackage);
            if (!CollectionUtils.getMusicPackageName().equals(appPackage)) {
                IntentDispatcher.dispatch(DomainType.MUSIC, name, headerPayload);
                return true;
            }
        }
        return false;
    }

    /**
     * 车控响应
     *
     * @param headerPayload 响应指令
     * @return 是否成功响应
     */
    private boolean dealWithVehicleControl(HeaderPayload headerPayload) {
        DraleRiaLog.info(TAG, "dealWithVehicleControl-" + headerPayload.getHeader().getName());
        String name = headerPayload.getHeader().getName();
        // Settings directives reach this switch too and are dispatched under the VehicleControl
        // domain, since the domain passed is fixed.
        switch (name) {
            case "ACSwitch":
            case "AdjustTemperature":
            case "SetTemperature":
            case "SkyLightSwitch":
            case "WindowSwitch":
            case "Action":
                IntentDispatcher.dispatch(DomainType.VEHICLE_CONTROL, name, headerPayload);
                return true;
            default:
                return false;
        }
    }

    /**
     * 导航响应
     *
     * @param headerPayload 响应指令
     * @return 是否成功响应
     */
    private boolean dealWithNavigation(HeaderPayload headerPayload) {
        DraleRiaLog.info(TAG, "dealWithNavigation-" + headerPayload.getHeader().getName());
        // Called before the name switch, so it runs for every directive in these namespaces,
        // including names that return false.
        FloatWindowManager.getInstance().handleActiveVoiceService(1);
        String name = headerPayload.getHeader().getName();
        switch (name) {
            case "GetPosition":
            case "POISearch":
            case "POISelect":
            case "StartNavigation":
            case "MapZoom":
            case "TrafficStatus":
            case "PreferenceUpdate":
            case "NaviExit":
            case "GoBack":
            case "FullRoute":
            case "WriteValue":
            case "DisplayValueCard":
            case "CheckValue":
            case "DeleteValue":
            case "VolumeMute":
                // GeoInformation and VoiceMemo directives are dispatched under the Navigation
                // domain as well.
                IntentDispatcher.dispatch(DomainType.NAVIGATION, name, headerPayload);
                return true;
            default:
                return false;
        }
    }

    /**
     * 拉起应用响应
     *
     * @param headerPayload 响应指令
     * @param contextList 上下文指令
     * @return 是否执行成功
     */
    private boolean dealWithOpenApp(HeaderPayload headerPayload, List<HeaderPayload> contextList) {
        String name = headerPayload.getHeader().getName();
        DraleRiaLog.info(TAG, "dealWithOpenApp-" + headerPayload.getHeader().getName());
        // Always counts as handled; the message's context directives are passed along with the
        // directive.
        IntentDispatcher.dispatchOpenApp(name, headerPayload, contextList);
        return true;
    }

    /**
     * 公共指令集响应
     *
     * @param headerPayload 指令
     * @return 是否成功
     */
    private boolean dealWithCommon(HeaderPayload headerPayload) {
        String name = headerPayload.getHeader().getName();
        DraleRiaLog.info(TAG, "dealWithCommon-" + name);
        // Repeats the name check made in dispatchDirectives, so calls from there always return
        // true; matching names go out under the Common domain.
        switch (name) {
            case DomainType.EXPECT_SPEECH:
            case DomainType.SPEAK:
            case DomainType.APP_JUMP:
            case DomainType.EXEC_NATIVE_SKILL:
                IntentDispatcher.dispatch(DomainType.COMMON, headerPayload.getHeader().getName(), headerPayload);
                return true;
            default:
                return false;
        }
    }

    /**
     * 处理无会话场景
     *
     * @param hasSession 是否存在指令
     */
    private void handleNoSession(boolean hasSession) {
        // When nothing was handled, speaks the no-handle text in state 3 and returns to 0 after
        // speech; otherwise does nothing.
        if (!hasSession) {
            DraleRiaLog.warn(TAG, "no normal sessions");
            AssistantManger.getInstance().setState(3);
            VoiceTtsManager.getInstance()
                    .speakWithCallback(VoiceConstant.getNoHandleText(),
                            () -> AssistantManger.getInstance().setState(0));
        }
    }

    /**
     * 注册语音响应监听
     */
    public void registerListener() {
        VoiceClient.getInstance().registerRecognizeListener(recognizeListener);
    }


    /**
     * 语音结果响应监听
     */
    public interface VoiceResultListener {
        /**
         * 语音结果回调
         *
         * @param result 成功或失败
         */
        void onVoiceResultCallback(int result);
    }

    /**
     * 添加语音结果监听
     *
     * @param responseListener 需要添加的监听
     */
    public void addResultListener(VoiceResultListener responseListener) {
        // Null is ignored; duplicates are kept, so a listener added twice is called twice per
        // result.
        if (responseListener != null) {
            resultListeners.add(responseListener);
        }
    }

    /**
     * 移除语音结果监听
     *
     * @param responseListener 待移除的监听
     */
    public void removeResultListener(VoiceResultListener responseListener) {
        if (responseListener != null) {
            // Removes only one occurrence of a listener that was added more than once.
            resultListeners.remove(responseListener);
        }
    }

    /**
     * 获取上次执行ASR的Text
     *
     * @return 语音识别Text
     */
    public String getLastText() {
        return lastText;
    }

    /**
     * 注销语音响应监听并重置状态
     */
    public void destroy() {
        VoiceClient.getInstance().unregisterRecognizeListener(recognizeListener);
        // Re-arms the error tip so the next continuous-dialog error speaks it again.
        resetErrorTip();
        DialingManager.release();
    }

    /**
     * 私有构造，单例
     */
    private EventParser() {
    }

    /**
     * 获取单例
     *
     * @return 实例对象
     */
    public static synchronized EventParser getInstance() {
        // synchronized keeps concurrent first calls from creating two instances.
        if (instance == null) {
            instance = new EventParser();
        }
        return instance;
    }

    public void resetErrorTip() {
        // Also called from destroy; the next continuous-dialog error in handleCustomizedError will
        // speak its tip.
        errorTipPending = true;
    }

    /**
     * Domain type
     */
    public @interface DomainType {
        /**
         * 打电话
         */
        String VOICE_CALL = "Communication";
        /**
         * 备忘录
         */
        String VOICE_MEMO = "VoiceMemo";

        /**
         * 通话控制
         */
        String CALL_CONTROL = "CallControl";

        /**
         * The constants play two roles: namespaces compared with getNamespace, e.g. Command,
         * Navigation and Media.AudioVideo, and directive names compared with getName, e.g.
         * DialogFinished, OpenApp and StartRecord.
         */
        String MUSIC_HEADER = "Media.AudioVideo";

        String NAVIGATION_DOMAIN = "PoiSearch";

        String NEWS_HEADER = "Media.News";

        String DIALOG_FINISHED = "DialogFinished";

        String DISPLAY_ASR = "DisplayASR";

        String MUSIC_COMMAND = "Command";

        String MUSIC_VOICE = "Media.Voice";

        String NAVIGATION = "Navigation";

        String GEO_INFORMATION = "GeoInformation";

        String VEHICLE_CONTROL = "VehicleControl";

        String COMMON = "Common";

        /**
         * Domain handed to IntentDispatcher for music directives, unlike MUSIC_COMMAND and
         * MUSIC_HEADER, which are matched against incoming namespaces.
         */
        String MUSIC = "Media.Music";

        String SETTINGS = "Settings";

        String OPEN_APP = "OpenApp";

        /**
         * Its value StartRecord is the directive name compared in dispatchDirectives and
         * dealWithCommon.
         */
        String EXPECT_SPEECH = "StartRecord";

        String SPEAK = "Speak";

        String APP_JUMP = "AppJump";

        String EXEC_NATIVE_SKILL = "ExeNativeSkill";
    }

    private boolean isAmapConflict(VoiceKitMessage voiceKitMessage) {
        // A conflict needs the hard-coded map package to be both available through CardAppManager
        // and in the foreground; if either is missing this returns false.
        if (!CardAppManager.getInstance().isAppAvailable("com.autonavi.minimap")) {
            return false;
        }
        Optional<String> appPackage = HiVoiceEngine.getInstance().getForegroundPackageName();
        if (!appPackage.isPresent() || !appPackage.get()
                .equals("com.autonavi.minimap")) {
            return false;
        }
        // isRentability true reads the appName slot from any NLPRecognizer context regardless of
        // namespace; an empty name or one equal to amap_app_name counts as a conflict.
        String appName = findAppName(voiceKitMessage.getContexts(), true);
        return TextUtils.isEmpty(appName) || appName.equals(VoiceStringUtil.getString(R.string.amap_app_name));
    }

    private boolean handleUnsupportedIntent(VoiceKitMessage voiceKitMessage) {
        // Both the conflict and isIntentForbidden must hold. The spoken text fills the fallback
        // format with the amap_app_name string using Locale.ROOT, in state 3, and returns to 0
        // after speech.
        if (isAmapConflict(voiceKitMessage) && DialingManager.getInstance().isIntentForbidden(voiceKitMessage)) {
            DraleRiaLog.warn(TAG, "no allow intent");
            String fallbackTextFormat = VoiceStringUtil.getStringFromArray(R.array.voice_fallback_text);
            String appName = VoiceStringUtil.getString(R.string.amap_app_name);
            String fallbackText = String.format(Locale.ROOT, fallbackTextFormat, appName);
            AssistantManger.getInstance().setState(3);
            VoiceTtsManager.getInstance()
                    .speakWithCallback(fallbackText, () -> AssistantManger.getInstance().setState(0));
            return true;
        }
        return false;
    }

    private boolean isBroadcastError(int errorCode) {
        // Six codes; 10005 also gets its own prompt in handleErrorCode.
        return errorCode == 10005 || errorCode == 10006 || errorCode == 11001 || errorCode == 11015
                || errorCode == 11007 || errorCode == 11008;
    }

    private boolean isDialogError(int errorCode) {
        return errorCode == 1;
    }

    /**
     * 查询媒体卡片链接
     *
     * @param headerPayloads 指令列表
     * @return 媒体卡片链接
     */
    private Optional<String> findMediaCardUrl(List<HeaderPayload> headerPayloads) {
        for (HeaderPayload item : headerPayloads) {
            // Only the first MediaCardData directive in the Media.AudioVideo namespace is parsed,
            // and its result is returned even when empty, so later card directives are not tried.
            // The URL is injected into the Command/NLPRecognizer directive, not back into the
            // card.
            if (item != null && item.getHeader() != null && "MediaCardData".equals(
                    item.getHeader().getName()) && DomainType.MUSIC_HEADER.equals(item.getHeader().getNamespace())) {
                return MediaCardParser.parseDirectiveUrl(GsonUtils.toJson(item.getPayload()));
            }
        }
        return Optional.empty();
    }
}
