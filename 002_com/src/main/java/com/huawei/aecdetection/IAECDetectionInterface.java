/*
 * Declares AEC detection engine operations: initialization with an Intent and a listener, plus
 * start, cancel and recycle.
 */
package com.huawei.aecdetection;

import android.content.Intent;

public interface IAECDetectionInterface {
    void cancelAecDetection();

    void initAecDetectionEngine(Intent intent, IAECDetectionListener listener);

    void recycleAecDetectionEngine();

    void startAecDetection();
}
