/*
 * Stand-in for the maker's account SDK, a sign-in service that is not rebuilt: no account service
 * runs here, so every sign-in fails with SIGN_IN_REQUIRED and nobody is ever signed in.
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

/**
 * The sign-in service.
 */
public class AccountAuthService {
    /** Status of a sign-in that needs the user: no account is signed in. */
    public static final int SIGN_IN_REQUIRED = 2002;

    /** Action of the account service's sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public AccountAuthParams getParams() {
        return params;
    }

    public Task<AuthAccount> silentSignIn() {
        return Task.fromException(new ApiException(SIGN_IN_REQUIRED, "no account is signed in"));
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return Task.fromResult(null);
    }

    public Task<Void> cancelAuthorization() {
        return Task.fromResult(null);
    }
}
