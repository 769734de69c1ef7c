/*
 * Text-to-speech request holding the text and its language, parcelled as two strings with the text
 * first. Both setters reject null.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSRequest implements Parcelable {
    public static final Creator<ITTSRequest> CREATOR = new Creator<ITTSRequest>() {
        public ITTSRequest createFromParcel(Parcel in) {
            return new ITTSRequest(in);
        }

        public ITTSRequest[] newArray(int size) {
            return new ITTSRequest[size];
        }
    };
    private String mLanguage;
    private String mText;

    public ITTSRequest() {
    }

    public int describeContents() {
        return 0;
    }

    protected ITTSRequest(Parcel in) {
        this.mText = in.readString();
        this.mLanguage = in.readString();
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * Assigns first and then throws IllegalArgumentException on null, so the field is null after a
     * failed call; setText below behaves the same way.
     */
    public void setLanguage(String language) {
        this.mLanguage = language;
        if (this.mLanguage == null) {
            throw new IllegalArgumentException("language can't be null");
        }
    }

    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    /**
     * The Parcel constructor reads text then language; if no setter ran, the default constructor's
     * null fields are written as null strings.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeString(this.mLanguage);
    }
}
