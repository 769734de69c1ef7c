package com.huawei.hiassistant.platform.base.interrupt;

import android.os.Parcel;
import android.os.Parcelable;

public class InterruptTtsInfo implements Parcelable {
    public static final Creator<InterruptTtsInfo> CREATOR = new Creator<InterruptTtsInfo>() {
        @Override
        public InterruptTtsInfo createFromParcel(Parcel parcel) {
            return new InterruptTtsInfo(parcel);
        }

        @Override
        public InterruptTtsInfo[] newArray(int i) {
            return new InterruptTtsInfo[i];
        }
    };

    /**
     * 打断后信息id
     */
    private String ttsId;

    /**
     * 打断后tts
     */
    private String tts;
    /**
     * 打断等待时间
     */
    private long interruptWaitTime = 2000;

    /**
     * 构造函数
     *
     * @param ttsId     ttsId
     * @param tts       tts
     * @param waitMills interruptWaitTime
     */
    public InterruptTtsInfo(String ttsId, String tts, long waitMills) {
        this.ttsId = ttsId;
        this.tts = tts;
        // Zero or negative waitMills keeps the 2000 default: -5 gives 2000, while 1500 gives 1500.
        if (waitMills > 0) {
            interruptWaitTime = waitMills;
        }
    }

    /**
     * parcel onWriteToParcel
     *
     * @param parcel  parcel
     * @param flagINT flagINT
     */
    @Override
    public void writeToParcel(Parcel parcel, int flagINT) {
        // A null parcel writes nothing.
        if (parcel == null) {
            return;
        }
        // The order ttsId, tts, interruptWaitTime must match the read order in the Parcel
        // constructor, because Parcel stores values by position, not by name.
        parcel.writeString(ttsId);
        parcel.writeString(tts);
        parcel.writeLong(interruptWaitTime);
    }

    /**
     * InterruptTtsInfo构造函数
     *
     * @param parcel parcel
     */
    protected InterruptTtsInfo(Parcel parcel) {
        // Java evaluates arguments left to right, so the reads follow the write order. Going
        // through the public constructor re-applies the positive-wait check.
        this(parcel.readString(), parcel.readString(), parcel.readLong());
    }

    /**
     * parcel describeContents
     *
     * @return describeContents
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * get interruptWaitTime
     *
     * @return get interruptWaitTime
     */
    public long getInterruptWaitTime() {
        return interruptWaitTime;
    }

    /**
     * get tts
     *
     * @return tts
     */
    public String getTts() {
        return tts;
    }

    /**
     * get ttsId
     *
     * @return ttsId
     */
    public String getTtsId() {
        return ttsId;
    }

    /**
     * set interruptWaitTime
     *
     * @param waitMills interruptWaitTime
     */
    public void setInterruptWaitTime(long waitMills) {
        // Same rule as the constructor: a non-positive value is ignored and the current wait is
        // kept.
        if (waitMills <= 0) {
            return;
        }
        interruptWaitTime = waitMills;
    }

    /**
     * set Tts
     *
     * @param tts tts
     */
    public void setTts(String tts) {
        this.tts = tts;
    }

    /**
     * set ttsId
     *
     * @param ttsId ttsId
     */
    public void setTtsId(String ttsId) {
        this.ttsId = ttsId;
    }
}
