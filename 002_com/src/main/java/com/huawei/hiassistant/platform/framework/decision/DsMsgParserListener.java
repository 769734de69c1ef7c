package com.huawei.hiassistant.platform.framework.decision;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;

import java.util.Optional;

/**
 * Hears the events that the decision service's messages carry.
 */
public interface DsMsgParserListener {
    /**
     * An event of a decision service message.
     *
     * @param event the event, empty when the message holds none
     */
    void onEvent(Optional<HeaderPayload> event);
}
