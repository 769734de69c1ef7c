package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import com.huawei.hiassistant.platform.base.bean.recognize.RemoteRequest;

/**
 * Sends a remote request to another device in one way (DistributeStrategyFactory picks it).
 */
interface DistributeStrategy {
    /**
     * Sends the request.
     *
     * @param remoteRequest the request
     * @param callback told the result
     */
    void distribute(RemoteRequest remoteRequest, Callback callback);

    /**
     * Told how a remote request ended.
     */
    interface Callback {
        /**
         * The request ended.
         *
         * @param result 0 on success, else the error
         */
        void onDone(int result);
    }
}
