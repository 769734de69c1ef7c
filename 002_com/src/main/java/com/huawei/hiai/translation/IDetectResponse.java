/*
 * Result of language detection: the text, the detected language, an error code and a duration,
 * parcelled in that order. The public constructor sets the code to 200, while createError builds
 * an otherwise empty response carrying the given code.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectResponse implements Parcelable {
    public static final Creator<IDetectResponse> CREATOR = new Creator<IDetectResponse>() {
        public IDetectResponse createFromParcel(Parcel in) {
            return new IDetectResponse(in);
        }

        public IDetectResponse[] newArray(int size) {
            return new IDetectResponse[size];
        }
    };
    private long mDuration;
    private int mErrorCode;
    private String mLanguage;
    private String mText;

    public IDetectResponse() {
        this(200);
    }

    private IDetectResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * Only the code is set, so getText and getLanguage return null and getDuration returns 0 until
     * the setters are called.
     */
    public static final IDetectResponse createError(int errorCode) {
        return new IDetectResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads two strings, an int and a long in the same order writeToParcel writes them; any change
     * to one method must be mirrored in the other.
     */
    protected IDetectResponse(Parcel in) {
        this.mText = in.readString();
        this.mLanguage = in.readString();
        this.mErrorCode = in.readInt();
        this.mDuration = in.readLong();
    }

    public long getDuration() {
        return this.mDuration;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getText() {
        return this.mText;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Null text or language is written as a null string and comes back as null on the other side.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeString(this.mLanguage);
        dest.writeInt(this.mErrorCode);
        dest.writeLong(this.mDuration);
    }
}
