/*
 * Connects the bridge SDK client and passes each connection result to the plugin callback as a
 * bundle. After the first successful connection, it asks the client for the play list. The
 * callback registered in init can fire many times, so mIsInit limits the play list query to once
 * until destroy resets the flag. Disconnects are also passed to the plugin callback.
 */
package com.huawei.draleria.qqmusic.plugin.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.qqmusic.bridge.IBridgeSdkClient;
import com.huawei.draleria.qqmusic.bridge.bean.BindCallback;
import com.huawei.draleria.qqmusic.bridge.core.ConnectorResult;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

/**
 * 媒体数据提供者<br>
 * 主要功能是调用SDK初始化，初始化媒体数据，一系列的连接操作
 *
 *
 **/
public class MediaDataProvider implements IMediaDataProvider {
    public static final String TAG = "MediaDataProvider: ";

    // 初始化标志，sdk连接回调可能多次触发，防止重复初始化媒体数据
    public boolean mIsInit = false;

    /**
     * Asks the client for the play list with an empty bundle; the call's return value, if any, is
     * not used here.
     */
    private void initMediaData(IBridgeSdkClient bridgeSdkClient) {
        LogUtils.info(TAG, "initMediaData");
        Bundle clientBundle = new Bundle();
        bridgeSdkClient.queryPlayList(clientBundle);
    }

    @Override
    public void init(Context context, Resources resource, IMediaPluginCallBack pluginCallBack, String requestId,
        IBridgeSdkClient bridgeSdkClient) {
        LogUtils.info(TAG, " request  requestId " + requestId);
        bridgeSdkClient.init(context, new ConnectorResult(new BindCallback() {
            @Override
            public void callback(int resultCode, String msg, String callbackRequestId) {
                // The bundle is built and delivered for every result code, failures included, and
                // carries the request id given to the callback rather than the one passed to init.
                Bundle bundle = new Bundle();
                bundle.putInt("PLUGIN_CONNECT_CODE", resultCode);
                bundle.putString("PLUGIN_CONNECT_MSG", msg);
                bundle.putString("PLUGIN_CONNECT_REQUEST_ID", callbackRequestId);
                bundle.putString("PLUGIN_PACKAGE_NAME", "com.tencent.qqmusic");
                if (pluginCallBack != null) {
                    LogUtils.info(TAG, "BridgeSdk callback resultCode: " + resultCode + " msg:" + msg + " requestId:"
                        + requestId);
                    pluginCallBack.onConnected(bundle);
                }
                // A nonzero code leaves the media data unloaded and the flag false, so a later
                // successful callback can still load it.
                if (resultCode != 0) {
                    LogUtils.warn(TAG, "is not Connect");
                    return;
                }
                if (!mIsInit) {
                    initMediaData(bridgeSdkClient);
                    mIsInit = true;
                }
            }

            @Override
            public void onDisConnect() {
                if (pluginCallBack != null) {
                    LogUtils.info(TAG, "onDisConnected");
                    pluginCallBack.onDisConnected();
                }
            }
        }, requestId));
    }

    @Override
    public void destroy() {
        LogUtils.info(TAG, "destroy");
        // Clearing the flag lets the next successful connection load the play list again.
        mIsInit = false;
    }
}
