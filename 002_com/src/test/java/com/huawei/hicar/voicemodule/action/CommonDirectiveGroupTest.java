package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.assistant.AssistantManager;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "What's the weather": the recognized UserInteraction Speak directive reaches the common group,
 * which has the answer spoken through the platform's speech, with the assistant in its speaking state.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDirectiveGroupTest {
    @Test
    public void answerIsSpoken() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();

        voice.recognize(directive("UserInteraction", "Speak", "{\"text\":\"It is sunny today\"}"),
                R.array.voice_common_intents);

        VoiceDirectiveHarness.waitFor(() -> voice.controller.contains(105018));
        assertTrue(voice.controller.contains(105018));
        assertEquals(3, AssistantManager.getInstance().getAssistantState());
    }
}
