package com.huawei.hiassistant.platform.framework.decision;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

import java.util.Optional;

/**
 * The platform's listener of the decision service's robot events (an active interaction, chat or
 * topic recommendation): the event goes to the dialog as an update event of the current session,
 * through the intention handler as the north interface's update event does, and the dialog answers
 * it with a turn of its own.
 */
public class DsMsgListenerImpl implements DsMsgParserListener {
    private static final String TAG = "DsMsgListenerImpl";

    @Override
    public void onEvent(Optional<HeaderPayload> event) {
        if (!event.isPresent()) {
            KitLog.warn(TAG, "message holds no event");
            return;
        }
        Session session = new Session().setMessageName("updateEvent")
                .setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setInteractionId(BusinessFlowId.getInstance().getInteractionId());
        JsonArray events = new JsonArray();
        events.add(GsonUtils.toJsonElement(event.get()));
        JsonObject voiceEvent = new JsonObject();
        voiceEvent.add("session", GsonUtils.toJsonElement(session));
        voiceEvent.add("events", events);
        KitLog.info(TAG, "robot event " + event.get().getHeader().getName());
        FrameworkBus.msg().sendMsg(PlatformModule.VOICE_KIT_SERVICE, PlatformModule.INTENTION_HANDLER, 106013,
                voiceEvent.toString());
    }
}
