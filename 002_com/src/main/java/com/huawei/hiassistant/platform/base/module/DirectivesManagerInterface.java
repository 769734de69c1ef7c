package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

import java.util.List;

/**
 * Checks the directives of a recognize result before they are executed, and gives those to run.
 */
public interface DirectivesManagerInterface {
    /**
     * Checks the directives of the message.
     *
     * @param voiceKitMessage the recognize result
     * @param directives its directives
     * @return the directives to run
     */
    List<HeaderPayload> preCheckDirectives(VoiceKitMessage voiceKitMessage, List<HeaderPayload> directives);
}
