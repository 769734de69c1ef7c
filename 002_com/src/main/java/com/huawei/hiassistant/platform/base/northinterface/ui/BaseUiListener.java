package com.huawei.hiassistant.platform.base.northinterface.ui;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Receives the messages that the platform passes back to the UI. The default only logs.
 */
public class BaseUiListener {
    private static final String TAG = "BaseUiListener";

    /**
     * A message for the UI arrived.
     *
     * @param voiceKitMessage the message
     */
    public void onReceive(VoiceKitMessage voiceKitMessage) {
        KitLog.debug(TAG, "onReceive");
    }
}
