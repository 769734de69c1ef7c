/*
 * Mutable holder for one nap message: a version string plus delay time, operation type and rest
 * time, each read and written through plain accessors with no checks or conversion.
 */
package com.huawei.draleria.carnap.bean;

public class NapMessage {
    private String carVersion;
    private long delayTime;
    private int operType;
    private long restTime;

    public String getCarVersion() {
        return this.carVersion;
    }

    public long getDelayTime() {
        return this.delayTime;
    }

    public int getOperType() {
        return this.operType;
    }

    public long getRestTime() {
        return this.restTime;
    }

    public void setCarVersion(String carVersion2) {
        this.carVersion = carVersion2;
    }

    public void setDelayTime(long delayTime2) {
        this.delayTime = delayTime2;
    }

    public void setOperType(int operType2) {
        this.operType = operType2;
    }

    public void setRestTime(long restTime2) {
        this.restTime = restTime2;
    }
}
