/*
 * Handles the "Visible" directive: when the platform dispatches an action with that name and
 * namespace, it renews the voice session and then tells the intent manager and the visible-window
 * manager.
 */
package com.huawei.draleria.voicemodule.action;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.voicemodule.client.VoiceSessionManager;
import com.huawei.draleria.voicemodule.intent.IntentManager;

import app.util3.DraleRiaLog;
import com.huawei.hicar.voicemodule.action.VoiceActionGroup;

import ui.VisibleWindowManager;

public class VisibleDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "VisibleDirectiveGroup ";

    @Action(name = "Visible", nameSpace = "Visible")
    public int visible(Payload payload) {
        DraleRiaLog.d(TAG, "-------Visible--------");
        VoiceSessionManager.getInstance().renewSession();
        IntentManager.getInstance().onVisibleDirective();
        VisibleWindowManager.getInstance().onVisibleDirective();
        // The payload is never read, and 0 is returned on every call.
        return 0;
    }
}
