/*
 * Stand-in for the maker's account SDK, a sign-in service that is not rebuilt: see
 * AccountAuthService. A sign-in result can't come back, since no sign-in screen exists.
 */
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Entry of the sign-in service.
 */
public final class AccountAuthManager {
    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        return Task.fromException(new ApiException(AccountAuthService.SIGN_IN_REQUIRED, "no account is signed in"));
    }
}
