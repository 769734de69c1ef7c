/*
 * Parcelable holder for a map from string keys to string values. The map is written to a Parcel as
 * a single map, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.huawei.kit.tts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class OriginInfo implements Parcelable {
    public static final Parcelable.Creator<OriginInfo> CREATOR = new Parcelable.Creator<OriginInfo>() {
        @Override
        public OriginInfo createFromParcel(Parcel source) {
            return new OriginInfo(source);
        }

        @Override
        public OriginInfo[] newArray(int size) {
            return new OriginInfo[size];
        }
    };
    private LinkedHashMap<String, String> originMap;

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show through
     * getOriginMap.
     */
    public OriginInfo(LinkedHashMap<String, String> originMap) {
        this.originMap = originMap;
    }

    protected OriginInfo(Parcel in) {
        // readHashMap returns a HashMap, so it is copied into a new LinkedHashMap to fit the
        // field's type.
        this.originMap = new LinkedHashMap<>(in.readHashMap(Map.class.getClassLoader()));
    }

    public LinkedHashMap<String, String> getOriginMap() {
        return this.originMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.originMap);
    }
}
