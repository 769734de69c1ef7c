/*
 * Default data-service callback whose only behaviour is logging each request id and result at
 * error level.
 */
package com.huawei.deviceai;

import com.huawei.deviceai.util.LogUtils;

import java.util.Locale;

/**
 * DeviceAi Data Listener
 *
 */
public class IBaseDataServiceListener {
    private static final String TAG = "IBaseDataServiceListener";

    public void onResult(int reqId, String result) {
        LogUtils.e(TAG, String.format(Locale.ROOT, "onResult::%s#%s", reqId, result));
    }
}
