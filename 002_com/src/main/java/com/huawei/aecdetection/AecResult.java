/*
 * Mutable holder for one AEC detection outcome: a confidence value, an environment-noise flag and
 * a support flag, each written by its own setter and read by its getter, with no checks on the
 * values.
 */
package com.huawei.aecdetection;

public class AecResult {
    private double mConfidence;
    private boolean mIsEnvironmentNoise;
    private boolean mIsSupportAec;

    public double getConfidence() {
        return this.mConfidence;
    }

    public boolean isEnvironmentNoise() {
        return this.mIsEnvironmentNoise;
    }

    public boolean isSupportAec() {
        return this.mIsSupportAec;
    }

    public void setConfidence(double confidence) {
        this.mConfidence = confidence;
    }

    public void setEnvironmentNoise(boolean environmentNoise) {
        this.mIsEnvironmentNoise = environmentNoise;
    }

    public void setSupportAec(boolean supportAec) {
        this.mIsSupportAec = supportAec;
    }

    /**
     * Shows all three fields on one line; a result with no setter called prints
     * isEnvironmentNoise=false, isSupportAec=false, confidence=0.0.
     */
    public String toString() {
        return "AecResult{isEnvironmentNoise=" + this.mIsEnvironmentNoise + ", isSupportAec=" + this.mIsSupportAec + ", confidence=" + this.mConfidence + '}';
    }
}
