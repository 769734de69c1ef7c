/*
 * Result of a callback: a result code, a secondary code and a Bundle payload. The constructor sets
 * only the result code and content, so subResultCode stays 0 until setSubResultCode is called.
 */
package com.huawei.hiassistant.platform.base.bean;

import android.os.Bundle;

public class VoicekitCallbackInfo {
    /**
     * SUCCESS is 0 and every error constant is negative, from -1 down to -6.
     */
    public static final int SUCCESS = 0;

    public static final int COMMON_ERROR = -1;

    public static final int ERROR_TIMEOUT = -2;

    public static final int ERROR_PARAM_INVALID = -3;

    public static final int ERROR_INIT_FAILED = -4;

    public static final int ERROR_DS_NULL = -5;

    public static final int ERROR_EXECUTE_FAILED = -6;

    private int resultCode;

    private int subResultCode;

    private Bundle content;

    public VoicekitCallbackInfo(int resultCode, Bundle content) {
        this.resultCode = resultCode;
        this.content = content;
    }

    public int getSubResultCode() {
        return this.subResultCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setSubResultCode(int subResultCode) {
        this.subResultCode = subResultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Bundle getContent() {
        return this.content;
    }

    public void setContent(Bundle content) {
        this.content = content;
    }

    /**
     * content may be null here; it is then printed as "null".
     */
    public String toString() {
        // Each code is wrapped in single quotes, e.g. resultCode 0 prints as resultCode='0'.
        return "VoicekitCallbackInfo{resultCode='" + this.resultCode + '\'' + ", subResultCode='" + this.subResultCode + '\'' + ", content='" + this.content + '\'' + '}';
    }
}
