/*
 * Parcelable result for a voice resource request, holding a resource id and a result code so it
 * can be passed between processes.
 */
package com.huawei.hiai.tts.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VoiceResResult for voice resource.
 */
public class VoiceResResult implements Parcelable {
    private String resId;
    private int resultCode;

    /**
     * Fields are read in the same order writeToParcel writes them, string first and then int.
     * Changing one order without the other corrupts both values.
     */
    public VoiceResResult(Parcel in) {
        resId = in.readString();
        resultCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeInt(resultCode);
    }

    /**
     * The platform uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<VoiceResResult> CREATOR = new Creator<VoiceResResult>() {
        @Override
        public VoiceResResult createFromParcel(Parcel in) {
            return new VoiceResResult(in);
        }

        @Override
        public VoiceResResult[] newArray(int size) {
            return new VoiceResResult[size];
        }
    };

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
