package com.huawei.deviceai;

import android.os.Bundle;

/**
 * DeviceAi sdk 回调信息类
 */
public class DeviceAiKitCallbackInfo {
    /**
     * DeviceAiKitCallbackInfo 返回码
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 错误码
     */
    public static final int COMMON_ERROR = -1;

    /**
     * Compare against SUCCESS (0) or COMMON_ERROR (-1); neither the constructor nor the setter
     * restricts other values.
     */
    private int resultCode;

    private Bundle content;

    /**
     * 返回信息
     *
     * @param resultCode 返回码
     * @param content 回调信息内容结果
     */
    public DeviceAiKitCallbackInfo(int resultCode, Bundle content) {
        this.resultCode = resultCode;
        // Stored as given, not copied, so later changes to the caller's Bundle show through here.
        this.content = content;
    }

    public Bundle getContent() {
        return content;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setContent(Bundle content) {
        this.content = content;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // content may be null here; it is then printed as "null".
        return "DeviceAiKitCallbackInfo{"
                + "resultCode='"
                + resultCode
                + '\''
                + ", content='"
                + content
                + '\''
                + '}';
    }
}
