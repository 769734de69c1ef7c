package com.huawei.voice.match.constant;

/**
 * 历史page对象匹配结果类型
 *
 */
public class MatchTypeConstant {
    /**
     * 成功匹配到
     */
    public static final int TYPE_SUCCESS = 0;

    /**
     * 未查到匹配内容
     */
    public static final int TYPE_NO_CONTENT = 1;

    /**
     * 历史page匹配未成功
     */
    public static final int TYPE_FAIL = 2;

    /**
     * 异常情况
     */
    public static final int TYPE_ERROR = -1;
}
