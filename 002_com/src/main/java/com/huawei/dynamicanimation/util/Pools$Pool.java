package com.huawei.dynamicanimation.util;

/**
 * Pool interface for same-type referenced object.
 *
 * @param <T> the pooled type
 */
public interface Pools$Pool<T> {
    /**
     * Acquire t object.
     *
     * @return the object
     */
    T acquire();

    /**
     * Release object into the pool.
     *
     * @param instance the instance
     * @return the boolean
     */
    boolean release(T instance);
}
