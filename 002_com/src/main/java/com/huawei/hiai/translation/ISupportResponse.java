/*
 * Lists the language codes supported by an engine, together with an engine type number and an
 * error code. The default constructor sets 200 and createError sets the caller's code; both start
 * with an empty list, so getLanguages is not null unless setLanguages was given null.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ISupportResponse implements Parcelable {
    public static final Creator<ISupportResponse> CREATOR = new Creator<ISupportResponse>() {
        public ISupportResponse createFromParcel(Parcel in) {
            return new ISupportResponse(in);
        }

        public ISupportResponse[] newArray(int size) {
            return new ISupportResponse[size];
        }
    };
    private int mEngineType;
    private int mErrorCode;
    private List<String> mLanguages;

    public ISupportResponse() {
        this(200);
    }

    private ISupportResponse(int errorCode) {
        this.mLanguages = new ArrayList();
        this.mErrorCode = errorCode;
    }

    public static final ISupportResponse createError(int errorCode) {
        return new ISupportResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The list is created before readList fills it, and it must be read first because
     * writeToParcel writes it ahead of the engine type and then the error code.
     */
    protected ISupportResponse(Parcel in) {
        this.mLanguages = new ArrayList();
        in.readList(this.mLanguages, String.class.getClassLoader());
        this.mEngineType = in.readInt();
        this.mErrorCode = in.readInt();
    }

    public int getEngineType() {
        return this.mEngineType;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this response and in
     * any later parcelling.
     */
    public List<String> getLanguages() {
        return this.mLanguages;
    }

    public void setEngineType(int engineType) {
        this.mEngineType = engineType;
    }

    public void setLanguages(List<String> languages) {
        this.mLanguages = languages;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mLanguages);
        dest.writeInt(this.mEngineType);
        dest.writeInt(this.mErrorCode);
    }
}
