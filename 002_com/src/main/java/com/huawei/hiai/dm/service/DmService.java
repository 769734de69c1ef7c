/*
 * Stands in for the client of the on-device dialog engine, which is not rebuilt and is not on this
 * device: connecting fails, and a dialog gets no response.
 */
package com.huawei.hiai.dm.service;

import android.content.Context;
import android.util.Log;

/**
 * The dialog service of the on-device engine.
 */
public class DmService {
    private static final String TAG = "DmService";

    private DmService() {
    }

    /**
     * Makes a client of the dialog service.
     *
     * @param context context
     * @return the client
     */
    public static DmService createDmService(Context context) {
        return new DmService();
    }

    /**
     * Tries to connect; with no engine the listener is told that the service can't be had.
     *
     * @param listener connection listener
     */
    public void connectService(DmConnectionListener listener) {
        Log.w(TAG, "no dialog engine on this device");
        if (listener != null) {
            listener.onConnect(DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrCode(),
                    DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrMsg());
        }
    }

    /**
     * Sends a dialog; with no engine the listener gets no response (null).
     *
     * @param request dialog request
     * @param listener response listener
     */
    public void doDialog(String request, DmServiceListener listener) {
        if (listener != null) {
            listener.onResponse(null);
        }
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
