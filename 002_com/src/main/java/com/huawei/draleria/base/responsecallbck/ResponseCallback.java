package com.huawei.draleria.base.responsecallbck;

/**
 * Outcome of an operation on a car device (camera, screen ...) requested by voice.
 *
 */
public interface ResponseCallback {
    /**
     * The operation succeeded.
     */
    void operateSuccess();

    /**
     * The operation failed.
     */
    void operateFail();

    /**
     * The car does not support the operation.
     */
    void notSupport();

    /**
     * The device already was in the requested state.
     */
    void alreadyAtState();
}
