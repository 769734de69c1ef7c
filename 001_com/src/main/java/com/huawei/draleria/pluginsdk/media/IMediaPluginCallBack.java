package com.huawei.draleria.pluginsdk.media;

import android.os.Bundle;

/**
 * Media plugin service start callback interface
 *
 */
public interface IMediaPluginCallBack {
    /**
     * CarService connected success callback
     *
     * @param data Bundle, bundle data
     */
    void onConnected(Bundle data);

    /**
     * CarService disconnected callback
     */
    void onDisConnected();
}
