/*
 * Turns the integer status code returned by a third-party map app into a MapErrorType and speaks a
 * matching localized message through VoiceTtsManager. SUCCESS is silent. Codes 502 to 505 each map
 * to their own fixed string. COMMAND_ERROR, which is also the fallback for any code not in the
 * enum, speaks a pattern formatted with the label of the given app.
 */
package com.huawei.hicar.voicemodule.intent.navigation;

import com.huawei.hicar.voicemodule.R;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import voice.tts.VoiceTtsManager;

import java.util.Locale;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 三方地图错误码处理
 *
 */
public class ThirdAsrError {
    /**
     * 地图返回状态码枚举类
     */
    public enum MapErrorType {
        SUCCESS(0),
        COMMAND_ERROR(501),
        COMMAND_ERROR_IN_NOT_NAVIGATION(502),
        COMMAND_ERROR_IN_NAVIGATION(503),
        COMMAND_ERROR_NO_PERMISSION(504),
        COMMAND_ERROR_BAD_NETWORK(505);

        int mErrorCode;

        MapErrorType(int errorCode) {
            this.mErrorCode = errorCode;
        }

        //根据错误码返回错误码类型
        public static MapErrorType getErrorType(int errorCode) {
            for (MapErrorType errorType : MapErrorType.values()) {
                if (errorType.getErrorCode() == errorCode) {
                    return errorType;
                }
            }
            return COMMAND_ERROR;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    /**
     * 三方地图返回错误码处理
     *
     * @param errorCode 错误码
     * @param appName 地图app名称
     */
    public static void reportMapError(int errorCode, String appName) {
        DraleRiaLog.debug("ThirdMapError", "third map return errorCode:" + errorCode);
        MapErrorType mapErrorType = MapErrorType.getErrorType(errorCode);
        // Only code 0 maps to SUCCESS; every other code leads to a spoken message.
        if (mapErrorType == MapErrorType.SUCCESS) {
            //命令执行成功，不播报
            return;
        }

        String content;

        switch (mapErrorType) {
            case COMMAND_ERROR_IN_NOT_NAVIGATION:
                content = VoiceStringUtil.getString2(R.string.asr_error_in_not_navigating);
                break;
            case COMMAND_ERROR_IN_NAVIGATION:
                content = VoiceStringUtil.getString2(R.string.asr_error_in_navigation);
                break;
            case COMMAND_ERROR_NO_PERMISSION:
                content = VoiceStringUtil.getString2(R.string.asr_error_no_permission);
                break;
            case COMMAND_ERROR_BAD_NETWORK:
                content = VoiceStringUtil.getString2(R.string.asr_error_bad_network);
                break;
            // Covers COMMAND_ERROR, meaning 501 and every unknown code. The pattern's argument is
            // the app label that CommonWrapperUtil resolves from appName.
            default:
                String pattern = VoiceStringUtil.getString2(R.string.asr_error_command);
                content = String.format(Locale.ROOT, pattern, CommonWrapperUtil.getAppLabel(appName));
                break;
        }
        VoiceTtsManager.getInstance().speak(content);
    }
}
