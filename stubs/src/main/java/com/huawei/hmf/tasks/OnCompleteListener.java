/*
 * Stand-in for the maker's task library: called with a task once it has finished.
 */
package com.huawei.hmf.tasks;

/**
 * Completion callback.
 *
 * @param <T> result type
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
