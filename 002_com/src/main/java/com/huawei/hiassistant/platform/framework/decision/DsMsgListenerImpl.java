package com.huawei.hiassistant.platform.framework.decision;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * The platform's listener of decision service events.
 * (Written on the assistant-start branch only so that the north interface builds; the decision
 * side's own issue fills it.)
 */
public class DsMsgListenerImpl implements DsMsgParserListener {
    private static final String TAG = "DsMsgListenerImpl";

    @Override
    public void onEvent(Optional<HeaderPayload> event) {
        KitLog.info(TAG, "onEvent " + event.isPresent());
    }
}
