package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.utils.GsonUtil;

/**
 * One key-value request to the data service: its main data, metadata and controls, each carried as
 * JSON.
 */
public class IdsRequestData implements Parcelable {
    public static final Creator<IdsRequestData> CREATOR = new Creator<IdsRequestData>() {
        @Override
        public IdsRequestData createFromParcel(Parcel in) {
            return new IdsRequestData(in);
        }

        @Override
        public IdsRequestData[] newArray(int size) {
            return new IdsRequestData[size];
        }
    };

    private final String mIdsMainData;
    private final String mIdsEntitiesMetadata;
    private final String mIdsControls;

    public IdsRequestData(IdsMainData idsMainData, IdsEntitiesMetadata idsEntitiesMetadata, IdsControls idsControls) {
        mIdsMainData = GsonUtil.getGson().toJson(idsMainData);
        mIdsEntitiesMetadata = GsonUtil.getGson().toJson(idsEntitiesMetadata);
        mIdsControls = GsonUtil.getGson().toJson(idsControls);
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected IdsRequestData(Parcel in) {
        mIdsMainData = in.readString();
        mIdsEntitiesMetadata = in.readString();
        mIdsControls = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdsMainData);
        dest.writeString(mIdsEntitiesMetadata);
        dest.writeString(mIdsControls);
    }
}
