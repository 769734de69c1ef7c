package com.huawei.kit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OriginInfo Bean
 */
public class OriginInfo implements Parcelable {
    /**
     * Parcelable.Creator
     */
    public static final Creator<OriginInfo> CREATOR = new OriginInfoCreator();

    /**
     * Sequence Map
     */
    private LinkedHashMap<String, String> values;

    /**
     * Construction method
     *
     * @param values sequence values
     */
    public OriginInfo(LinkedHashMap<String, String> values) {
        // Stores the caller's map without copying, so later changes made through that reference
        // show up here.
        this.values = values;
    }

    /**
     * Get sequence values
     *
     * @return sequence values
     */
    public LinkedHashMap<String, String> getValues() {
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write value to parcel
     *
     * @param parcel parcel
     * @param i int Parcelable.WRITE_PARCELABLE_FLAGS
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // values must be non-null. A null map reads back as null, and the copy in the parcel
        // constructor then throws.
        parcel.writeMap(values);
    }

    /**
     * Read value from parcel
     *
     * @param parcel parcel
     */
    protected OriginInfo(Parcel parcel) {
        // readHashMap returns a HashMap, so it is copied to fit the declared LinkedHashMap type.
        values = new LinkedHashMap<>(parcel.readHashMap(Map.class.getClassLoader()));
    }
}
