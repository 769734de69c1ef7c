/*
 * Text-to-speech result: a URI string, an error code and a duration travel through the Parcel,
 * while the input text and target language are held only on the local instance. Responses built by
 * the public constructor carry code 200; createError carries the caller's code with every other
 * field unset.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSResponse implements Parcelable {
    public static final Creator<ITTSResponse> CREATOR = new Creator<ITTSResponse>() {
        public ITTSResponse createFromParcel(Parcel in) {
            return new ITTSResponse(in);
        }

        public ITTSResponse[] newArray(int size) {
            return new ITTSResponse[size];
        }
    };
    private String mDesLanguage;
    private long mDuration;
    private int mErrorCode;
    private String mInput;
    private String mUri;

    public ITTSResponse() {
        this(200);
    }

    private ITTSResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public static final ITTSResponse createError(int errorCode) {
        return new ITTSResponse(errorCode);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads a string, an int and a long in the order writeToParcel writes them; mDesLanguage and
     * mInput stay null in a copy made here.
     */
    protected ITTSResponse(Parcel in) {
        this.mUri = in.readString();
        this.mErrorCode = in.readInt();
        this.mDuration = in.readLong();
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getInput() {
        return this.mInput;
    }

    public String getUri() {
        return this.mUri;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setInput(String input) {
        this.mInput = input;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    /**
     * Any change to this list of writes needs the same change in the Parcel constructor, or later
     * values shift into the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUri);
        dest.writeInt(this.mErrorCode);
        dest.writeLong(this.mDuration);
    }
}
