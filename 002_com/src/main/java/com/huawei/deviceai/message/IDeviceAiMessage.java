/*
 * Read-only view of a device AI message: error codes, latency and flags, the directive, event and
 * context lists, and derived values such as the displayed ASR text and intent name;
 * DeviceAiMessage implements it.
 */
package com.huawei.deviceai.message;

import java.util.List;

public interface IDeviceAiMessage {
    List<HeaderPayload> getContexts();

    int getDirectiveType();

    List<HeaderPayload> getDirectives();

    String getDisplayAsrText();

    int getErrorCode();

    String getErrorMsg();

    String getEventType();

    List<HeaderPayload> getEvents();

    String getIntentName();

    int getLatency();

    int getOriErrorCode();

    String getOriginContent();

    int getResultSourceType();

    boolean isDisplayAsrFinish();

    boolean isIgnore();

    boolean isLastNlp();

    boolean isStillRecognize();

    boolean isTest();
}
