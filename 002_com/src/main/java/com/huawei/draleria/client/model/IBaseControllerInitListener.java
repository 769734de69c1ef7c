/*
 * Receives either the initialized controller or an error code and text once controller setup ends.
 */
package com.huawei.draleria.client.model;

public interface IBaseControllerInitListener {
    void onControllerError(int errorCode, String errorText);

    void onControllerInit(IBaseController iBaseController);
}
