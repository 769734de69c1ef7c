/*
 * Implements the websocket interface with a connector setup that only logs and a destroy that goes
 * to the shared CloudWebsocketManager instance.
 */
package com.huawei.hiassistant.voice.assistantcommander.networkrequest;

import com.huawei.hiassistant.platform.base.module.commander.websocket.WebsocketInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.CloudWebsocketManager;

public class WebsocketImpl implements WebsocketInterface {
    private static final String TAG = "WebsocketImpl";

    @Override // com.huawei.hiassistant.platform.base.module.commander.websocket.WebsocketInterface
    public void initConnector() {
        KitLog.debug(TAG, "initConnector");
    }

    @Override
    public void destroy() {
        // This class holds no connection state, so teardown is left entirely to the shared
        // manager.
        CloudWebsocketManager.getInstance().destroy();
    }
}
