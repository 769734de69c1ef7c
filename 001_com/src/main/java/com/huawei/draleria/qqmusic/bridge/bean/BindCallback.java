package com.huawei.draleria.qqmusic.bridge.bean;

/**
 * Interface of song info bind callback
 *
 */
public interface BindCallback {
    /**
     * CommonCallback callback interface
     *
     * @param bindState int, bind state
     * @param msg String, message
     * @param data String, data
     */
    void callback(int bindState, String msg, String data);

    /**
     * onDisConnect object, on disconnect object
     *
     */
    void onDisConnect();
}
