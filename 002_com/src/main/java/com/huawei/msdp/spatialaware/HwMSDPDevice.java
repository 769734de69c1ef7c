package com.huawei.msdp.spatialaware;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device that the spatial awareness service reports on or is asked about: its id and type, in
 * that order in the parcel.
 */
public class HwMSDPDevice implements Parcelable {
    public static final Parcelable.Creator<HwMSDPDevice> CREATOR = new Parcelable.Creator<HwMSDPDevice>() {
        @Override
        public HwMSDPDevice createFromParcel(Parcel parcel) {
            return new HwMSDPDevice(parcel);
        }

        @Override
        public HwMSDPDevice[] newArray(int size) {
            return new HwMSDPDevice[size];
        }
    };

    private final String deviceId;

    private final HwMSDPDeviceType deviceType;

    public HwMSDPDevice(Parcel parcel) {
        deviceId = parcel.readString();
        deviceType = parcel.readInt() != 0 ? HwMSDPDeviceType.CREATOR.createFromParcel(parcel) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceId);
        if (deviceType == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            deviceType.writeToParcel(out, flags);
        }
    }
}
