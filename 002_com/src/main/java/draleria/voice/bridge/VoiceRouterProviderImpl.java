/*
 * Implements IVoiceRouterProvider as a routing service registered by the @Service annotation, and
 * keeps no fields of its own. Almost every method forwards one call to a singleton manager:
 * AssistantManager for assistant state, FloatWindowManager and VoiceMaskManager for the floating
 * window and mask, VoiceTtsManager and VoiceClientProxy for speech, NavigationManager, MemoManager
 * and ProfileAddressUtil for places and addresses, and AudioFocusManager for audio. The logic it
 * adds is gating on call, VoIP or assistant state, and moving mask work onto the main thread
 * through TaskExecutor handlers. Methods that post to a handler return before that work runs.
 */
package draleria.voice.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import com.didi.drouter.annotation.Service;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.listener.ActivityFinishCallback;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.listener.TtsCompleteCallback;
import com.huawei.draleria.base.listener.TtsInitCallback;
import com.huawei.draleria.base.listener.VoiceResultListener;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.draleria.base.listener.voice.AsrTtsCompareListener;
import com.huawei.draleria.base.listener.voice.TextRecognizeCallBack;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.IVoiceRouterProvider;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hicar.voicemodule.client.AecDetectManager;
import com.huawei.hicar.voicemodule.client.AsrTtsDetectManager;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.client.VoiceContactsManager;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.hicar.voicemodule.intent.EventParser;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.hicar.voicemodule.intent.navigation.MapUtil;
import com.huawei.hicar.voicemodule.intent.navigation.MemoManager;
import com.huawei.hicar.voicemodule.intent.navigation.NavigationManager;
import com.huawei.draleria.voicemodule.ui.VoiceActivity;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import voice.tts.VoiceTtsManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.thread.TaskExecutor;
import app.voice.TextRecognizeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import melroto.MelroToControlManager;

import prilavia.PrilaviaServiceManager;

import app.voicelist.FloatWindowManager;
import app.voicelist.NavInformationList;

import app.voice2.DialUtils;
import app.voice2.ProfileAddressUtil;
import app.voice2.VoiceCommonUtil;
import app.voice2.VoiceContextUtil;
import app.voice2.VoiceRemindHelper;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * IVoiceRouterProvider 的Router服务实现类
 *
 */
@Service(function = IVoiceRouterProvider.class)
public class VoiceRouterProviderImpl implements IVoiceRouterProvider, INoProguard {

    /**
     * 提供手机home地址的导航gps信息
     *
     * @return 纬度，经度
     */
    @Override
    public double[] getGpsInfo() {
        // Reads the stored home address as a JSON string; HiVoice availability is passed in the
        // position querySaveAddress calls isIntercept.
        String name = ProfileAddressUtil.getAddressByType("homeAddress",
                CommonWrapperUtil.isHiVoiceAvailable());
        ProfileAddress address = GsonUtils.toBean(name, ProfileAddress.class);
        // An empty array, not null, is returned when no usable home address exists, so callers
        // should check length.
        double[] msg = new double[0];
        // A home address counts only when it has a non-empty name; the result is then two
        // elements, latitude at index 0 and longitude at index 1, each parsed with
        // parseDoubleSafe.
        if (address != null && !TextUtils.isEmpty(address.getName())) {
            msg = new double[] {CommonWrapperUtil.parseDoubleSafe(address.getLatitude()),
                    CommonWrapperUtil.parseDoubleSafe(address.getLongitude())};
        }
        return msg;
    }

    /**
     * 通知全屏的提示
     */
    @Override
    public void notifyFullScreen() {
        // Going full screen interrupts continuous speech only while the voice mask is showing;
        // otherwise this call does nothing.
        if (isMaskShowing()) {
            DraleRiaLog.info("VoiceRouterProviderImpl ", "change to full screen need to idle voice");
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * 发送文本进行处理，正在通话或Voip录音时提示错误
     *
     * @param text          文本
     * @param isVoiceIntent 是否是语音指令
     */
    @Override
    public void sendTextToThinking(String text, boolean isVoiceIntent) {
        // While a call is ringing or in progress, or VoIP recording is on, the text is never sent
        // and the float window is told of a record error instead.
        if (isPhoneRecordingOrRinging() || isRecordingInVoip()) {
            FloatWindowManager.getInstance().onRecordError();
        } else {
            FloatWindowManager.getInstance().sendTextMessage(text, isVoiceIntent);
        }
    }

    /**
     * 设置语音助手状态
     *
     * @param assistantState 语音助手状态
     */
    @Override
    public void setAssistantState(int assistantState) {
        AssistantManager.getInstance().setStateWithoutIntent(assistantState);
    }

    /**
     * 取消静音，可延迟执行
     *
     * @param delay 延迟时间
     */
    @Override
    public void setUnMuteDirectly(long delay) {
        // A positive delay, in milliseconds as Handler.postDelayed expects, posts unmuteAudio to
        // the background handler; zero or a negative value unmutes on the calling thread at once.
        // Both paths end in the same unmuteAfterDisconnection call.
        if (delay > 0L) {
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(VoiceRouterProviderImpl::unmuteAudio, delay);
        } else {
            AudioFocusManager.getInstance().unmuteAfterDisconnection();
        }
    }

    /**
     * 展示语音蒙版
     */
    @Override
    public void showVoiceMask() {
        // The mask is shown directly only on the main thread; from any other thread the same work
        // is posted to the main handler, so it appears after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            VoiceMaskManager.getInstance().showVoiceMask();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(VoiceRouterProviderImpl::showVoiceMaskOnMain);
        }
    }

    /**
     * tts播报
     *
     * @param text 播报文本
     */
    @Override
    public void textToSpeak(String text) {
        VoiceTtsManager.getInstance().speak(text);
    }

    /**
     * 恢复到空闲态
     */
    @Override
    public void transferToIdle() {
        // The four transferTo methods share one guard: the lite animator view changes only when it
        // exists and the assistant is not active, so while the assistant is active they do
        // nothing.
        VoiceAnimatorIdleLiteView liteView = FloatWindowManager.getInstance().getAnimatorView();
        if (liteView != null && !AssistantManager.getInstance().isAssistantActive()) {
            liteView.transferToInitial();
        }
    }

    /**
     * 转到录音状态
     */
    @Override
    public void transferToListening() {
        // Same guard as transferToIdle; only the target animation state differs.
        VoiceAnimatorIdleLiteView liteView = FloatWindowManager.getInstance().getAnimatorView();
        if (liteView != null && !AssistantManager.getInstance().isAssistantActive()) {
            liteView.transferToListening();
        }
    }

    /**
     * 转到识别态
     */
    @Override
    public void transferToThinking() {
        // Same guard as transferToIdle, moving the view to its thinking state.
        VoiceAnimatorIdleLiteView liteView = FloatWindowManager.getInstance().getAnimatorView();
        if (liteView != null && !AssistantManager.getInstance().isAssistantActive()) {
            liteView.transferToThinking();
        }
    }

    /**
     * 转到Tts播报
     */
    @Override
    public void transferToTts() {
        // Same guard as transferToIdle, moving the view to its TTS state.
        VoiceAnimatorIdleLiteView liteView = FloatWindowManager.getInstance().getAnimatorView();
        if (liteView != null && !AssistantManager.getInstance().isAssistantActive()) {
            liteView.transferToTts();
        }
    }

    /**
     * 设置语音助手状态
     *
     * @param state   语音助手state
     * @param text    最近一次asr
     * @param message 指令抽取到的app的intent信息
     */
    @Override
    public void setAssistantState(int state, String text, Intent message) {
        // Unlike setAssistantState(int), which calls setStateWithoutIntent, this overload hands
        // the latest ASR text and the extracted intent to AssistantManager.
        AssistantManager.getInstance().setAssistantState(state, text, message);
    }

    /**
     * tts播报
     *
     * @param text     播报文本
     * @param callback tts播报完成的回调函数
     */
    @Override
    public void textToSpeak(String text, TtsCompleteCallback callback) {
        // The callback is passed straight to VoiceTtsManager; unregisterAllTtsListener later
        // clears that manager's pending callbacks.
        VoiceTtsManager.getInstance().speakWithCallback(text, callback);
    }

    /**
     * tts播报
     *
     * @param text     播报文本
     * @param callback tts播报完成的回调函数
     * @param isAsr    是否为文本输入
     */
    @Override
    public void textToSpeak(String text, TtsCompleteCallback callback, boolean isAsr) {
        // Same as the two-argument overload but lets VoiceTtsManager pick its mode from isAsr.
        VoiceTtsManager.getInstance().speakWithCallbackMode(text, callback, isAsr);
    }

    /**
     * Static so it can be posted as a method reference; removeLoadingView always runs it on the
     * main handler.
     */
    private static void removeLoadingViewOnMain() {
        VoiceMaskManager.getInstance().removeLoadingView();
    }

    /**
     * Delayed path of setUnMuteDirectly; it makes the same call as the immediate path.
     */
    private static void unmuteAudio() {
        AudioFocusManager.getInstance().unmuteAfterDisconnection();
    }

    /**
     * Posted by showStopTextRecognizeAnim: stopping the text-recognize animation is done by
     * marking the mask animation pending.
     */
    private static void setMaskAnimationPending() {
        VoiceMaskManager.getInstance().setAnimationPending();
    }

    /**
     * Posted by showTextRecognizeAnim so the recognize animation starts on the main thread.
     */
    private static void showRecognizeAnimation() {
        VoiceMaskManager.getInstance().showRecognizeAnim();
    }

    /**
     * Posted by showVoiceMask only when that method is called off the main thread.
     */
    private static void showVoiceMaskOnMain() {
        VoiceMaskManager.getInstance().showVoiceMask();
    }

    /**
     * 激活语音服务
     *
     * @param voiceType 语音类型
     */
    @Override
    public void activeVoiceService(int voiceType) {
        // Activating the voice service is handled as a click event of the given voice type.
        VoiceRemindHelper.handleClickEvent(voiceType);
    }

    /**
     * 添加所见即所说忽略的获取可显示元素的第三方应用
     *
     * @param appNameList 应用名字符串列表
     */
    @Override
    public void addKeepMaskWords(ArrayList<String> appNameList) {
        MelroToControlManager.getInstance().addVisibleNames(appNameList);
    }

    /**
     * 取消回声检测
     */
    @Override
    public void cancelAecDetect() {
        AecDetectManager.getInstance().cancelAecDetect();
    }

    /**
     * 取消识别
     */
    @Override
    public void cancelRecognize() {
        VoiceClientProxy.getInstance().cancelRecognize();
    }

    /**
     * 清空Chip数据列表
     */
    @Override
    public void clearCurrentChips() {
        FloatWindowManager.getInstance().clearChipsSafely();
    }

    /**
     * 清除用户数据
     */
    @Override
    public void clearUserData() {
        VoiceClientProxy.getInstance().clearUserData();
    }

    /**
     * 构建语音候选地点
     *
     * @param data 待构建的用户地址数据
     */
    @Override
    public void constructVoiceEvent(List<NavigationFindResultPayload> data) {
        // Updates NavigationManager's voice-context places; saveFindAddress caches places in
        // MemoManager instead.
        NavigationManager.getInstance().updateVoiceContextPlaces(data);
    }

    /**
     * 删除本地存储地址
     *
     * @param key 存储地址的键
     * @return 是否成功
     */
    @Override
    public boolean deleteSaveAddress(String key) {
        return ProfileAddressUtil.deleteAddress(key);
    }

    /**
     * 拨打电话
     *
     * @param context  上下文
     * @param name     拨号目标
     * @param isDriver 标志位
     */
    @Override
    public void dialNumber(Context context, String name, boolean isDriver) {
        // Uses the default dial path; isDriver is passed through unchanged.
        DialUtils.dialNumberDefault(context, name, isDriver);
    }

    /**
     * 禁用语音按钮
     */
    @Override
    public void disableVoice() {
        FloatWindowManager.getInstance().disableVoice();
    }

    /**
     * 调用tts播报文字
     *
     * @param text 文字
     */
    @Override
    public void doTtsText(String text) {
        FloatWindowManager.getInstance().playTtsText(text);
    }

    /**
     * 开启语音按钮
     */
    @Override
    public void enableVoice() {
        FloatWindowManager.getInstance().enableVoice();
    }

    /**
     * 获取异常结束时的提示
     *
     * @return 提示语
     */
    @Override
    public String getAbnormalSessionTips() {
        // The abnormal-session tip is the no-handle tip from VoiceConstant.
        return VoiceConstant.getNoHandleTip();
    }

    /**
     * 获取指定地址
     *
     * @param key 需要查询的地址，如家或办公地址
     * @return 返回查询到的地址信息同时封装成Optional
     */
    @Override
    public Optional<ProfileAddress> getAddressHomeOrCompany(String key) {
        // The key chooses home or company; an empty Optional comes back when NavigationManager
        // finds no such address.
        return NavigationManager.getInstance().parseProfileAddress(key);
    }

    /**
     * 获取语音助手的当前状态
     *
     * @return 语音助手State
     */
    @Override
    public int getAssistantState() {
        return AssistantManager.getInstance().getAssistantState();
    }

    /**
     * 获取默认地图名字
     *
     * @return 默认地图名称
     */
    @Override
    public Optional<String> getDefaultMapName() {
        // The default map name is the engine's current package name, already wrapped in an
        // Optional.
        return VoiceEngine.getInstance().getCurrentPackageName();
    }

    /**
     * 获取已删除的联系人数据信息
     *
     * @return 已删除的联系人数据信息
     */
    @Override
    public List<String> getDeletedContacts() {
        return VoiceContactsManager.getInstance().getContactsList();
    }

    /**
     * 获取语音引擎对象
     *
     * @return 语音引擎的模式切换监听器
     */
    @Override
    public Optional<IModeSwitchListener> getHiVoiceEngineObject() {
        // Optional.of throws on null, so this relies on the engine singleton existing; callers
        // only see its IModeSwitchListener side.
        return Optional.of(VoiceEngine.getInstance());
    }

    /**
     * 获取蒙版是否正在显示
     *
     * @return 蒙版是否正在显示
     */
    @Override
    public boolean getMaskIsShowing() {
        return VoiceMaskManager.getInstance().isShowing();
    }

    /**
     * 获取与应用名匹配的包名
     *
     * @param appName 需要匹配的app名称
     * @return 返回匹配到的包名同时封装为Optional
     */
    @Override
    public Optional<String> getMatchedPackageName(String appName) {
        return VoiceCommonUtil.findPackageByAppName(appName);
    }

    /**
     * 获取自己的通信id
     *
     * @return 通信id
     */
    @Override
    public String getOwnCommunicationId() {
        return PrilaviaServiceManager.getInstance().getCommunicationId();
    }

    /**
     * 获取识别语音上下文
     *
     * @return 识别的语音上下文信息
     */
    @Override
    public Optional<RecognizeContext> getRecognizeVoiceContext() {
        // A fresh client context is built on each call and wrapped with Optional.of, which throws
        // if the build returns null.
        return Optional.of(VoiceContextUtil.buildClientContext());
    }

    /**
     * 获取语音播报的文字
     *
     * @return 语音播报的文字
     */
    @Override
    public String getSpeakText() {
        return SessionManager.getInstance().getSpeakText();
    }

    /**
     * 获取语音播放相关的intent列表
     *
     * @return 支持的语音intent类型
     */
    @Override
    public List<String> getVoicePlayIntents() {
        return VoiceIntentManager.getInstance().getVoiceIntents();
    }

    /**
     * 播报出错的文字
     *
     * @param error 错误信息
     */
    @Override
    public void handleErrorSpeak(String error) {
        // Errors are spoken with the same speak call as textToSpeak(String), with no separate
        // error channel.
        VoiceTtsManager.getInstance().speak(error);
    }

    /**
     * 获取没有公司或家的提示音
     *
     * @param modeName 导航模式
     * @param type     地址类型
     */
    @Override
    public void handleNoMemoAddress(ModeName modeName, String type) {
        // Despite the name, this starts NavigationManager's prompt for a missing home or work
        // address in the given mode.
        NavigationManager.getInstance().startWorkNavigationPrompt(modeName, type);
    }

    /**
     * 根据输入内容直接识别
     *
     * @param text 文本
     */
    @Override
    public void handleTextRecognize(String text) {
        VoiceClientProxy.getInstance().recognizeText(text);
    }

    /**
     * 处理语音识别文本
     *
     * @param intentAsr 识别文本
     * @return 处理结果
     */
    @Override
    public int handleVoiceAsrIntent(String intentAsr) {
        // The float window's ASR handling code is returned unchanged.
        return FloatWindowManager.getInstance().onAsrResult(intentAsr);
    }

    /**
     * 中断连续语音，回空闲态
     */
    @Override
    public void interruptContinueSpeechAndIdle() {
        // Same interrupt call that notifyFullScreen makes, but here without the mask check.
        AssistantManager.getInstance().interruptContinueSpeech();
    }

    /**
     * 查询是否正在进行回声检测
     *
     * @return true 正在进行回声检测
     */
    @Override
    public boolean isDetecting() {
        return AecDetectManager.getInstance().isWaitDetect();
    }

    /**
     * 判断是否联系人相关操作
     *
     * @param data 联系人数据
     * @return 是否查询联系人状态
     */
    @Override
    public boolean isHandleCheckContactIntent(ContactShowResult data) {
        return DialUtils.handleContactIntent(data);
    }

    /**
     * 是否已获取定位权限
     *
     * @return true 表示已经获取定位权限
     */
    @Override
    public boolean isLocationPermitted() {
        return MapUtil.isLocationPermissionGranted();
    }

    /**
     * 是否正在展示语音蒙版
     *
     * @return 是否正在展示语音蒙版
     */
    @Override
    public boolean isMaskShowing() {
        // Reads FloatWindowManager's static mask state, while getMaskIsShowing asks
        // VoiceMaskManager.
        return FloatWindowManager.isMaskShowing();
    }

    /**
     * 麦克风是否可用
     *
     * @return 麦克风是否可用
     */
    @Override
    public boolean isMicAvailable() {
        // The microphone counts as available exactly when AudioFocusManager sees no active voice
        // recording.
        return AudioFocusManager.getInstance().noActiveVoiceRecording();
    }

    /**
     * 查询导航列表是否在显示
     *
     * @return 是否正在显示
     */
    @Override
    public boolean isNavListViewShow() {
        // The nav list counts as shown when NavInformationList reports it is ready.
        return NavInformationList.getInstance().isReady();
    }

    /**
     * 手机是否正在来电或通话中
     *
     * @return 手机是否正在来电或通话中
     */
    @Override
    public boolean isPhoneRecordingOrRinging() {
        // True if audio focus is busy or the phone is ringing; sendTextToThinking combines this
        // with isRecordingInVoip.
        return AudioFocusManager.getInstance().isAudioBusy() || DialUtils.isRinging();
    }

    /**
     * 查询是否正在Voip场景
     *
     * @return 是否是Voip场景
     */
    @Override
    public boolean isRecordingInVoip() {
        return AudioFocusManager.getInstance().isRecordingInVoip();
    }

    /**
     * 指令返回值 是否正常
     *
     * @param resultCode 语音指令返回值
     * @return 是否合理
     */
    @Override
    public boolean isResultCodeLegal(int resultCode) {
        // Validity of a voice command result code is decided by NavigationManager's rules.
        return NavigationManager.getInstance().isResultCodeValid(resultCode);
    }

    /**
     * 获取所见即所说功能是否可用
     *
     * @return true 功能可用
     */
    @Override
    public boolean isMelroToAvailable() {
        return MelroToControlManager.getInstance().isAvailable();
    }

    /**
     * 判断tts引擎是否正在播放
     *
     * @return 是否在播放
     */
    @Override
    public boolean isSpeaking() {
        return VoiceClientProxy.getInstance().isSpeaking();
    }

    /**
     * 查询 是否支持语音搜索
     *
     * @param type 查询类型
     * @return 是否支持语音搜索
     */
    @Override
    public boolean isSupportVoiceSearch(String type) {
        return VoiceEngine.getInstance().isVoiceSearchSupported(type);
    }

    /**
     * tts是否已经初始化
     *
     * @return tts是否初始化
     */
    @Override
    public boolean isTtsInit() {
        return VoiceTtsManager.getInstance().isTtsInitialized();
    }

    /**
     * 标记选中的是否是点击的历史地址
     *
     * @param placeList 候选地址列表
     */
    @Override
    public void markIsLastSelectedAddress(List<NavigationFindResultPayload> placeList) {
        // Marks, within the given candidate list, which place was the last one selected.
        NavigationManager.getInstance().markLastSelected(placeList);
    }

    /**
     * 查询本地存储地址
     *
     * @param key 存储地址的键
     * @param isIntercept 是否拦截处理
     * @return 当前地址
     */
    @Override
    public String querySaveAddress(String key, boolean isIntercept) {
        // isIntercept is passed through; getGpsInfo puts HiVoice availability in this position.
        return ProfileAddressUtil.getAddressByType(key, isIntercept);
    }

    /**
     * 回收导航结果列表布局
     */
    @Override
    public void recycleNavDataList() {
        NavInformationList.getInstance().recycleDataList();
    }

    /**
     * 回收语音蒙版
     */
    @Override
    public void recycleVoiceMask() {
        VoiceMaskManager.getInstance().recycleVoiceMask();
    }

    /**
     * 注册语音和文字一致性比较的listener
     *
     * @param listener 比较的监听器
     */
    @Override
    public void registerAsrTtsCompareListener(AsrTtsCompareListener listener) {
        // Paired with unregisterAsrTtsCompareListener, which clears the listener without taking it
        // as an argument.
        AsrTtsDetectManager.getInstance().setCompareListener(listener);
    }

    /**
     * 添加AssistantManager车机的listener
     *
     * @param listener 语音助手监听状态的监听器
     */
    @Override
    public void registerAssistantManagerListener(AlmeDexStateListener listener) {
        // Paired with unregisterAssistantManagerListener; both work on the AssistantManager
        // singleton.
        AssistantManager.getInstance().addListener(listener);
    }

    /**
     * 添加tts初始化回调函数
     *
     * @param callback tts初始化回调函数
     */
    @Override
    public void registerTtsInitListener(TtsInitCallback callback) {
        // Paired with unregisterTtsInitListener on the same VoiceTtsManager.
        VoiceTtsManager.getInstance().addInitCallback(callback);
    }

    /**
     * 保存语音界面结束的回调
     *
     * @param callback VoiceActivity结束的回调
     */
    @Override
    public void registerVoiceActivityFinishCallback(ActivityFinishCallback callback) {
        // Callbacks are held in VoiceActivity's FinishCallbackRegistry singleton, not on an
        // activity instance.
        VoiceActivity.FinishCallbackRegistry.getInstance().addCallback(callback);
    }

    /**
     * 添加语音指令结果监听器
     *
     * @param listener 指令结果监听器
     */
    @Override
    public void registerVoiceResultListener(VoiceResultListener listener) {
        // Paired with unRegisterVoiceResultListener; both use the EventParser singleton.
        EventParser.getInstance().addVoiceResultListener(listener);
    }

    /**
     * 添加语音按钮状态改变的回调函数
     *
     * @param listener 语音按钮状态改变的回调函数
     */
    @Override
    public void registerVoiceStateListenerCallback(OnVoiceStateListener listener) {
        // Paired with unRegisterVoiceStateListenerCallback on FloatWindowManager.
        FloatWindowManager.getInstance().registerVoiceStateListenerCallback(listener);
    }

    /**
     * 移除所见即所说忽略的获取可显示元素的第三方应用
     *
     * @param appNameList 应用名字符串列表
     */
    @Override
    public void removeKeepMaskWords(ArrayList<String> appNameList) {
        MelroToControlManager.getInstance().removeVisibleNames(appNameList);
    }

    /**
     * 移除语音识别等待动画
     */
    @Override
    public void removeLoadingView() {
        // Always posted to the main handler, even from the main thread, unlike showVoiceMask, so
        // the loading view is removed after this returns.
        TaskExecutor.getInstance().getMainHandler().post(VoiceRouterProviderImpl::removeLoadingViewOnMain);
    }

    /**
     * 保存查询到的地址信息
     *
     * @param placeList 需要保存的地址信息集合
     */
    @Override
    public void saveFindAddress(List<NavigationFindResultPayload> placeList) {
        // Caches the found places in MemoManager, separate from constructVoiceEvent, which updates
        // NavigationManager.
        MemoManager.getInstance().cacheAddresses(placeList);
    }

    /**
     * 设置完成状态
     *
     * @param isFinish 是否完成
     */
    @Override
    public void setIsFinish(boolean isFinish) {
        VoiceClientProxy.getInstance().setFinished(isFinish);
    }

    /**
     * 设置是否需要执行语音指令
     *
     * @param isNeed 是否需要执行语音指令
     */
    @Override
    public void setIsNeedExecVoiceIntent(boolean isNeed) {
        // Whether voice intents need executing is stored as the engine's keep-recognizing flag.
        VoiceEngine.getInstance().setKeepRecognizing(isNeed);
    }

    /**
     * 设置多媒体静音
     */
    @Override
    public void setMuteMedia() {
        // Mutes the music stream; setUnMuteDirectly later undoes audio muting through
        // unmuteAfterDisconnection.
        AudioFocusManager.getInstance().setMusicStreamMute();
    }

    /**
     * 设置点击候选地点后显示的listener
     *
     * @param listener 切换listener
     */
    @Override
    public void setBrameRiaListener(NavigationHoppingListener listener) {
        NavigationManager.getInstance().setBrameRiaListener(listener);
    }

    /**
     * 显示候选地址列表
     *
     * @param placeList 候选地址列表
     */
    @Override
    public void showPlaces(List<NavigationFindResultPayload> placeList) {
        NavigationManager.getInstance().showPlaces(placeList);
    }

    /**
     * 停止文字识别动画
     */
    @Override
    public void showStopTextRecognizeAnim() {
        // Posts setMaskAnimationPending to the main handler rather than stopping the animation
        // directly.
        TaskExecutor.getInstance().getMainHandler().post(VoiceRouterProviderImpl::setMaskAnimationPending);
    }

    /**
     * 展示文字识别动画
     */
    @Override
    public void showTextRecognizeAnim() {
        // Posts showRecognizeAnimation to the main handler; the animation starts after this
        // returns.
        TaskExecutor.getInstance().getMainHandler().post(VoiceRouterProviderImpl::showRecognizeAnimation);
    }

    /**
     * 开始回声检测
     *
     * @param asrText 检测结果回调
     * @param isAsr   检测标志位
     */
    @Override
    public void startAecDetect(AecDetectCallback asrText, boolean isAsr) {
        AecDetectManager.getInstance().startAecDetect(asrText, isAsr);
    }

    /**
     * 开始识别
     *
     * @param asrText 识别参数
     */
    @Override
    public void startRecognize(Intent asrText) {
        VoiceClientProxy.getInstance().startRecognize(asrText);
    }

    /**
     * 启动语音识别
     *
     * @param msg  识别文本
     * @param mode 语音唤醒方式
     */
    @Override
    public void startSolleDor(String msg, BdVoiceConstant$VoiceWakeUpMode mode) {
        // Starts recognition with the given text and wake-up mode; the dock variant below passes
        // only the mode.
        FloatWindowManager.getInstance().startSolleDor(msg, mode);
    }

    /**
     * 在dock栏启动语音识别
     *
     * @param wakeUpMode 语音唤醒方式
     */
    @Override
    public void startSolleDorInDock(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        // Dock start passes no text, only the wake-up mode, to startVoiceWithMode.
        FloatWindowManager.getInstance().startVoiceWithMode(wakeUpMode);
    }

    /**
     * 停止tts播放
     */
    @Override
    public void stopSpeak() {
        VoiceClientProxy.getInstance().stopSpeak();
    }

    /**
     * 停止语音识别
     */
    @Override
    public void stopSolleDor() {
        // Stops recognition through the float window, the counterpart of startSolleDor.
        FloatWindowManager.getInstance().stopSolleDor();
    }

    /**
     * 开始文字识别
     *
     * @param text     文字
     * @param callback 识别结果回调函数
     */
    @Override
    public void textRecognize(String text, TextRecognizeCallBack<String> callback) {
        // Text recognition goes through TextRecognizeManager with its own callback, not through
        // handleTextRecognize's VoiceClientProxy path.
        TextRecognizeManager.getInstance().startRecognize(text, callback);
    }

    /**
     * 删除listener
     *
     * @param listener 指令结果监听器
     */
    @Override
    public void unRegisterVoiceResultListener(VoiceResultListener listener) {
        EventParser.getInstance().removeVoiceResultListener(listener);
    }

    /**
     * 删除监听器
     *
     * @param listener 语音按钮状态改变的回调函数
     */
    @Override
    public void unRegisterVoiceStateListenerCallback(OnVoiceStateListener listener) {
        FloatWindowManager.getInstance().unRegisterVoiceStateListenerCallback(listener);
    }

    /**
     * 删除所有的tts播报监听器
     */
    @Override
    public void unregisterAllTtsListener() {
        // TTS init callbacks are not cleared here; they are removed one by one through
        // unregisterTtsInitListener.
        VoiceTtsManager.getInstance().clearPendingCallbacks();
    }

    /**
     * 反注册语音和文字一致性比较的listener
     */
    @Override
    public void unregisterAsrTtsCompareListener() {
        // Takes no argument, unlike the other unregister methods, and clears the compare listener
        // as a whole.
        AsrTtsDetectManager.getInstance().clearCompareListener();
    }

    /**
     * 移除AssistantManager内部的listener
     *
     * @param listener 语音助手监听状态的监听器
     */
    @Override
    public void unregisterAssistantManagerListener(AlmeDexStateListener listener) {
        AssistantManager.getInstance().removeListener(listener);
    }

    /**
     * 删除tts初始化回调函数
     *
     * @param callback tts初始化回调函数
     */
    @Override
    public void unregisterTtsInitListener(TtsInitCallback callback) {
        VoiceTtsManager.getInstance().unregisterInitCallback(callback);
    }

    /**
     * 更新语音改进计划开关
     *
     * @param isUpdatePlan 是否开启
     */
    @Override
    public void updateVoiceImprovePlan(boolean isUpdatePlan) {
        // The voice improvement plan switch goes to VoiceClientProxy as given.
        VoiceClientProxy.getInstance().updateVoicePlan(isUpdatePlan);
    }

    /**
     * 存储地址
     *
     * @param addressType 转存的地址类型
     * @param address 存储的地址
     */
    @Override
    public void writeValue(String addressType, String address) {
        // Counterpart of querySaveAddress and deleteSaveAddress; all three go through
        // ProfileAddressUtil, keyed by address type.
        ProfileAddressUtil.writeAddress(addressType, address);
    }
}
