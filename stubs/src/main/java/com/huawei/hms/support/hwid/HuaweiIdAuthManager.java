/*
 * Stand-in for the maker's older account SDK, a sign-in service that is not rebuilt: see
 * HuaweiIdAuthService.
 */
package com.huawei.hms.support.hwid;

import android.content.Context;

import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Entry of the sign-in service.
 */
public final class HuaweiIdAuthManager {
    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }
}
