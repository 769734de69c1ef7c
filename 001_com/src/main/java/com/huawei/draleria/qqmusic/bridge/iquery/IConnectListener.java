package com.huawei.draleria.qqmusic.bridge.iquery;

/**
 * IConnectListener
 *
 */
public interface IConnectListener {
    /**
     * 服务是否可用
     *
     * @param isConnected 是否可用
     */
    void onQServiceConnected(boolean isConnected);
}
