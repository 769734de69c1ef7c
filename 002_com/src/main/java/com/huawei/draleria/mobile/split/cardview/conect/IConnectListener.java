/*
 * Callback that receives each new socket connection state as a boolean.
 */
package com.huawei.draleria.mobile.split.cardview.conect;

/**
 * Socket连接成功监听器
 *
 */
public interface IConnectListener {
    void onConnectStateChange(boolean connected);
}
