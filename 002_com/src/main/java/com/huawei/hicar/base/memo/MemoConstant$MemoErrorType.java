package com.huawei.hicar.base.memo;

/**
 * 备忘录操作的结果类型
 *
 */
public @interface MemoConstant$MemoErrorType {
    int SUCCESS = 0;
    int NOT_AGREE_PRIVACY = 1;
    int NOT_SUPPORT = 2;
}
