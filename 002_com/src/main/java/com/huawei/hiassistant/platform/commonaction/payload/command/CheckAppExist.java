package com.huawei.hiassistant.platform.commonaction.payload.command;

import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Command asking whether another app is installed: the app's package and its name. The field names
 * are the JSON keys Gson reads; unset values stay null.
 */
public class CheckAppExist extends Payload {
    private String packageName;

    private String appName;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
