/*
 * Holds the full-duplex voice wake-up lists read from JSON under the keys blackList and whiteList,
 * and resolves a car model id to a VoiceModelConfig. findConfigByModelId cuts an 8-character id
 * down to its first 6 characters and passes that to isInBlackList. On a blacklist hit it builds a
 * fresh config with detection turned off. Otherwise it returns the first whitelist entry whose
 * model id contains the shortened id. Both lookups match by substring containment, not equality.
 */
package com.huawei.hicar.common.auth;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.voice.VoiceModelConfig;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

/**
 * 全双工语音唤醒模型信息
 *
 */
public class FullDuplexConfigInfo extends TimeoutConfigInfo {
    /**
     * 车机型号黑名单信息
     */
    @SerializedName("blackList")
    private List<VoiceModelConfig> mBlackList;

    /**
     * 车机型号具备全双工能力的白名单
     */
    @SerializedName("whiteList")
    private List<VoiceModelConfig> mWhiteList;

    private boolean isInBlackList(String modelId) {
        if (CommonWrapperUtil.isListEmpty(mBlackList)) {
            DraleRiaLog.warn("FullDuplexConfigInfo ", "empty blacklist");
            return false;
        }
        for (VoiceModelConfig config : mBlackList) {
            if (config == null || TextUtils.isEmpty(config.getModelId())) {
                continue;
            }
            if (config.getModelId().contains(modelId)) {
                return true;
            }
        }
        return false;
    }

    public Optional<VoiceModelConfig> findConfigByModelId(String modelId) {
        // The blacklist is only consulted after this check, so an empty whitelist yields an empty
        // result even for a blacklisted model.
        if (CommonWrapperUtil.isListEmpty(mWhiteList) || TextUtils.isEmpty(modelId)) {
            DraleRiaLog.warn("FullDuplexConfigInfo ", "getConfigByModelId: empty config");
            return Optional.empty();
        }

        // 8位的modelId只取前6位匹配
        String defaultCarModeId = modelId;
        if (modelId.length() == 8) {
            defaultCarModeId = modelId.substring(0, 6);
        }
        if (isInBlackList(defaultCarModeId)) {
            DraleRiaLog.info("FullDuplexConfigInfo ", "device is BlackList");
            // The new object carries the caller's full id, e.g. "ABCDEF12" rather than the
            // shortened "ABCDEF" used for matching.
            VoiceModelConfig config = new VoiceModelConfig();
            config.setModelId(modelId);
            config.setNeedDetect(false);
            return Optional.of(config);
        }

        for (VoiceModelConfig config : mWhiteList) {
            String defaultConfigTypeId = config == null ? "" : config.getModelId();
            if (TextUtils.isEmpty(defaultConfigTypeId)) {
                continue;
            }
            if (config != null && defaultConfigTypeId.contains(defaultCarModeId)) {
                return Optional.of(config);
            }
        }

        return Optional.empty();
    }
}
