/*
 * Holds an ordered list of IdsRequestData and moves it through an Android Parcel. Callers append
 * items one at a time or replace the whole list. writeToParcel writes the list, and the Parcel
 * constructor, reached through CREATOR, rebuilds it with this class's loader.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsRequestDataBatch implements Parcelable {

    private static final String TAG = IdsRequestDataBatch.class.getSimpleName();

    /**
     * Starts as an empty ArrayList so appending works on a fresh instance; if
     * setIdsRequestDataList stores null, appending then throws NullPointerException.
     */
    private List<IdsRequestData> mIdsRequestDataList = new ArrayList<>();

    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {
        @Override
        public IdsRequestDataBatch createFromParcel(Parcel in) {
            return new IdsRequestDataBatch(in);
        }

        @Override
        public IdsRequestDataBatch[] newArray(int size) {
            return new IdsRequestDataBatch[size];
        }
    };

    protected IdsRequestDataBatch(Parcel in) {
        // readArrayList restores each element through this class's loader and yields an untyped
        // list.
        mIdsRequestDataList = in.readArrayList(getClass().getClassLoader());
    }

    public IdsRequestDataBatch(){}

    /**
     * Append IdsRequestData to IdsRequestDataBatch
     *
     * @param idsRequestData request data
     */
    public void appendIdsRequestData(IdsRequestData idsRequestData) {
        mIdsRequestDataList.add(idsRequestData);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get IdsRequestData list
     *
     * @return mIdsRequestDataList
     */
    public List<IdsRequestData> getIdsRequestDataList() {
        // Returns the live list, not a copy, so caller edits show up in the next writeToParcel.
        return mIdsRequestDataList;
    }

    /**
     * Set request data list
     *
     * @param idsRequestDataList IdsRequestData list
     */
    public void setIdsRequestDataList(List<IdsRequestData> idsRequestDataList) {
        mIdsRequestDataList = idsRequestDataList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mIdsRequestDataList);
    }
}
