package com.huawei.hiassistant.platform.framework.intentionunderstand;

import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

/**
 * The intention understand module: the understanding that the recognizer and data process deliver
 * (final and last results, NLU results with or without intents) goes on to the intention handler
 * as the understanding result, in the interaction it belongs to.
 */
public class IntentionUnderstand extends HandlerThreadModule {
    private static final String TAG = "IntentionUnderstand";

    private IntentionUnderstand() {
        super(TAG);
    }

    @Override
    protected void initInHandler() {
        KitLog.debug(TAG, "[platform init] init");
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        int type = msg.getType();
        KitLog.info(TAG, "handMsg:name->" + MessageSparse.getName(type));
        if (type == 302103 || type == 302102 || type == 307105 || type == 307112) {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_UNDERSTAND, PlatformModule.INTENTION_HANDLER, 303101,
                    msg);
        }
    }
}
