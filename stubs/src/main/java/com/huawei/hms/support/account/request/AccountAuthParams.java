/*
 * Stand-in for the maker's account SDK: what a sign-in asks for.
 */
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sign-in parameters.
 */
public class AccountAuthParams {
    /** Parameters that ask for the account id only. */
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(Collections.emptySet());

    private final Set<String> requested;

    AccountAuthParams(Set<String> requested) {
        this.requested = Collections.unmodifiableSet(new LinkedHashSet<>(requested));
    }

    /**
     * What the sign-in asks for: the names of the helper's setters and the scope URIs.
     *
     * @return the requested items
     */
    public Set<String> getRequested() {
        return requested;
    }

}
