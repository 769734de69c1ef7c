package com.huawei.kit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of OriginInfo: reads it back from a parcel.
 */
public class OriginInfoCreator implements Parcelable.Creator<OriginInfo> {
    @Override
    public OriginInfo createFromParcel(Parcel parcel) {
        return new OriginInfo(parcel);
    }

    @Override
    public OriginInfo[] newArray(int size) {
        return new OriginInfo[size];
    }
}
