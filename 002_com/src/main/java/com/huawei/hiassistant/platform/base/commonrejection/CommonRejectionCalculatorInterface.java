package com.huawei.hiassistant.platform.base.commonrejection;

/**
 * Works out how much front VAD time is left for the next listening in common rejection mode.
 */
public interface CommonRejectionCalculatorInterface {
    void setVadEndTimestamp(long vadEndTimestamp);

    long getVadEndTimestamp();

    void setVadStartTimestamp(long vadStartTimestamp);

    boolean isTimeOut();

    long calculateNextVadFrontTime();

    void reset();

    void setVadFrontTime(int vadFrontTime);
}
