package com.huawei.hicar.base.video;

/**
 * 视频语音常量
 *
 */
public class VideoConstant {
    private VideoConstant() {
    }

    /**
     * 视频指令的结果码
     */
    public @interface VideoErrorCode {
        int SUCCESS = 0;
        int FAIL = 1;
        int APP_NOT_SUPPORT = 2;
        int NO_PERMISSION = 3;
        int LOW_VERSION = 4;
        int NOT_ON_VIDEO_APP = 5;
        int NO_HANDLE = 6;
    }
}
