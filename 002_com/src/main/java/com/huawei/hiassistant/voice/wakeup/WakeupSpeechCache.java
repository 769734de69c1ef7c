/*
 * Singleton that keeps recent audio for voice-free wakeup and, on save, writes encrypted PCM plus
 * a JSON info file into lorveDor/<wakeupId>. All cache changes are posted to
 * AbilityConnectorThread.CacheLorveDorAudio.THREAD. The expected order is: postAppend keeps a
 * rolling buffer, postStartCache creates the id and starts recording, postEndCache snapshots the
 * buffer into cachedAudio, and postSave writes the files. Each step does nothing unless the device
 * supports the SFP policy and the isExperiencePlan flag is true.
 */
package com.huawei.hiassistant.voice.wakeup;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.TimesUtil;
import com.huawei.hiassistant.voice.wakeup.common.WakeFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免唤醒音频与唤醒信息缓存管理
 */
public class WakeupSpeechCache {
    private static final String TAG = "LorveDorInformationManager";

    private static final String FREE_WAKEUP_INFO_DIR = "lorveDor/";

    /**
     * Assigned only in startCacheAudio and used by saveWakeupFiles for the directory name and the
     * wakeup time.
     */
    private String wakeupId;

    /**
     * 是否正在缓存免唤醒音频
     */
    private AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * 音频缓冲区
     */
    private List<byte[]> audioBuffers = new ArrayList<>(1);

    /**
     * 当前设备是否支持SFP策略
     */
    private boolean supported = false;

    /**
     * The snapshot taken by endCacheAudio and later written by saveWakeupFiles. It keeps its
     * previous value when an end call finds no buffered audio.
     */
    private volatile byte[] cachedAudio = new byte[1];

    private WakeupSpeechCache() {
        // The SFP support check runs once, when the singleton is first created.
        supported = SystemProxyFactory.getProxy().isSupportSfpPolicy();
    }

    public static WakeupSpeechCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void resetCache() {
        recording.set(false);
        audioBuffers.clear();
    }

    private void endCacheAudio() {
        // Copies the merged buffer so that later appends cannot change the snapshot. Clearing
        // recording makes the next merges trim back to 20480 bytes.
        if (!supported) {
            KitLog.warn(TAG, "not support cache audio!");
            return;
        }
        KitLog.debug(TAG, "endCacheLorveDorAudio");
        if (!isExperiencePlanEnabled()) {
            KitLog.warn(TAG, "UserExperiencePlan off!");
            return;
        }
        if (audioBuffers.size() >= 1) {
            cachedAudio = copyBytes(audioBuffers.get(0));
        } else {
            KitLog.warn(TAG, "listBytes is empty");
        }
        recording.set(false);
    }

    /**
     * 开始缓存免唤醒音频 生成唤醒ID
     */
    private void startCacheAudio() {
        if (!supported) {
            KitLog.warn(TAG, "not support cache audio!");
            return;
        }
        KitLog.debug(TAG, "startCacheLorveDorAudio");
        if (!isExperiencePlanEnabled()) {
            KitLog.warn(TAG, "UserExperiencePlan off!");
            return;
        }
        // The id names the directory lorveDor/<wakeupId> and supplies asrWakeupTime in the saved
        // JSON.
        wakeupId = TimesUtil.generateWakeupId(System.currentTimeMillis());
        recording.set(true);
    }

    public void postStartCache() {
        // Cache mutations run as tasks on CacheLorveDorAudio.THREAD. The private methods are
        // only reached through these post methods.
        AbilityConnectorThread.CacheLorveDorAudio.THREAD.post(this::startCacheAudio);
    }

    public void postEndCache() {
        AbilityConnectorThread.CacheLorveDorAudio.THREAD.post(this::endCacheAudio);
    }

    public boolean isRecording() {
        return recording.get();
    }

    public void postReset() {
        AbilityConnectorThread.CacheLorveDorAudio.THREAD.post(this::resetCache);
    }

    private void saveWakeupFiles(String lorveDorWords, String carryType) {
        // Clears the buffer and stops recording before any other check, so a save that writes
        // nothing still ends the current capture. Audio longer than 524288 bytes, or empty wakeup
        // words, means no files are written.
        if (!supported) {
            KitLog.warn(TAG, "not support cache audio!");
            return;
        }
        KitLog.debug(TAG, "ensureLorveDor");
        if (!isExperiencePlanEnabled()) {
            KitLog.warn(TAG, "UserExperiencePlan off!");
            return;
        }
        audioBuffers.clear();
        recording.set(false);
        if (!WakeFileUtil.isByteArrayLegal(cachedAudio)) {
            KitLog.info(TAG, "buffer is legal");
            return;
        }
        int dataMaxLength = 1024 * 1024 / 2;
        if (cachedAudio.length > dataMaxLength) {
            KitLog.info(TAG, "buffer too long");
            return;
        }
        if (TextUtils.isEmpty(lorveDorWords)) {
            audioBuffers.clear();
            return;
        }
        String lorveDorDir = FREE_WAKEUP_INFO_DIR + wakeupId;
        String path = WakeFileUtil.getRealDirPath(IAssistantConfig.getInstance().getAppContext(), lorveDorDir, true);
        String json = getWakeupInfo(wakeupId, lorveDorWords, carryType);
        if (TextUtils.isEmpty(json)) {
            audioBuffers.clear();
            return;
        }

        // The plain PCM file is encrypted and then deleted, so only the encrypted output stays on
        // disk.
        String audioFile = WakeFileUtil.appendBufferToFile(IAssistantConfig.getInstance().getAppContext(), lorveDorDir,
            "mic.pcm", cachedAudio, cachedAudio.length);
        boolean encryptSuccess = WakeFileUtil.encryptFile(audioFile);
        KitLog.info(TAG, "isEncryptSuccess:" + encryptSuccess);
        WakeFileUtil.deleteFile(audioFile);
        // The flag file and JSON go into the same wakeup directory. Afterwards, WakeFileUtil
        // prunes other directories under lorveDor/.
        WakeFileUtil.createAllWakeupFiles2CloudSavedFlagFile(path);
        WakeFileUtil.saveJsonToFile(IAssistantConfig.getInstance().getAppContext(), json, path);
        audioBuffers.clear();
        WakeFileUtil.deleteUselessWakeupDirectories(WakeFileUtil.getRealDirPath(IAssistantConfig.getInstance()
            .getAppContext(), FREE_WAKEUP_INFO_DIR, false));
    }

    private void appendAudioBuffer(byte[] buffer) {
        // Keeps at most one merged array between calls. A stored array over 524288 bytes is
        // dropped before the new chunk is added. For example, when not recording, 20480 stored
        // bytes plus a 640-byte chunk merge into 21120 bytes, which are trimmed to the last 20480.
        if (!supported) {
            KitLog.warn(TAG, "not support cache audio!");
            return;
        }
        KitLog.debug(TAG, "onLorveDorBuffer");
        if (!isExperiencePlanEnabled()) {
            KitLog.warn(TAG, "UserExperiencePlan off!");
            return;
        }
        if (!WakeFileUtil.isValidBuff(buffer)) {
            KitLog.info(TAG, "buffer not valid ");
            return;
        }
        int limit = 1024 * 1024 / 2;
        if (!audioBuffers.isEmpty() && audioBuffers.get(0).length > limit) {
            KitLog.info(TAG, "buffer too long; clear ");
            audioBuffers.clear();
        }
        audioBuffers.add(buffer);
        if (audioBuffers.size() >= 2) {
            byte[] newBuffer = mergeBuffers(audioBuffers.get(0), audioBuffers.get(1));
            audioBuffers.clear();
            audioBuffers.add(newBuffer);
        }
    }

    public void postSave(String lorveDorWords, String carryType) {
        AbilityConnectorThread.CacheLorveDorAudio.THREAD.post(() -> saveWakeupFiles(lorveDorWords, carryType));
    }

    /**
     * asrWakeupTime is parsed from the wakeup id and falls back to the current formatted date. A
     * JSONException returns "", which makes saveWakeupFiles stop.
     */
    private String getWakeupInfo(String wakeupId, String freeWakeWords, String carryType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("asrWakeupTime", TimesUtil.getStringDate(wakeupId).orElse(TimesUtil.getDateFormat()));
            jsonObject.put("type", carryType);
            jsonObject.put("asrWakeupWords", freeWakeWords);
            return jsonObject.toString();
        } catch (JSONException exception) {
            KitLog.error(TAG, "getWakeupInfo error");
            return "";
        }
    }

    public void postAppend(byte[] buffer) {
        AbilityConnectorThread.CacheLorveDorAudio.THREAD.post(() -> appendAudioBuffer(buffer));
    }

    private byte[] mergeBuffers(byte[]... buffers) {
        // While recording, the full combined length is kept. Otherwise the result is capped at
        // 20480 bytes.
        int length = 0;
        for (byte[] buffer : buffers) {
            length += buffer.length;
        }

        byte[] mergedBuffer = null;
        if (isRecording()) {
            mergedBuffer = new byte[length];
        } else {
            int size = Math.min(length, 20480);
            mergedBuffer = new byte[size];
        }

        int destPos = 0;
        int skip = length - mergedBuffer.length;
        for (byte[] buffer : buffers) {
            // When not recording, the oldest bytes are skipped so that only the last 20480 bytes
            // are kept. For example, with 30000 + 640 bytes, srcPos = 10160, so 19840 bytes of the
            // first buffer are copied.
            int srcPos = Math.min(skip, buffer.length);
            skip -= srcPos;
            System.arraycopy(buffer, srcPos, mergedBuffer, destPos, buffer.length - srcPos);
            destPos += buffer.length - srcPos;
        }
        return mergedBuffer;
    }

    private byte[] copyBytes(byte[] source) {
        byte[] dest = new byte[source.length];
        System.arraycopy(source, 0, dest, 0, source.length);
        return dest;
    }

    /**
     * A missing isExperiencePlan value counts as disabled.
     */
    private boolean isExperiencePlanEnabled() {
        return VoiceKitSdkContext.getInstance()
            .get("isExperiencePlan", Boolean.class)
            .orElse(false);
    }

    /**
     * The holder class makes the singleton get created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final WakeupSpeechCache INSTANCE = new WakeupSpeechCache();
    }
}
