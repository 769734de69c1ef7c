/*
 * Wraps one integer status, given at construction and changeable later through setStatus.
 */
package com.huawei.draleria.carnap.bean;

public class NapStatusMessage {
    private int mStatus;

    public NapStatusMessage(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
