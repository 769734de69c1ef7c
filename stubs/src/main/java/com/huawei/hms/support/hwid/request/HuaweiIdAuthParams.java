/*
 * Stand-in for the maker's older account SDK: what a sign-in asks for.
 */
package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sign-in parameters.
 */
public class HuaweiIdAuthParams {
    /** Parameters that ask for the account id only. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(Collections.emptySet());

    private final Set<String> requested;

    HuaweiIdAuthParams(Set<String> requested) {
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
