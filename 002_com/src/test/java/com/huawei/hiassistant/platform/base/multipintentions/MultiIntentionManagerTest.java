package com.huawei.hiassistant.platform.base.multipintentions;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache.VoiceFlowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The text spoken for a turn of two intents, as the action group filters it before speaking: the
 * second intent's short reply is swapped for another one when the first intent's reply already
 * began with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiIntentionManagerTest {
    @Test
    public void secondIntentDoesNotRepeatTheFirstIntentsShortReply() {
        IAssistantConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        Session session = new Session();

        String first = MultiIntentionManager.filter(turn(1), "0", "Simple speak text 1, the light is on.", session);
        MultiIntentionManager.setLastSpeakText(first);
        String second = MultiIntentionManager.filter(turn(2), "0", "Simple speak text 1\u3002", session);

        assertEquals("Simple speak text 2\u3002", second);
    }

    private static VoiceFlowInfo turn(int index) {
        JsonObject multiIntent = new JsonObject();
        multiIntent.addProperty("isMultiIntent", true);
        multiIntent.addProperty("currentIndex", index);
        multiIntent.addProperty("totalIndex", 2);
        IdsContext idsContext = new IdsContext();
        idsContext.getKvData().getDmContext().add("multiIntent", multiIntent);
        return new VoiceFlowInfo(0, 0, false, "intent", idsContext);
    }
}
