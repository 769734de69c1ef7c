/*
 * Stand-in for the maker's task library: called with the result of a task that succeeded.
 */
package com.huawei.hmf.tasks;

/**
 * Success callback.
 *
 * @param <T> result type
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
