/*
 * Base for park events, holding a fixed event type and a settable integer result. Type values come
 * from the ParkEventType constants, and subclasses pass one to the constructor.
 */
package com.huawei.draleria.client.bean.park;

public class ParkEventBase {
    private final int eventType;
    /**
     * Starts at zero until setResult is called.
     */
    private int result;

    /**
     * Annotation type whose constants list the allowed event types; it marks int parameters that
     * must take one of them.
     */
    public @interface ParkEventType {
        public static final int DATABASE_INFO = 5;
        public static final int DISCONNECT_CAR = 3;
        public static final int LOCATION_INFO = 4;
        public static final int REQ_CAMERA_PERMISSION = 2;
        public static final int TAKE_PICTURE = 1;
    }

    /**
     * The type is final, so an event never changes kind after it is built.
     */
    public ParkEventBase(@ParkEventType int type) {
        this.eventType = type;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String toString() {
        return "==ParkEventBase->mEventType: " + this.eventType + "mResult: " + this.result;
    }
}
