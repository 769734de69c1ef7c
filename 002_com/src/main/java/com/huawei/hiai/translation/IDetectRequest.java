/*
 * Carries the single text string for a language-detection request across a Parcel, written and
 * read as one string.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectRequest implements Parcelable {
    public static final Creator<IDetectRequest> CREATOR = new Creator<IDetectRequest>() {
        public IDetectRequest createFromParcel(Parcel in) {
            return new IDetectRequest(in);
        }

        public IDetectRequest[] newArray(int size) {
            return new IDetectRequest[size];
        }
    };
    private String mText;

    public IDetectRequest() {
    }

    public int describeContents() {
        return 0;
    }

    protected IDetectRequest(Parcel in) {
        this.mText = in.readString();
    }

    public String getText() {
        return this.mText;
    }

    /**
     * The field is assigned before the check, so a null argument leaves mText null and then throws
     * IllegalArgumentException.
     */
    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
    }
}
