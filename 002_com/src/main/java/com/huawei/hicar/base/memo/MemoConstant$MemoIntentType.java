package com.huawei.hicar.base.memo;

/**
 * 备忘录的intent类型
 *
 */
public @interface MemoConstant$MemoIntentType {
    String DISPLAY_VALUE_CARD = "DisplayValueCard";
    String WRITE_VALUE = "WriteValue";
    String CHECK_STATUS = "CheckStatus";
    String CHECK_VALUE = "CheckValue";
    String DELETE_VALUE = "DeleteValue";
}
