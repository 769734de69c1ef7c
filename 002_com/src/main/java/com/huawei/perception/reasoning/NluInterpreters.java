/*
 * Minimal matcher: the constructor, setConfig, init and release do nothing, and match decides only
 * by the request's action code.
 */
package com.huawei.perception.reasoning;

import android.content.Context;

public class NluInterpreters {

    private static final String TAG = "NluInterpreters";

    public NluInterpreters(Context context) {
    }

    public void setConfig(NluConfig config) {
    }

    public void init() {
    }

    public void release() {
    }

    public boolean match(ActionRequest actionRequest, NluResult2 nluResult) {
        // A null request or null result gives no match and leaves the result untouched.
        if (actionRequest == null || nluResult == null) {
            return false;
        }

        // 1002和1003交给地址提取业务处理
        if (actionRequest.getCode() == 1002 || actionRequest.getCode() == 1003) {
            nluResult.setIntent(BusinessFactory.EXTRACT_ADDRESS_KEY);
            // Only intent and engine type are set here; BusinessAgent copies source type, map type
            // and the wakeup flag after a match.
            nluResult.setEngineType(EngineType.ENGINE_REGEX);
            return true;
        }
        return false;
    }
}
