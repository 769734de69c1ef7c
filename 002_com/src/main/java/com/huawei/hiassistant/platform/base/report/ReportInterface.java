package com.huawei.hiassistant.platform.base.report;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A channel that operation and maintenance events are reported through.
 */
public interface ReportInterface {
    /**
     * Reports one event.
     *
     * @param logcategory log category
     * @param isMonitor   whether it is a monitor event
     * @param event_id    event id
     * @param contents    the fields of the event
     */
    void reportEvent(int logcategory, boolean isMonitor, int event_id, @Nullable Map<String, ?> contents);
}
