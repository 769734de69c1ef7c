/*
 * Holds the state of one voice interaction turn: the recognized text, the session id, NLU and
 * cloud results, and several status flags. It can be written to and rebuilt from a Parcel. Only
 * the cloud result is left out of the Parcel form, so a copy read back has it null. A new session
 * starts with an empty NLU result and is marked as finished.
 */
package com.huawei.deviceai;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.deviceai.nlu.NluResult;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

public class Session implements Parcelable {
    private static final String TAG = "Session";
    public String getAsrResult() {
        return asrResult;
    }

    public void setAsrResult(String asrResult) {
        this.asrResult = asrResult;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public NluResult getNluResult() {
        return nluResult;
    }

    public void setNluResult(NluResult nluResult) {
        this.nluResult = nluResult;
    }

    public VoiceKitMessage getCloudResult() {
        return cloudResult;
    }

    public void setCloudResult(VoiceKitMessage cloudResult) {
        this.cloudResult = cloudResult;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isNeedReject() {
        return isNeedReject;
    }

    public void setNeedReject(boolean needReject) {
        isNeedReject = needReject;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public boolean isFullduplex() {
        return isFullduplex;
    }

    public void setFullduplex(boolean fullduplex) {
        isFullduplex = fullduplex;
    }

    public boolean isContinueSpeech() {
        return isContinueSpeech;
    }

    public void setContinueSpeech(boolean continueSpeech) {
        isContinueSpeech = continueSpeech;
    }

    public boolean isSessionFinished() {
        return isSessionFinished;
    }

    public void setSessionFinished(boolean sessionFinished) {
        isSessionFinished = sessionFinished;
    }

    private String asrResult;
    private String sessionId;
    /**
     * Starts as an empty NluResult, so getNluResult is non-null for a freshly built session; after
     * reading from a Parcel it holds whatever readParcelable returns.
     */
    private NluResult nluResult = new NluResult();
    private VoiceKitMessage cloudResult;
    private boolean isNew;
    private boolean isNeedReject;
    private boolean isRetry;
    private boolean isFullduplex;
    private boolean isContinueSpeech;
    /**
     * A new session counts as finished until something sets this to false.
     */
    private boolean isSessionFinished = true;

    public Session() {

    }

    /**
     * Fields are read back by position, so this write order must match the Parcel constructor step
     * for step; adding a field means adding it at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asrResult);
        dest.writeString(sessionId);
        dest.writeParcelable(nluResult, flags);
        // Parcel.writeBoolean and readBoolean require Android API level 29 or higher.
        dest.writeBoolean(isNew);
        dest.writeBoolean(isNeedReject);
        dest.writeBoolean(isRetry);
        dest.writeBoolean(isFullduplex);
        dest.writeBoolean(isContinueSpeech);
        dest.writeBoolean(isSessionFinished);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; cloudResult is not read and
     * stays null.
     */
    protected Session(Parcel in) {
        asrResult = in.readString();
        sessionId = in.readString();
        // read back the same way writeParcelable stored it
        nluResult = in.readParcelable(NluResult.class.getClassLoader());
        isNew = in.readBoolean();
        isNeedReject = in.readBoolean();
        isRetry = in.readBoolean();
        isFullduplex = in.readBoolean();
        isContinueSpeech = in.readBoolean();
        isSessionFinished = in.readBoolean();
    }

    /**
     * Lets Parcel rebuild Session objects by delegating to the Parcel constructor; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that no special objects such as file descriptors are in the Parcel form.
        return 0;
    }

}
