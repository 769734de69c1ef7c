/*
 * Generic envelope pairing an event id and event level with a payload of any type T, which stays
 * null until setEventData is called.
 */
package com.huawei.draleria.carnap.bean;

public class NapRequest<T> {
    private T eventData;
    private String eventId;
    private String eventLevel;

    public NapRequest() {
    }

    public T getEventData() {
        return this.eventData;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getEventLevel() {
        return this.eventLevel;
    }

    public void setEventData(T eventData2) {
        this.eventData = eventData2;
    }

    public void setEventId(String eventId2) {
        this.eventId = eventId2;
    }

    public void setEventLevel(String eventLevel2) {
        this.eventLevel = eventLevel2;
    }

    /**
     * Sets only the id and level; the payload is left null, as it is with the no-argument
     * constructor.
     */
    public NapRequest(String eventId2, String eventLevel2) {
        this.eventId = eventId2;
        this.eventLevel = eventLevel2;
    }
}
