/*
 * Stand-in for the maker's task library: called with the exception of a task that failed.
 */
package com.huawei.hmf.tasks;

/**
 * Failure callback.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
