/*
 * Stand-in for the maker's older account SDK, a sign-in service that is not rebuilt: no account
 * service runs here, so every sign-in fails with SIGN_IN_REQUIRED.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * The sign-in service.
 */
public class HuaweiIdAuthService {
    /** Status of a sign-in that needs the user: no account is signed in. */
    public static final int SIGN_IN_REQUIRED = 2002;

    /** Action of the account service's sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public HuaweiIdAuthParams getParams() {
        return params;
    }

    public Task<AuthHuaweiId> silentSignIn() {
        return Task.fromException(new ApiException(SIGN_IN_REQUIRED, "no account is signed in"));
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
