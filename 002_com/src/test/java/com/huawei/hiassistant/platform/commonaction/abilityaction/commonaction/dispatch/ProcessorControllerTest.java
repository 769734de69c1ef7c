package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor;
import com.huawei.hiassistant.platform.commonaction.payload.command.ProviderPayload;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A provider's reply is handed to the processor its fields name; a reply with a return code is a
 * skill's, whose speech is the command's speak template for that code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessorControllerTest {
    @Test
    public void skillReplySpeaksTheTemplateFilledWithItsSpeakData() {
        ProviderPayload payload = GsonUtils.toBean("{\"responses\":[{\"resultCode\":\"0\","
                + "\"commandUserInteractionSpeak\":{\"text\":\"Calling #{name}\"}}]}", ProviderPayload.class);
        Bundle reply = new Bundle();
        reply.putString("retCode", "0");
        reply.putString("speakData", "{\"name\":\"Tom\"}");
        List<String> spoken = new CopyOnWriteArrayList<>();
        IRespProcessor.ActionCallback callback = (IRespProcessor.ActionCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IRespProcessor.ActionCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSendTextToSpeak")) {
                        spoken.add((String) args[1]);
                    }
                    return null;
                });

        assertEquals(1, ProcessorController.dispatch(reply, CommandContextType.PROVIDER, payload, callback));
        assertEquals(List.of("Calling Tom"), spoken);
    }
}
