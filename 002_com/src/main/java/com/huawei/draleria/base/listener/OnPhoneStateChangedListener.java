/*
 * Reports call state changes; ring, hang-up and hook must be implemented, while dialing, car
 * answer and mobile answer have defaults that only write one info log line.
 */
package com.huawei.draleria.base.listener;

import app.util3.DraleRiaLog;

/**
 * 通话状态变化
 *
 */
public interface OnPhoneStateChangedListener {

    /**
     * 来电振铃时回调
     */
    void onCallRing();

    /**
     * 挂断时回调
     */
    void onHangup();

    /**
     * 接起来电时回调
     */
    void onCallHook();

    /**
     * 拨打电话时回调
     */
    default void onCallDialing() {
        // An override replaces this log call unless it calls
        // OnPhoneStateChangedListener.super.onCallDialing().
        DraleRiaLog.info("OnPhoneStateChangedListener", "phone is on dialing");
    }

    /**
     * 车机应答来电时回调
     */
    default void onCarAnswer() {
        DraleRiaLog.info("OnPhoneStateChangedListener", "phone is in car answer");
    }

    /**
     * 手机端应答来电时回调
     */
    default void onMobileAnswer() {
        DraleRiaLog.info("OnPhoneStateChangedListener", "phone is on mobile answer");
    }
}
