/*
 * Source text to translate plus optional source and target language tags, parcelled as three
 * strings in a fixed order. The text is fixed at construction and has no setter, while the two
 * languages can be set afterwards.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IOriTextBean implements Parcelable {

    public static final Creator<IOriTextBean> CREATOR = new Creator<IOriTextBean>() {
        public IOriTextBean createFromParcel(Parcel in) {
            return new IOriTextBean(in);
        }

        public IOriTextBean[] newArray(int size) {
            return new IOriTextBean[size];
        }
    };
    private String mDesLanguage;
    private String mOriLanguage;
    private String mOriText;

    /**
     * Rejects null text; the Parcel constructor skips this check, so a parcelled copy keeps
     * whatever string was read.
     */
    public IOriTextBean(String oriText) {
        this.mOriText = oriText;
        if (this.mOriText == null) {
            throw new IllegalArgumentException("oriText can't be null");
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes text, source language, target language, matching the Parcel constructor's read order;
     * the languages may still be null, which writeString accepts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOriText);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
    }

    protected IOriTextBean(Parcel in) {
        this.mOriText = in.readString();
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public String getOriLanguage() {
        return this.mOriLanguage;
    }

    public String getOriText() {
        return this.mOriText;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }
}
