package com.huawei.hicar.mdmp.datasocket.enums;

/**
 * 车机日志的类型，也是其压缩包的名字
 */
public enum LogType {
    /**
     * 车机日志
     */
    HILOG,

    /**
     * 车机日志压缩包
     */
    HILOGZIP,

    /**
     * 车机事件
     */
    HIEVENT
}
