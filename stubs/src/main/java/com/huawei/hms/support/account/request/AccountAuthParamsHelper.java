/*
 * Stand-in for the maker's account SDK: builds sign-in parameters.
 */
package com.huawei.hms.support.account.request;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builder of AccountAuthParams.
 */
public class AccountAuthParamsHelper {
    private final Set<String> requested;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        requested = new LinkedHashSet<>(base.getRequested());
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        requested.add("authorizationCode");
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        requested.add("accessToken");
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        requested.add("idToken");
        return this;
    }

    public AccountAuthParamsHelper setUid() {
        requested.add("uid");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(requested);
    }
}
