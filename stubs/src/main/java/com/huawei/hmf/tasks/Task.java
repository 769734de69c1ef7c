/*
 * Stand-in for the maker's task library: the result of an asynchronous call. A listener added
 * before the task finishes is called when it finishes; one added after is called at once.
 */
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * An asynchronous result.
 *
 * @param <T> result type
 */
public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * A task that has succeeded.
     *
     * @param result the result
     * @param <T> result type
     * @return the task
     */
    public static <T> Task<T> fromResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    /**
     * A task that has failed.
     *
     * @param exception the failure
     * @param <T> result type
     * @return the task
     */
    public static <T> Task<T> fromException(Exception exception) {
        Task<T> task = new Task<>();
        task.setException(exception);
        return task;
    }

    /**
     * Finishes the task with a result.
     *
     * @param value the result
     */
    public void setResult(T value) {
        finish(value, null);
    }

    /**
     * Finishes the task with a failure.
     *
     * @param failure the failure
     */
    public void setException(Exception failure) {
        finish(null, failure);
    }

    private void finish(T value, Exception failure) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("task already complete");
            }
            complete = true;
            result = value;
            exception = failure;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toCall) {
            listener.onComplete(this);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Calls the listener once the task has finished.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /**
     * Calls the listener if the task succeeds.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    /**
     * Calls the listener if the task fails.
     *
     * @param listener the listener
     * @return this task
     */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                listener.onFailure(task.getException());
            }
        });
    }
}
