/*
 * Stand-in for the maker's account SDK: one permission scope that a sign-in asks for.
 */
package com.huawei.hms.support.api.entity.auth;

/**
 * A sign-in scope.
 */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
