/*
 * Holds a translated text with its source and target language tags and an error code, and flattens
 * them into an Android Parcel so the bean can cross a Binder call. writeToParcel and the Parcel
 * constructor must stay in step, because the parcel stores values by position only.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDesTextBean implements Parcelable {
    public static final Creator<IDesTextBean> CREATOR = new Creator<IDesTextBean>() {
        public IDesTextBean createFromParcel(Parcel in) {
            return new IDesTextBean(in);
        }

        public IDesTextBean[] newArray(int size) {
            return new IDesTextBean[size];
        }
    };
    private String mDesLanguage;
    private String mDesText;
    /**
     * Starts at 0 when built with the no-argument constructor; a copy made from a Parcel takes
     * whatever int was written.
     */
    private int mError = 0;
    private String mOriLanguage;

    public IDesTextBean() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes text, then source language, then target language, then error, and the Parcel
     * constructor reads back in exactly this order; swapping two string writes would put one
     * string into the other's field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDesText);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
        dest.writeInt(this.mError);
    }

    protected IDesTextBean(Parcel in) {
        this.mDesText = in.readString();
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
        this.mError = in.readInt();
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public String getDesText() {
        return this.mDesText;
    }

    public int getError() {
        return this.mError;
    }

    public String getOriLanguage() {
        return this.mOriLanguage;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setDesText(String desText) {
        this.mDesText = desText;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }
}
