/*
 * Turns cloud error codes, local data types and mode state into user-facing tip strings read from
 * resources. Single strings come through getString2 and array resources through
 * getStringFromArray. Unknown codes give an empty string. getNotSupportTip also consults the
 * current mode and map app, and replaceAppNames rewrites certain app names inside a text.
 */
package com.huawei.draleria.voicemodule.constant;

import android.text.TextUtils;

import app.util3.CommonWrapperUtil;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 语音静态常量类的定义
 *
 */
public class VoiceConstant {
    /**
     * 获取phone mode不支持文案
     *
     * @return phone mode不支持文案
     */
    public static String getNotSupportTip() {
        // In phone-alone mode the message names the app labelled by the current navigation
        // package; an empty label falls back to the no-handle tip. In any other mode it names the
        // default car map app.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName()
                == ModeName.PHONE_ALONE) {
            String navigationAppName = CommonWrapperUtil.getAppLabel(
                    ExternalFeatureProxy2.getInstance().getCurrentNavPkgName());
            // Example: label "Maps" is formatted into the not-supported template. Locale.ROOT
            // keeps the formatting independent of the device locale.
            return !TextUtils.isEmpty(navigationAppName)
                    ? String.format(Locale.ROOT, VoiceStringUtil.getStringFromArray(R.array.voice_current_not_support),
                    navigationAppName) :
                    getNoHandleTip();
        } else {
            Optional<BaseAppInfo> optionalBaseAppInfo = ExternalFeatureProxy2.getInstance().getDefaultCarMapAppInfo();
            // No car map app, or one with an empty name, leads to the empty string below.
            if (optionalBaseAppInfo.isPresent() && !TextUtils.isEmpty(optionalBaseAppInfo.get().getAppName())) {
                // 增加车机地图名拼接
                return String.format(Locale.ROOT, VoiceStringUtil.getStringFromArray(R.array.voice_current_not_support),
                        optionalBaseAppInfo.get().getAppName());
            }
        }
        // Reached only outside phone-alone mode when no usable map app name exists.
        return "";
    }

    /**
     * 云侧错误码
     */
    public @interface CloudErrorCode {
        /**
         * 初始化识别引擎失败
         */
        int ERROR_INIT_RECOGNIZE_ENGINE_FAILED = 6;

        /**
         * 正常结果
         */
        int SUCCESS_CODE = 0;

        /**
         * DM服务超时
         */
        int ERROR_DM_TIMEOUT = 100;

        /**
         * ASR服务不可用
         */
        int ERROR_ASR_SERVICE_UNAVAILABLE = 11001;

        /**
         * 语音识别无文本或格式错误
         */
        int ERROR_NO_ASR_TEXT_OR_MALFORMATED = 10006;

        /**
         * 找不到对应的领域
         */
        int ERROR_NO_DOMAIN = 10005;

        /**
         * ASR服务端错误
         */
        int ERROR_ASR_SERVER = 11015;

        /**
         * 其他服务端返回的错误
         */
        int ERROR_OTHER = 1;

        /**
         * 无网络
         */
        int ERROR_NETWORK_UNAVAILABLE = 99;

        /**
         * 初始化错误
         */
        int ERROR_INIT_ENGINE_FAILED = 7;

        /**
         * 未检测到语音
         */
        int ERROR_NO_SPEECH = 11007;

        /**
         * 收音超时
         */
        int ERROR_SPEECH_TIMEOUT = 11008;

        /**
         * 网络较差
         */
        int ERROR_NETWORK_SLOW = 17;
    }

    /**
     * 错误类型
     */
    public @interface DataType {
        /**
         * 权限
         */
        int PERMISSION = 3000;

        /**
         * 说话取消
         */
        int VOICE_CANCEL = 3001;

        /**
         * 网络错误
         */
        int NETWORK_ERROR = 3002;

        /**
         * 唤醒
         */
        int WAKE_SPLASH = 3003;

        /**
         * 权限被拒绝
         */
        int NO_PERMISSION = 3004;

        /**
         * 无sim卡
         */
        int NO_SIM = 3005;

        /**
         * 无法处理
         */
        int NO_HANDLE = 3006;
    }

    /**
     * 替换应用名称
     *
     * @param tempText text
     * @return 替换应用名称. text
     */
    public static String replaceAppNames(String tempText) {
        String text = tempText;
        if (TextUtils.isEmpty(text)) {
            // Null or empty text is returned unchanged.
            return text;
        }
        // Only one replacement runs: if the music name is present, the emergency name stays as it
        // is even when it also appears.
        if (text.contains(VoiceStringUtil.getString2(R.string.app_name_music))) {
            // replaceAll treats the resource text as a regular expression, so characters such as
            // '.' or '(' act as pattern symbols.
            text = text.replaceAll(VoiceStringUtil.getString2(R.string.app_name_music),
                    VoiceStringUtil.getString2(R.string.voice_music_replace));
        } else if (text.contains(VoiceStringUtil.getString2(R.string.app_voice_call_emergency))) {
            text = text.replaceAll(VoiceStringUtil.getString2(R.string.app_voice_call_emergency),
                    VoiceStringUtil.getString2(R.string.app_voice_call_emergency_replace));
        }
        return text;
    }

    /**
     * 获取DataType提示文案
     *
     * @param type 错误类型
     * @return 提示语
     */
    public static String getDataTypeTip(@DataType int type) {
        String tip;
        // PERMISSION (3000) has no case of its own, so it falls to the default and gives an empty
        // tip, like any unknown type.
        switch (type) {
            case DataType.VOICE_CANCEL:
                // 说话取消
                tip = VoiceStringUtil.getStringFromArray(R.array.voice_cancel_text);
                break;
            case DataType.NETWORK_ERROR:
                // 网络错误
                tip = VoiceStringUtil.getStringFromArray(R.array.voice_network_error);
                break;
            case DataType.WAKE_SPLASH:
                // 唤醒词
                tip = VoiceStringUtil.getStringFromArray(R.array.voice_wake_up_text);
                break;
            case DataType.NO_PERMISSION:
                // 权限被拒绝
                tip = VoiceStringUtil.getString2(R.string.voice_no_permission);
                break;
            case DataType.NO_SIM:
                // 无sim卡
                tip = VoiceStringUtil.getStringFromArray(R.array.voice_no_sim);
                break;
            case DataType.NO_HANDLE:
                // 无法处理
                tip = VoiceStringUtil.getStringFromArray(R.array.voice_no_handle);
                break;
            default:
                tip = "";
                break;
        }
        return tip;
    }

    /**
     * 获取无法处理提示文案
     *
     * @return 无法处理
     */
    public static String getNoHandleTip() {
        // Also the fallback in getNotSupportTip when the navigation app label is empty.
        return VoiceStringUtil.getStringFromArray(R.array.voice_no_handle);
    }

    /**
     * 获取已经尝试过提示文案
     *
     * @return 已经尝试过
     */
    public static String getHaveTryTip() {
        // Spoken by VoiceContactsManager's address-timeout check.
        return VoiceStringUtil.getString2(R.string.voice_have_try);
    }

    /**
     * 获取超时错误提示文案
     *
     * @return 超时
     */
    public static String getTimeoutTip() {
        return VoiceStringUtil.getString2(R.string.voice_timeout_tips);
    }

    /**
     * 根据CloudErrorCode获取对应提示
     *
     * @param errorCode CloudErrorCode
     * @return 提示语
     */
    public static String getErrorTip(int errorCode) {
        // Codes 100, 11001 and 11015 give the weak-network tip; 10005 gives no match; 10006, 11007
        // and 11008 give the no-speech tip; 6 gives the common failure. Example: 11008 gives the
        // no-speech tip.
        switch (errorCode) {
            case CloudErrorCode.ERROR_DM_TIMEOUT:
            case CloudErrorCode.ERROR_ASR_SERVICE_UNAVAILABLE:
            case CloudErrorCode.ERROR_ASR_SERVER:
                return VoiceStringUtil.getStringFromArray(R.array.voice_weak_network);
            case CloudErrorCode.ERROR_INIT_RECOGNIZE_ENGINE_FAILED:
                return VoiceStringUtil.getString2(R.string.voice_common_fail);
            case CloudErrorCode.ERROR_NO_DOMAIN:
                return VoiceStringUtil.getStringFromArray(R.array.voice_no_match);
            case CloudErrorCode.ERROR_NO_ASR_TEXT_OR_MALFORMATED:
            case CloudErrorCode.ERROR_SPEECH_TIMEOUT:
            case CloudErrorCode.ERROR_NO_SPEECH:
                return VoiceStringUtil.getString2(R.string.voice_no_speech_tip);
            // SUCCESS_CODE, 1, 7, 17, 99 and any unlisted code all give an empty tip.
            default:
                return "";
        }
    }
}
