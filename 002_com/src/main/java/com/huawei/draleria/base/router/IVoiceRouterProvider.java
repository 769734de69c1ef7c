package com.huawei.draleria.base.router;

import android.content.Context;
import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 语音接口类
 *
 */
public interface IVoiceRouterProvider {
    /**
     * 获取语音助手状态。
     *
     * @return 语音状态
     */
    default int getAssistantState() {
        // Always 0 by default. setAssistantState does nothing by default, so this state never
        // changes without an override.
        return 0;
    }

    /**
     * 激活语音服务。
     *
     * @param voiceWakeUpEntry 唤醒入口
     */
    default void activeVoiceService(int voiceWakeUpEntry) {
    }

    /**
     * 处理语音识别后的Intent逻辑对应的接口。
     *
     * @param voiceIntent 语音Intent
     * @return 执行语音的结果码。
     */
    default int handleVoiceAsrIntent(String voiceIntent) {
        // Returns 0 without acting on the intent. isResultCodeLegal rejects every code by default,
        // including this 0.
        return 0;
    }

    /**
     * 取消识别。
     */
    default void cancelRecognize() {
    }

    /**
     * 开始进入识别状态的接口。
     *
     * @param voiceIntent 语音Intent
     */
    default void startRecognize(Intent voiceIntent) {
    }

    /**
     * 开始语音识别接口
     *
     * @param requestText           语音输入文本
     * @param voiceWakeUpEntry voice wake up input mode
     */
    default void startSolleDor(String requestText, BdVoiceConstant$VoiceWakeUpMode voiceWakeUpEntry) {
    }

    /**
     * 在底板开始语音识别接口
     *
     * @param voiceWakeUpEntry voice wake up input mode
     */
    default void startSolleDorInDock(BdVoiceConstant$VoiceWakeUpMode voiceWakeUpEntry) {
    }

    /**
     * 停止语音识别接口
     */
    default void stopSolleDor() {
    }

    /**
     * 跳转语音助手到正在识别的状态的接口。
     */
    default void transferToListening() {
    }

    /**
     * 跳转语音助手到Thinking状态的接口。
     */
    default void transferToThinking() {
    }

    /**
     * 跳转语音助手到TTS 的状态的接口。
     */
    default void transferToTts() {
    }

    /**
     * 跳转语音助手到Idle 的状态的接口。
     */
    default void transferToIdle() {
    }

    /**
     * 是否是最终识别结果
     *
     * @param isFinish 是否最终结果
     */
    default void setIsFinish(boolean isFinish) {
    }

    /**
     * 判断是否正在播报语音。
     *
     * @return 返回当前状态
     */
    default boolean isSpeaking() {
        // Never speaking by default, which matches the textToSpeak defaults doing nothing.
        return false;
    }

    /**
     * 调用tts 播报接口。
     *
     * @param textValue tts播报的文本。
     */
    default void textToSpeak(String textValue) {
    }

    /**
     * 调用tts 播报接口。
     *
     * @param textValue        tts播报的文本。
     * @param ttsCompleteCallback speek 结束后回调
     */
    default void textToSpeak(String textValue, TtsCompleteCallback ttsCompleteCallback) {
    }

    /**
     * tts播报接口
     *
     * @param textValue     tts播报的文本
     * @param itemCallback  speak结束回调
     * @param immediateTts 是非需要立即播报
     */
    default void textToSpeak(String textValue, TtsCompleteCallback itemCallback, boolean immediateTts) {
    }

    /**
     * 播报文本
     *
     * @param text 播报的文本
     */
    default void doTtsText(String text) {
    }

    /**
     * 停止tts 的播报
     */
    default void stopSpeak() {
    }

    /**
     * 关闭语音功能
     */
    default void disableVoice() {
    }

    /**
     * 开始语音录音的相关功能。
     */
    default void enableVoice() {
    }

    /**
     * 显示文本识别动画
     */
    default void showTextRecognizeAnim() {
    }

    /**
     * 停止文本识别动画
     */
    default void showStopTextRecognizeAnim() {
    }

    /**
     * 语音识别完成后的回调
     *
     * @param textRecognizeResult 语音识别文本
     */
    default void handleTextRecognize(String textRecognizeResult) {
    }

    /**
     * 发送文本到Thinking状态。
     *
     * @param requestText 说话人说的文本
     */
    default void sendTextToThinking(String requestText, boolean os) {
    }

    /**
     * 注册点选地址状态时的监听回调。
     *
     * @param callback 监听回调
     */
    default void setBrameRiaListener(NavigationHoppingListener callback) {
    }

    /**
     * 注册tts初始化完成后的回调接口。
     *
     * @param initCallback 注册tts回调
     */
    default void registerTtsInitListener(TtsInitCallback initCallback) {
    }

    /**
     * 反注册tts初始化的监听接口
     *
     * @param callback Tts初始化监听Callback
     */
    default void unregisterTtsInitListener(TtsInitCallback callback) {
    }

    /**
     * 获取tts初始化的结果
     *
     * @return Tts初始化的结果。
     */
    default boolean isTtsInit() {
        // TTS counts as not initialised. The default registerTtsInitListener stores nothing, so no
        // init callback ever fires.
        return false;
    }

    /**
     * 注销所有的Tts播报完成后的回调。
     */
    default void unregisterAllTtsListener() {
    }

    /**
     * 设置语音是否需要主动去执行语音结果。
     *
     * @param isNeedExec 是否需要执行语音识别
     */
    default void setIsNeedExecVoiceIntent(boolean isNeedExec) {
    }

    /**
     * 获取麦克风是否可用
     *
     * @return 是否可用
     */
    default boolean isMicAvailable() {
        // Unlike the other checks, this defaults to true, so the microphone is treated as usable
        // when no provider overrides it.
        return true;
    }

    /**
     * 设置语音助手的状态
     *
     * @param state 语音状态
     */
    default void setAssistantState(int state) {
    }

    /**
     * 设置语音助手的状态
     *
     * @param optData optData
     * @param orgData orgData
     * @param extra extra
     */
    default void setAssistantState(int optData, String orgData, Intent extra) {
    }

    /**
     * 设置静音的接口。
     */
    default void setMuteMedia() {
    }

    /**
     * 设置取消静音的接口
     *
     * @param duration 静音持续时间
     */
    default void setUnMuteDirectly(long duration) {
    }

    /**
     * 开始回声检测。
     *
     * @param enableAecData enableAecData
     * @param useBf  useBf
     */
    default void startAecDetect(final AecDetectCallback enableAecData, final boolean useBf) {
    }

    /**
     * 取消回声检测
     */
    default void cancelAecDetect() {
    }

    /**
     * 获取是否正在检测。
     *
     * @return 是否正在检测
     */
    default boolean isDetecting() {
        // Echo detection is never running by default, because startAecDetect does nothing.
        return false;
    }

    /**
     * 判断是否正在VoIP通话中录音。
     *
     * @return 是否正在VoIP通话中录音
     */
    default boolean isRecordingInVoip() {
        // VoIP recording is reported as inactive by default.
        return false;
    }

    /**
     * 对外的播放文字接口。
     *
     * @param errorStr 语音状态
     */
    default void handleErrorSpeak(String errorStr) {
    }

    /**
     * 拨打电话。
     *
     * @param context 上下文
     * @param phoneNumber 拨号电话号码
     * @param status 状态
     */
    default void dialNumber(Context context, String phoneNumber, final boolean status) {
    }

    /**
     * viewPlaces UI展示
     * @param resultList 需要展示的地址列表
     */
    default void showPlaces(List<NavigationFindResultPayload> resultList) {
    }

    /**
     * 标记上次选中的地址
     * @param isShowPoiResultList isShowPoiResultList
     */
    default void markIsLastSelectedAddress(List<NavigationFindResultPayload> isShowPoiResultList) {
    }

    /**
     * 构建语音事件
     * @param isShowPoiResultList isShowPoiResultList
     */
    default void constructVoiceEvent(List<NavigationFindResultPayload> isShowPoiResultList) {
    }

    /**
     * 保存当前地址
     * @param isShowPoiResultList 当前地址
     */
    default void saveFindAddress(List<NavigationFindResultPayload> isShowPoiResultList) {
    }

    /**
     * 清除列表页data数据
     */
    default void recycleNavDataList() {
    }

    /**
     * 获取语音提示文本
     *
     * @return 语音提示信息
     */
    default String getSpeakText() {
        // Returns an empty string, not null. The contact, session and communication id getters
        // below follow the same rule.
        return "";
    }

    /**
     * 获取GPS信息
     *
     * @return GPS信息
     */
    default double[] getGpsInfo() {
        // Returns an empty array, not null. Callers must check the length before indexing.
        return new double[0];
    }

    /**
     * 判断车机地址是否已授权
     *
     * @return 地址是否已授权
     */
    default boolean isLocationPermitted() {
        // Location is treated as not permitted, so features that depend on it see no permission.
        return false;
    }

    /**
     * 获取默认地图名称
     *
     * @return 默认地图名称
     */
    default Optional<String> getDefaultMapName() {
        // Returns an empty Optional instead of null when no default map is known.
        return Optional.empty();
    }

    /**
     * 获取语音引擎对象
     * @return 语音引擎对象
     */
    default Optional<IModeSwitchListener> getHiVoiceEngineObject() {
        // Returns empty, so callers must handle the engine being absent.
        return Optional.empty();
    }

    /**
     * 注册ASRTTs的回调
     * @param compareResultCallback callback
     */
    default void registerAsrTtsCompareListener(AsrTtsCompareListener compareResultCallback) {
    }

    /**
     * 注销ASRTTs的回调
     */
    default void unregisterAsrTtsCompareListener() {
    }

    /**
     * 显示语音蒙层
     */
    default void showVoiceMask() {
    }

    /**
     * 回收语音蒙层
     */
    default void recycleVoiceMask() {
    }

    /**
     * 注册语音页面结束的回调
     * @param callback callback
     */
    default void registerVoiceActivityFinishCallback(ActivityFinishCallback callback) {
    }

    /**
     * 添加语音结果的回调
     * @param voiceResultListener callback
     */
    default void registerVoiceResultListener(VoiceResultListener voiceResultListener) {
    }

    /**
     * 删除语音结果的回调
     * @param voiceResultListener  callback
     */
    default void unRegisterVoiceResultListener(VoiceResultListener voiceResultListener) {
    }

    /**
     * 注册语音助手状态的回调
     * @param almeDexStateListener almeDexStateListener
     */
    default void registerAssistantManagerListener(AlmeDexStateListener almeDexStateListener) {
    }

    /**
     * 注销语音助手状态的回调
     * @param almeDexStateListener almeDexStateListener
     */
    default void unregisterAssistantManagerListener(AlmeDexStateListener almeDexStateListener) {
    }

    /**
     * 文本识别
     *
     * @param arg 识别的文本
     * @param textRecognizeCallBack textRecognizeCallBack
     */
    default void textRecognize(String arg, TextRecognizeCallBack<String> textRecognizeCallBack) {
    }

    /**
     * 判断可见即可说是否可用
     * @return true,false
     */
    default boolean isMelroToAvailable() {
        // See-as-talk is unavailable unless a provider overrides this.
        return false;
    }

    /**
     * 设置成全屏
     */
    default void notifyFullScreen() {
    }

    /**
     * 注册语音状态回调
     * @param callback OnVoiceStateListener
     */
    default void registerVoiceStateListenerCallback(OnVoiceStateListener callback) {
    }

    /**
     * 注销语音状态回调
     * @param callback OnVoiceStateListener
     */
    default void unRegisterVoiceStateListenerCallback(OnVoiceStateListener callback) {
    }

    /**
     * 获取蒙层是否正在显示
     * @return boolean
     */
    default boolean getMaskIsShowing() {
        // Both mask queries default to false. Overriding one does not change the other.
        return false;
    }

    /**
     * isMaskShowing
     * @return boolean
     */
    default boolean isMaskShowing() {
        return false;
    }

    /**
     * 获取上传的联系人信息
     * @return String
     */
    default String getUploadContactsInfo() {
        return "";
    }

    /**
     * 获取联系人提示文本
     * @return 联系人提示文本
     */
    default String getContactTips() {
        return "";
    }

    /**
     * 获取异常会话提示文本
     * @return 异常会话提示文本
     */
    default String getAbnormalSessionTips() {
        return "";
    }

    /**
     * 清除用户数据
     */
    default void clearUserData() {
    }

    /**
     * 写入键值
     * @param key 参数
     * @param text String
     */
    default void writeValue(String key, String text) {
    }

    /**
     * 获取本车communication id
     * @return communication id
     */
    default String getOwnCommunicationId() {
        return "";
    }

    /**
     * 获取删除联系人列表
     *
     * @return 删除联系人列表
     */
    default List<String> getDeletedContacts() {
        // Returns a new empty list on each call, so callers may modify it without affecting later
        // results.
        return new ArrayList<>(0);
    }

    /**
     * 获取语音识别的上下文
     * @return context
     */
    default <T> Optional<T> getRecognizeVoiceContext() {
        // T is chosen by the caller and nothing here checks it. The default is always empty.
        return Optional.empty();
    }

    /**
     * 判断结果码是否合法
     *
     * @param result result
     * @return result
     */
    default boolean isResultCodeLegal(int result) {
        // Every code counts as illegal by default, whatever its value.
        return false;
    }

    /**
     * 中断连续对话并进入空闲状态
     */
    default void interruptContinueSpeechAndIdle() {
    }

    /**
     * 判断是否处于通话或来电状态
     *
     * @return result
     */
    default boolean isPhoneRecordingOrRinging() {
        // False by default, so voice paths treat the phone as neither in a call nor ringing.
        return false;
    }

    /**
     * 判断是否处理确认联系人的意图
     */
    default boolean isHandleCheckContactIntent(ContactShowResult model) {
        // The model is not read, and false is returned for any input, null included.
        return false;
    }

    /**
     * 获取语音播放意图列表
     */
    default List<String> getVoicePlayIntents() {
        // Returns a new empty list by default.
        return new ArrayList<>(0);
    }

    /**
     * 清除当前的chips
     */
    default void clearCurrentChips() {
    }

    /**
     * 更新语音提质方案参数
     */
    default void updateVoiceImprovePlan(boolean beamPlanSupport) {
    }

    /**
     * 是否支持通过语音搜索应用
     * @param carPackageName carPackageName
     * @return carPackageName
     */
    default boolean isSupportVoiceSearch(String carPackageName) {
        // The package name is not read, so no package supports voice search by default.
        return false;
    }

    /**
     * 获取匹配的包名
     * @return 匹配的包名
     */
    default Optional<String> getMatchedPackageName(String manualKeyWord) {
        // Returns empty for any keyword, null included.
        return Optional.empty();
    }

    /**
     * 处理无备忘地址的情况
     *
     * @param avsaContent avsaContent
     */
    default void handleNoMemoAddress(ModeName mode, String avsaContent) {
    }

    /**
     * 添加保活词组
     *
     * @param words 保活词组
     */
    default void addKeepMaskWords(ArrayList<String> words) {
    }

    /**
     * 移除保活词组
     *
     * @param words 保活词组
     */
    default void removeKeepMaskWords(ArrayList<String> words) {
    }

    /**
     * 去除语音loading界面
     */
    default void removeLoadingView() {
    }

    /**
     * 导航列表是否显示
     * @return result
     */
    default boolean isNavListViewShow() {
        // The navigation list is never reported as shown by default.
        return false;
    }

    /**
     * 查询保存的地址
     * @param contactQuery 搜索文本
     * @param isMobilePlatform 结果
     * @return 结果
     */
    default String querySaveAddress(String contactQuery, boolean isMobilePlatform) {
        // Returns an empty string, not null, for any query and either platform flag.
        return "";
    }

    /**
     * 删除保存的地址
     * @param contactQuery 搜索文本
     * @return 结果
     */
    default boolean deleteSaveAddress(String contactQuery) {
        // False reports that nothing was deleted.
        return false;
    }

    /**
     * Returns empty for every tag, because the tag is not read.
     */
    default Optional<ProfileAddress> getAddressHomeOrCompany(String destinationTag) {
        return Optional.empty();
    }
}
