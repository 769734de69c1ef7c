/*
 * Stand-in for the maker's device-profile store: the client, when the store could be reached.
 */
package com.huawei.profile.client.profile;

/**
 * A client or nothing.
 */
public final class ProfileOptional {
    private final Object client;

    ProfileOptional(Object client) {
        this.client = client;
    }

    public boolean isPresent() {
        return client != null;
    }

    public Object get() {
        return client;
    }
}
