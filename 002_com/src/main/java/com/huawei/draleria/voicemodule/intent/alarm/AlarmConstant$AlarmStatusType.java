/*
 * Alarm result codes, 0 for success and -1 for an exception, used by AlarmListener.onResult.
 */
package com.huawei.draleria.voicemodule.intent.alarm;

public @interface AlarmConstant$AlarmStatusType {
    /**
     * 错误码：成功
     */
    int RESULT_CODE_SUCCESS = 0;

    /**
     * 错误码：异常
     */
    int RESULT_CODE_EXCEPTION = -1;
}
