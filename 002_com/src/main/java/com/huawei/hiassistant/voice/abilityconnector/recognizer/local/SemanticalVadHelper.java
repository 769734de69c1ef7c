/*
 * Static helper for semantic voice-activity detection. It buffers audio chunks in a process-wide
 * deque and can drain them into one byte array. It also keeps a multi-adaptive VAD flag, and both
 * the buffer and the flag are cleared by resetState. buildNluRequest assembles an NLU request from
 * a session, the recognised text and a task type. The body adds device data, user data, scene
 * parameters from the dialog context and the latest IDS data. All state is static, so every caller
 * shares the same buffer and flag.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.CountryUtil;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluRecognizeParam;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;
import com.huawei.hiassistant.voice.intentionunderstand.VoiceIntentionUnderstandImpl;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 语义断句辅助类
 */
public class SemanticalVadHelper {
    private static final String TAG = "SemanticalVadHelper";
    /**
     * Unbounded and shared by every caller. offer stores the array reference itself, so a caller
     * must not reuse a buffer after adding it.
     */
    private static LinkedBlockingDeque<byte[]> audioCache = new LinkedBlockingDeque<>();
    private static boolean multiAdaptiveVad = false;

    /**
     * 添加数据
     * @param data 数据
     */
    public static synchronized void addAudioData(byte[] data) {
        // LinkedBlockingDeque rejects null, so a null chunk throws instead of being queued.
        audioCache.offer(data);
    }

    /**
     * 重置状态
     */
    public static synchronized void resetState() {
        KitLog.debug(TAG, "clearMultiAdaptiveVadData");
        multiAdaptiveVad = false;
        audioCache.clear();
    }

    private static NluRecognizeParam.DeviceInfo buildDeviceInfo() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        NluRecognizeParam.DeviceInfo deviceInfo = new NluRecognizeParam.DeviceInfo();
        deviceInfo.setSysVersion(PackageUtil.getAppVersionByCache(context))
                .setDevF(DeviceUtil.getDevF(context))
                .setDeviceType(DeviceUtil.getDeviceName())
                .setDeviceBrand(DeviceUtil.getDeviceBrand());
        return deviceInfo;
    }

    private static NluRecognizeParam.UserInfo buildUserInfo() {
        String packageName = IAssistantConfig.getInstance().getAppContext().getPackageName();
        NluRecognizeParam.UserInfo userInfo = new NluRecognizeParam.UserInfo();
        // Falls back to an empty uid when no third-party device id is set in the SDK context.
        String id3rd = VoiceKitSdkContext.getInstance().get("deviceId3rd", String.class).orElse("");
        userInfo.setHomeCountry(CountryUtil.getDeviceLocate())
                .setUid(id3rd)
                .setPackageName(packageName)
                .setOwnerId("")
                .setRoamingCountry(CountryUtil.getRoamingCountryCode());
        return userInfo;
    }
    /**
     * 获取缓存的音频
     * @return 缓存的音频
     */
    public static synchronized byte[] getCachedAudio() {
        // Makes two passes over the queue: one sums the lengths, the next copies the chunks in
        // queue order. For chunks of 320 and 640 bytes, the result is 960 bytes with the second
        // chunk at offset 320. The method is synchronized, so addAudioData cannot slip a chunk in
        // between the passes.
        int byteLength = 0;
        for (byte[] bytes : audioCache) {
            byteLength += bytes.length;
        }
        KitLog.info(TAG, "getCacheAudioData byteLength=" + byteLength + ", dataSize=" + audioCache.size());
        byte[] result = new byte[byteLength];
        int pos = 0;
        for (byte[] bytes : audioCache) {
            System.arraycopy(bytes, 0, result, pos, bytes.length);
            pos += bytes.length;
        }
        // Draining empties the cache, so an immediate second call returns a zero-length array.
        audioCache.clear();
        return result;
    }

    /**
     * 设置多自适应的VAD状态
     * @param newMultiAdaptiveVad 是否多自适应vad
     */
    public static void setMultiAdaptiveVad(boolean newMultiAdaptiveVad) {
        KitLog.debug(TAG, "setMultiAdaptiveVad=" + newMultiAdaptiveVad);
        multiAdaptiveVad = newMultiAdaptiveVad;
    }

    /**
     * 构造NLU的请求
     * @param session 会话
     * @param text asr结果
     * @param taskType NLU类型
     * @return 构造的nlu请求
     */
    public static NluRecognizeParam buildNluRequest(Session session, String text, String taskType) {
        // The built session is used for the request and also passed to the body, which takes its
        // message id from it.
        Session sessionSync = CommonDataUtil.buildSession(session);
        NluRecognizeParam nluRequest = new NluRecognizeParam();
        nluRequest.setSession(sessionSync);
        nluRequest.setBody(buildNluRecognizeBody(text, sessionSync, taskType));
        return nluRequest;
    }

    /**
     * A null or empty text is sent as "". The audio type is "pcm" only when the task type is "TTP"
     * and null otherwise. The language is fixed to "zh", and each call gets a fresh request id.
     */
    private static NluRecognizeParam.NluRecognizeBody buildNluRecognizeBody(String text, Session sessionSync,
                                                                            String taskType) {
        // This dialog request is used only to derive the scene parameters.
        DialogRequestParam dialogRequestParam = CommonDataUtil.constructDmServiceParam(sessionSync);
        return new NluRecognizeParam.NluRecognizeBody()
                .setDeviceInfo(buildDeviceInfo())
                .setUserInfo(buildUserInfo())
                .setText(TextUtils.isEmpty(text) ? "" : text)
                .setAudioType(TextUtils.equals(taskType, "TTP") ? "pcm" : null)
                .setSceneParams(CommonDataUtil.buildSceneParams(dialogRequestParam))
                .setTimestamp(VoiceIntentionUnderstandImpl.getFormattedDate())
                .setTimeZone(CountryUtil.getTimeZone())
                .setLanguageCode("zh")
                .setMessageId(sessionSync.getMessageId())
                .setRequestId(UuidUtils.getUuid())
                .setRequestType(taskType)
                .setIdsContext(VoiceBusinessFlowCache.getInstance().getLatestIdsData());
    }

    /**
     * 多自适应vad是否开启
     * @return 是否多自适应vad
     */
    public static boolean isMultiAdaptiveVad() {
        return multiAdaptiveVad;
    }
}
