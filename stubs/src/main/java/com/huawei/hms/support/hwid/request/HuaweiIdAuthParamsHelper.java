/*
 * Stand-in for the maker's older account SDK: builds sign-in parameters.
 */
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builder of HuaweiIdAuthParams.
 */
public class HuaweiIdAuthParamsHelper {
    private final Set<String> requested;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        requested = new LinkedHashSet<>(base.getRequested());
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        requested.add("idToken");
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        requested.add("accessToken");
        return this;
    }

    public HuaweiIdAuthParamsHelper setUid() {
        requested.add("uid");
        return this;
    }

    public HuaweiIdAuthParamsHelper setScopeList(List<Scope> scopes) {
        for (Scope scope : scopes) {
            requested.add(scope.getScopeUri());
        }
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(requested);
    }
}
