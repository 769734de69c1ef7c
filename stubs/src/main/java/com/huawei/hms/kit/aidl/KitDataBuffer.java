/*
 * Stand-in for the maker's kit service: the JSON of one call or answer, as it crosses the binder.
 */
package com.huawei.hms.kit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A JSON message.
 */
public class KitDataBuffer implements Parcelable {
    public static final Creator<KitDataBuffer> CREATOR = new Creator<KitDataBuffer>() {
        @Override
        public KitDataBuffer createFromParcel(Parcel in) {
            return new KitDataBuffer(in.readString());
        }

        @Override
        public KitDataBuffer[] newArray(int size) {
            return new KitDataBuffer[size];
        }
    };

    /** The JSON text. */
    public String json;

    public KitDataBuffer(String json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }
}
