/*
 * Stand-in for the maker's analytics SDK: decides when stored events are dropped or sent.
 */
package com.huawei.hianalytics.framework.policy;

/**
 * Storage policy.
 */
public interface IStoragePolicy {
    /**
     * What a decision is about.
     */
    enum PolicyType {
        STORAGELENGTH,
        STORAGECYCLY,
        STORAGESIZE,
        NETWORK
    }

    boolean decide(PolicyType policyType, String tableName);

    boolean decide(PolicyType policyType, String tableName, long value);
}
