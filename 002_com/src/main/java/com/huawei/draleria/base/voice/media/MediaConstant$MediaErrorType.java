package com.huawei.draleria.base.voice.media;

/**
 * 媒体相关错误类型
 *
 */
public @interface MediaConstant$MediaErrorType {

    /**
     * 成功，不需要弹窗提示，有结果
     */
    int SUCCESS = 0;

    /**
     * 失败，需要tts播报，有结果
     */
    int FAILED = 1;

    /**
     * 不支持，需要根据语义提示，无结果
     */
    int NOT_SUPPORT = 2;

    /**
     * 超时，不需要tts播报，无结果
     */
    int TIME_OUT = -200;

    /**
     * 未找到，需要根据语义提示，无结果
     */
    int NOT_FOUND = 3;

    /**
     * 未知错误类型，不需要tts播报，有结果
     */
    int OTHER = -100;
}
