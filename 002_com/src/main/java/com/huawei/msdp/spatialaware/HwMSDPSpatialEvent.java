/*
 * Parcelable value object for one spatial event: a position, an event type, a device id and name,
 * an action, a state and a value. CREATOR rebuilds it from a Parcel through the Parcel
 * constructor, and writeToParcel writes it back in the same field order.
 */
package com.huawei.msdp.spatialaware;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Spatial location information, such as the position of a device,
 * the relative position between devices, and the relative position between
 * devices and the accuracy of the relative position.
 */
public class HwMSDPSpatialEvent implements Parcelable {
    private float eventValue;

    private int eventAction;

    private int eventState;

    private float positionX;

    private float positionY;

    private float positionZ;

    private String deviceId;

    /**
     * The only constructor here is the Parcel one, and it overwrites this default with the
     * parceled type.
     */
    private int eventType = 1;

    private String deviceName;

    public static final Parcelable.Creator<HwMSDPSpatialEvent> CREATOR = new Parcelable.Creator<HwMSDPSpatialEvent>() {
        public HwMSDPSpatialEvent createFromParcel(Parcel parcel) {
            return new HwMSDPSpatialEvent(parcel);
        }

        public HwMSDPSpatialEvent[] newArray(int i) {
            return new HwMSDPSpatialEvent[i];
        }
    };

    /**
     * Reads nine values in a fixed order that must match writeToParcel exactly; moving one field
     * on either side shifts every field read after it.
     */
    public HwMSDPSpatialEvent(Parcel parcel) {
        positionX = parcel.readFloat();
        positionY = parcel.readFloat();
        positionZ = parcel.readFloat();
        eventType = parcel.readInt();
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        eventAction = parcel.readInt();
        eventState = parcel.readInt();
        eventValue = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(positionX);
        out.writeFloat(positionY);
        out.writeFloat(positionZ);
        out.writeInt(eventType);
        out.writeString(deviceId);
        out.writeString(deviceName);
        out.writeInt(eventAction);
        out.writeInt(eventState);
        out.writeFloat(eventValue);
    }

    /**
     * Get event actions
     *
     * @return int Event's action
     */
    public int getEventAction() {
        return eventAction;
    }
}
