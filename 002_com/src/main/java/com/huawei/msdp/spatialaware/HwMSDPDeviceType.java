/*
 * Lists device kinds, each carrying a numeric code, and lets them pass through a Parcel.
 */
package com.huawei.msdp.spatialaware;

import android.os.Parcel;
import android.os.Parcelable;

public enum HwMSDPDeviceType implements Parcelable {
    SET_TOP_BOX(3),
    SMART_SPEAKER(10),
    DESKTOP_PC(11),
    LAPTOP(12),
    SMART_PHONE(14),
    SMART_PAD(17),
    THIRD_TV(46),
    SMART_WATCH(109),
    SMART_CAR(131),
    CHILDREN_WATCH(133),
    PROJECTOR(152),
    SMART_TV(156),
    THIRD_PHONE(157),
    THIRD_PAD(158),
    THIRD_LAPTOP(160),
    THIRD_SPEAKERS(167),
    LOUD_SPEAKER(174),
    SCREEN_THROWER(177),
    WHITEBOARD(178),
    LITE_HARMONY_L0(240),
    LITE_HARMONY_L1(241),
    WIFI_CAMERA(8),
    DRALERIA(2560),
    MOBILE_ELLIGENT_VISION(2561),
    SMART_DISPLAY(2562),
    DATA_CENTER(2563);

    private final int mValue;

    HwMSDPDeviceType(int value) {
        this.mValue = value;
    }

    /**
     * Returns the code given in the constructor, for example 8 for WIFI_CAMERA, which is not what
     * the parcel carries.
     */
    public int getValue() {
        return this.mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ordinal is written, not mValue, so SMART_PHONE travels as 4, not 14. Inserting or
        // reordering constants therefore changes how parcels are read back.
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<HwMSDPDeviceType> CREATOR = new Parcelable.Creator<HwMSDPDeviceType>() {
        @Override
        public HwMSDPDeviceType createFromParcel(Parcel in) {
            // The int indexes values() directly, so any value outside 0 to 25 throws
            // ArrayIndexOutOfBoundsException.
            return HwMSDPDeviceType.values()[in.readInt()];
        }

        @Override
        public HwMSDPDeviceType[] newArray(int size) {
            return new HwMSDPDeviceType[size];
        }
    };
}
