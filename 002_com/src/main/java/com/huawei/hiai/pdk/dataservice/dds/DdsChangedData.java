/*
 * Describes a set of changes as three lists of key/value Entry objects, one each for inserted,
 * updated and deleted data, and moves them through an Android Parcel. writeToParcel writes the
 * lists in that order with writeTypedList, and the Parcel constructor reached through CREATOR
 * rebuilds them in the same order with Entry.CREATOR. Entry writes its key and then its value the
 * same way. Lists start empty and are returned and replaced by reference.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DdsChangedData
 */
public class DdsChangedData implements Parcelable {
    /**
     * inserted entries
     */
    private List<Entry> mInsertedData = new ArrayList<>();

    /**
     * updated entries
     */
    private List<Entry> mUpdatedData = new ArrayList<>();

    /**
     * deleted entries
     */
    private List<Entry> mDeletedData = new ArrayList<>();

    /**
     * DdsChangedData
     */
    public DdsChangedData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is part of the format: the Parcel constructor reads inserted, updated, deleted in
        // exactly this sequence, so reordering either side swaps the lists.
        dest.writeTypedList(mInsertedData);
        dest.writeTypedList(mUpdatedData);
        dest.writeTypedList(mDeletedData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR
     */
    public static final Creator<DdsChangedData> CREATOR = new Creator<DdsChangedData>() {
        @Override
        public DdsChangedData createFromParcel(Parcel in) {
            return new DdsChangedData(in);
        }

        @Override
        public DdsChangedData[] newArray(int size) {
            return new DdsChangedData[size];
        }
    };

    /**
     * Creates from parcel
     *
     * @param in in
     */
    protected DdsChangedData(Parcel in) {
        // createTypedArrayList builds a fresh ArrayList with Entry.CREATOR; a list written as null
        // comes back null rather than empty.
        mInsertedData = in.createTypedArrayList(Entry.CREATOR);
        mUpdatedData = in.createTypedArrayList(Entry.CREATOR);
        mDeletedData = in.createTypedArrayList(Entry.CREATOR);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Each list prints through Entry.toString, so the output shows every key and value, for
        // example insertedData=[Entry{key='k', value='v'}].
        return "DdsChangedData{"
                + "insertedData=" + mInsertedData
                + ", updatedData=" + mUpdatedData
                + ", deletedData=" + mDeletedData + '}';
    }

    /**
     * getInsertedData
     *
     * @return mInsertedData
     */
    public List<Entry> getInsertedData() {
        // Returns the live list, so edits change what is parcelled next.
        return mInsertedData;
    }

    /**
     * getUpdatedData
     *
     * @return mUpdatedData
     */
    public List<Entry> getUpdatedData() {
        return mUpdatedData;
    }

    /**
     * getDeletedData
     *
     * @return mDeletedData
     */
    public List<Entry> getDeletedData() {
        return mDeletedData;
    }

    /**
     * setInsertedData
     *
     * @param insertedData insertedData
     */
    public void setInsertedData(List<Entry> insertedData) {
        // Stores the given list by reference; a null list is kept and later written as null.
        mInsertedData = insertedData;
    }

    /**
     * setUpdatedData
     *
     * @param updatedData updatedData
     */
    public void setUpdatedData(List<Entry> updatedData) {
        mUpdatedData = updatedData;
    }

    /**
     * setDeletedData
     *
     * @param deletedData deletedData
     */
    public void setDeletedData(List<Entry> deletedData) {
        mDeletedData = deletedData;
    }

    /**
     * Entry
     */
    public static class Entry implements Parcelable {
        /**
         * key
         */
        private String key;

        /**
         * value
         */
        private String value;

        /**
         * Key and value stay null until set or read from a Parcel.
         */
        public Entry() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null, so an unset key or value round-trips as null.
            dest.writeString(key);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * CREATOR
         */
        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            @Override
            public Entry createFromParcel(Parcel in) {
                return new Entry(in);
            }

            @Override
            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };

        /**
         * getKey
         *
         * @return String
         */
        public String getKey() {
            return key;
        }

        /**
         * getValue
         *
         * @return String
         */
        public String getValue() {
            return value;
        }

        /**
         * setKey
         *
         * @param key key
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * setValue
         *
         * @param value value
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Creates from parcel
         *
         * @param in in
         */
        protected Entry(Parcel in) {
            // Reads key then value, matching writeToParcel.
            key = in.readString();
            value = in.readString();
        }

        @Override
        public String toString() {
            // Quotes wrap key and value, so a null field prints as 'null'.
            return "Entry{"
                    + "key='" + key + '\'' + ", value='" + value + '\'' + '}';
        }
    }
}
