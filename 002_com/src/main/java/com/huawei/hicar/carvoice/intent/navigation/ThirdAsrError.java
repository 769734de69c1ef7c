/*
 * Turns an error code returned by a third-party map into a toast. reportMapError logs the code and
 * maps it through MapErrorType.getErrorType. On SUCCESS it returns silently; otherwise it shows a
 * localized message. Unmapped codes and the generic COMMAND_ERROR fall to a message formatted with
 * the app name of thirdPkg.
 */
package com.huawei.hicar.carvoice.intent.navigation;

import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.intent.common.VoiceToastUtil;
import com.huawei.hicar.common.CollectionUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.voice.VoiceStringUtil;

import java.util.Locale;

/**
 * 第三方地图返回错误码处理类
 *
 */
public class ThirdAsrError {
    static void reportMapError(int errorCode, String thirdPkg) {
        DraleRiaLog.info("ThirdMapError", "third map return errorCode:" + errorCode);
        MapErrorType errorType = MapErrorType.getErrorType(errorCode);
        if (errorType == MapErrorType.SUCCESS) {
            return;
        }
        String message;
        switch (errorType) {
            case COMMAND_ERROR_BAD_NETWORK:
                message = VoiceStringUtil.getString(R.string.third_map_error_internet_error);
                break;
            case COMMAND_ERROR_IN_NAVIGATION:
                message = VoiceStringUtil.getString(R.string.third_map_error_in_navigating);
                break;
            case COMMAND_ERROR_IN_NOT_NAVIGATION:
                message = VoiceStringUtil.getString(R.string.third_map_error_not_navigation);
                break;
            case COMMAND_ERROR_NO_PERMISSION:
                message = VoiceStringUtil.getString(R.string.third_map_error_no_permission);
                break;
            default:
                message = VoiceStringUtil.getString(R.string.third_map_error_unknown_error_info);
                // The unknown-error string is a format pattern filled with the third-party app's
                // name. Locale.ROOT keeps the formatting independent of the device locale.
                message = String.format(Locale.ROOT, message, CollectionUtils.getAppName(thirdPkg));
                break;
        }

        VoiceToastUtil.showToast(message);
    }

    public enum MapErrorType {
        SUCCESS(0),
        COMMAND_ERROR(501),
        COMMAND_ERROR_IN_NOT_NAVIGATION(502),
        COMMAND_ERROR_IN_NAVIGATION(503),
        COMMAND_ERROR_NO_PERMISSION(504),
        COMMAND_ERROR_BAD_NETWORK(505);

        /**
         * Set once by the constructor; getErrorType matches incoming codes against it.
         */
        int mErrorCode;

        MapErrorType(int code) {
            this.mErrorCode = code;
        }

        /**
         * Linear search over all values. Any code other than 0 and 501 to 505 maps to
         * COMMAND_ERROR, so 404 is handled exactly like 501.
         */
        public static MapErrorType getErrorType(int errorCode) {
            for (MapErrorType type : values()) {
                if (type.getErrorCode() == errorCode) {
                    return type;
                }
            }

            return COMMAND_ERROR;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }
}
