package com.huawei.hicar.carvoice.constant;

import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.Arrays;
import java.util.Locale;

/**
 * voice constant
 */
public class VoiceConstant {
    /**
     * int values of voice data type
     */
    public @interface DataType {
        /**
         * int value of permission data type
         */
        int PERMISSION = 3000;

        /**
         * int value of cancel data type
         */
        int VOICE_CANCEL = 3001;

        /**
         * int value of network error data type
         */
        int NETWORK_ERROR = 3002;

        /**
         * int value of wake up splash data type
         */
        int WAKE_SPLASH = 3003;

        /**
         * int value of no permission data type
         */
        int NO_PERMISSION = 3004;

        /**
         * int value of no sim data type
         */
        int NO_SIM = 3005;

        /**
         * int value of no handle data type
         */
        int NO_HANDLE = 3006;
    }

    /**
     * voice cloud error codes
     */
    public @interface CloudErrorCode {
        /**
         * error code of init engine failed
         */
        int ERROR_INIT_ENGINE_FAILED = 7;

        /**
         * error code of domain error
         */
        int ERROR_NO_DOMAIN = 10005;

        /**
         * error code of no asr text
         */
        int ERROR_NO_ASR_TEXT_OR_MALFORMATED = 10006;

        /**
         * error code of voice cloud recognize fail
         */
        int ERROR_ASR_SERVICE_UNAVAILABLE = 11001;

        /**
         * error code of asr server error
         */
        int ERROR_ASR_SERVER = 11015;

        /**
         * error code of no speech
         */
        int ERROR_NO_SPEECH = 11007;

        /**
         * error code of speech timeout
         */
        int ERROR_SPEECH_TIMEOUT = 11008;
    }

    /**
     * Codes 10006, 11007 and 11008 share one prompt, and 11001 and 11015 share another. Any other
     * code, including ERROR_INIT_ENGINE_FAILED (7), returns "", so callers must handle an empty
     * result.
     */
    public static String getCloudErrorText(int code) {
        String text;
        switch (code) {
            case VoiceConstant.CloudErrorCode.ERROR_NO_DOMAIN:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_4);
                break;
            case VoiceConstant.CloudErrorCode.ERROR_NO_ASR_TEXT_OR_MALFORMATED:
            case VoiceConstant.CloudErrorCode.ERROR_NO_SPEECH:
            case VoiceConstant.CloudErrorCode.ERROR_SPEECH_TIMEOUT:
                text = VoiceStringUtil.getString(2131821187);
                break;
            case VoiceConstant.CloudErrorCode.ERROR_ASR_SERVICE_UNAVAILABLE:
            case VoiceConstant.CloudErrorCode.ERROR_ASR_SERVER:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_7);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Only the listed DataType values have text. PERMISSION (3000) and any other value return "".
     */
    public static String getDataTypeText(@VoiceConstant.DataType int dataType) {
        String text;
        switch (dataType) {
            case VoiceConstant.DataType.VOICE_CANCEL:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text);
                break;
            case VoiceConstant.DataType.NETWORK_ERROR:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_2);
                break;
            case VoiceConstant.DataType.WAKE_SPLASH:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_6);
                break;
            case VoiceConstant.DataType.NO_PERMISSION:
                text = VoiceStringUtil.getString(2131821185);
                break;
            case VoiceConstant.DataType.NO_SIM:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_5);
                break;
            case VoiceConstant.DataType.NO_HANDLE:
                text = VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_3);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Reads the same resource as getDataTypeText(DataType.NO_HANDLE).
     */
    public static String getNoHandleText() {
        return VoiceStringUtil.getStringFromArray(R.array.voice_constant_text_3);
    }

    public static String getHintText() {
        return VoiceStringUtil.getString(2131821221);
    }

    public static String getFallbackText() {
        return VoiceStringUtil.getString(2131821166);
    }

    /**
     * Null or empty text is returned unchanged. replaceAll reads the search word as a regular
     * expression, and "$" and "\" in the replacement are treated specially.
     */
    public static String replaceSpecialWords(String text) {
        return (!TextUtils.isEmpty(text) && text.contains(VoiceStringUtil.getString(2131820594))) ? text
                .replaceAll(VoiceStringUtil.getString(2131820594),
                        VoiceStringUtil.getString(2131821173)) : text;
    }

    /**
     * Requires an exact, case-sensitive match with one entry of the keyword array. Null or empty
     * text never matches.
     */
    public static boolean isMatchingKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return Arrays.stream(VoiceStringUtil.getStringArray(R.array.voice_constant_array_2))
                .anyMatch(str -> TextUtils.equals(str, text));
    }

    /**
     * Returns "" when there is no default app or its name is empty. Locale.ROOT keeps the
     * formatting independent of the device locale.
     */
    public static String getDefaultAppName() {
        AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultApp();
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getmName())) {
            return String
                    .format(Locale.ROOT, VoiceStringUtil.getStringFromArray(R.array.voice_constant_array), appInfo.getmName());
        }
        return "";
    }
}
