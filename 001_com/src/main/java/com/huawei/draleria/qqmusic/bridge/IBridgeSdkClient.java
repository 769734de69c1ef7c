package com.huawei.draleria.qqmusic.bridge;

import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataClient;
import com.huawei.draleria.qqmusic.bridge.player.IPlayCommandClient;

/**
 * Music sdk interface
 *
 */
public interface IBridgeSdkClient extends IQueryDataClient, IPlayCommandClient {
    /**
     * Create Sdk client
     *
     * @return IBridgeSdkClient
     */
    static IBridgeSdkClient create() {
        // Each call returns a new BridgeSdkClientImpl, and each one must be released with
        // destroy().
        return new BridgeSdkClientImpl();
    }

    /**
     * Unbind the service
     */
    @Override
    void destroy();
}
