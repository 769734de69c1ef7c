/*
 * Parcelable message between devices whose whole content is one int message type. It is written
 * and read as a single int, so both ends of a binder call rebuild the same value.
 */
package com.huawei.msdp.spatialaware;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Message information between devices
 */
public class HwMSDPSpatialMessage implements Parcelable {
    public static final Parcelable.Creator<HwMSDPSpatialMessage> CREATOR = new Parcelable.Creator<HwMSDPSpatialMessage>() {
        @Override
        public HwMSDPSpatialMessage createFromParcel(Parcel parcel) {
            return new HwMSDPSpatialMessage(parcel);
        }

        @Override
        public HwMSDPSpatialMessage[] newArray(int i) {
            return new HwMSDPSpatialMessage[i];
        }
    };

    private final int mMsgType;

    public HwMSDPSpatialMessage(Parcel parcel) {
        // The type is the only parceled field; adding a field means changing this constructor and
        // writeToParcel in the same order.
        mMsgType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mMsgType);
    }
}
