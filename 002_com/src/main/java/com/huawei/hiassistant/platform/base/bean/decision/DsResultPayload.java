package com.huawei.hiassistant.platform.base.bean.decision;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of the decision service's answer to an event registration: 0 when every event was
 * registered, else the result of each event.
 */
public class DsResultPayload {
    private int resultCode;

    private List<DsEventResult> resultData = new ArrayList<>();

    public int getResultCode() {
        return resultCode;
    }

    public List<DsEventResult> getResultData() {
        return resultData;
    }

    /**
     * The result for one event.
     */
    public static class DsEventResult {
        private String event;

        public String getEvent() {
            return event;
        }
    }
}
