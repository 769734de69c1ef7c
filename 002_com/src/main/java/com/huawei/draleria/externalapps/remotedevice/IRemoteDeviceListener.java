/*
 * Callback through which a controller returns a result code and message.
 */
package com.huawei.draleria.externalapps.remotedevice;

public interface IRemoteDeviceListener {
    void callBack(int errorCode, String msg);
}
