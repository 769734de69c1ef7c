/*
 * Contract for sending one event id with optional string parameters to a reporting backend.
 */
package com.huawei.hiassistant.platform.base.report;

import androidx.annotation.Nullable;

import java.util.Map;

public interface OperationReportInterface {

    void reportEvent(int eventId, @Nullable Map<String, String> map);
}
