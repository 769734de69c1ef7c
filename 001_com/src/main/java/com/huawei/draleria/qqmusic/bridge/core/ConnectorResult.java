/*
 * Adapts connection outcomes to a BindCallback. connectDraleRiaResultCode turns a numeric result
 * into a code and message tagged with the stored request id, and onDisConnect forwards a
 * disconnect. Both methods do nothing when no callback was supplied.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import com.huawei.draleria.qqmusic.bridge.bean.BindCallback;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

/**
 * Turns a numeric connect result from DraleRia into a bind callback that carries a message and the
 * request id this object was built with.
 */
public class ConnectorResult {
    public static final String TAG = " ConnectorResult ";

    public BindCallback mBindCallback;
    public String mRequestId;

    public ConnectorResult(BindCallback bindCallback, String requestId) {
        this.mBindCallback = bindCallback;
        this.mRequestId = requestId;
    }

    public void connectDraleRiaResultCode(int resultCode) {
        if (mBindCallback == null) {
            LogUtils.warn(TAG, "connectDraleRiaResultCode bindCallback is null");
            return;
        }
        LogUtils.info(TAG, "connectDraleRiaResultCode " + resultCode);
        // Codes 0, 5 and 12 pass through with their own message. Any other value, for example 3,
        // is reported as code 1 with the unknown-API message, so callers only ever see 0, 1, 5 or
        // 12.
        switch (resultCode) {
            case 0:
                mBindCallback.callback(0, "The connection is successful.", mRequestId);
                break;
            case 5:
                mBindCallback.callback(5, "The API is not authorized.", mRequestId);
                break;
            case 12:
                mBindCallback.callback(12, "Not agreeing to the privacy agreement", mRequestId);
                break;
            default:
                mBindCallback.callback(1, "Error api unknown.", mRequestId);
                break;
        }
    }

    public void onDisConnect() {
        if (mBindCallback != null) {
            mBindCallback.onDisConnect();
        }
    }
}
