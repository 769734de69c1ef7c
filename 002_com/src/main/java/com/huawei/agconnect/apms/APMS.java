/*
 * Stands in for the maker's performance-monitoring service, an analytics service that is not rebuilt: it keeps what
 * the app sets (collection address, user, whether the user allows collection); nothing is collected or sent.
 */
package com.huawei.agconnect.apms;

/**
 * The performance-monitoring entry point.
 */
public final class APMS {
    private static final APMS INSTANCE = new APMS();

    private volatile String collectionUrl = "";

    private volatile String userIdentifier = "";

    private volatile boolean isCollectionEnabled;

    private APMS() {
    }

    /**
     * Returns the one instance.
     *
     * @return the instance
     */
    public static APMS getInstance() {
        return INSTANCE;
    }

    /**
     * Sets where collected data would go.
     *
     * @param url the collection address
     */
    public void setCollectionUrl(String url) {
        collectionUrl = url == null ? "" : url;
    }

    /**
     * Sets the user the data would be filed under.
     *
     * @param identifier the user id
     */
    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier == null ? "" : identifier;
    }

    /**
     * Records whether the user allows collection.
     *
     * @param isEnabled true to allow
     */
    public void enableCollectionByUser(boolean isEnabled) {
        isCollectionEnabled = isEnabled;
    }
}
