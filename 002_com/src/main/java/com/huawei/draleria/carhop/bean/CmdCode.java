/*
 * Source-retained annotation whose short constants are command codes, matching the short cmdCode
 * held by CmdRequest and SessionDataBean.
 */
package com.huawei.draleria.carhop.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CmdCode {
    public static final short CMD_CODE_CAR_NAP = 109;
    public static final short CMD_CODE_FLOW = 0;
    public static final short CMD_CODE_SEEK_CAR = 1000;
}
