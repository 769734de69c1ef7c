package com.huawei.hiassistant.platform.base.bean.recognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.deviceai.message.NlpRecognizeInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.system.Application;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A cloud result is read into a VoiceKitMessage the way the platform reads it: its directives come
 * out as header and payload pairs, System.Application payloads merge their app lists, and the NLU
 * result is found by its directive. The full-duplex state of a turn is kept by its session and
 * interaction id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceKitMessageTest {
    private static final String RESULT = "{\"session\":{\"sessionId\":\"s1\",\"interactionId\":3},"
            + "\"directives\":["
            + "{\"header\":{\"namespace\":\"System\",\"name\":\"Application\"},\"payload\":{\"apps\":[\"a\"]}},"
            + "{\"header\":{\"namespace\":\"System\",\"name\":\"Application\"},\"payload\":{\"apps\":[\"b\"]}},"
            + "{\"header\":{\"namespace\":\"Command\",\"name\":\"NLPRecognizer\"},"
            + "\"payload\":{\"intentName\":\"CALL\",\"slots\":[{\"name\":\"contact\",\"value\":\"Ann\"}]}}]}";

    @Test
    public void cloudResultIsReadIntoDirectives() {
        VoiceKitMessage message = GsonUtils.toBean(RESULT, VoiceKitMessage.class);

        assertEquals("s1", message.getSession().getSessionId());
        assertEquals(3, message.getSession().getInteractionId());
        HeaderPayload first = message.getDirectives().get(0);
        assertTrue(first.getPayload() instanceof Application);
        first.merge(message.getDirectives().get(1));
        assertEquals(2, first.getPayload().getJsonObject().getAsJsonArray("apps").size());

        NlpRecognizeInfo nlu = message.getNluRecognizer().get();
        assertEquals("CALL", nlu.getIntentName());
        JsonObject slot = nlu.getSlots().get(0);
        assertEquals("Ann", slot.get("value").getAsString());
    }

    @Test
    public void directiveWithANullPayloadIsStillRead() {
        VoiceKitMessage message = GsonUtils.toBean("{\"directives\":[{\"header\":{\"namespace\":\"UserInteraction\","
                + "\"name\":\"DialogFinished\"},\"payload\":null}]}", VoiceKitMessage.class);

        assertEquals("UserInteraction.DialogFinished", message.getDirectives().get(0).getHeaderKey());
    }

    @Test
    public void fullDuplexStateIsKeptPerTurn() {
        Session session = GsonUtils.toBean(RESULT, VoiceKitMessage.class).getSession();
        FullDuplex.stateManager().switchTo(
                InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()), FullDuplex.State.FIRST_TURN);

        assertTrue(FullDuplex.stateManager().isFullDuplexMode());
        assertEquals(FullDuplex.State.FIRST_TURN, FullDuplex.stateManager().getCurrentState(InteractionIdInfo.build("s1", (short) 3)));
        assertNull(FullDuplex.stateManager().getCurrentState(InteractionIdInfo.build("s1", (short) 4)));

        FullDuplex.stateManager().resetState();
        assertFalse(FullDuplex.stateManager().isFullDuplexMode());
    }
}
