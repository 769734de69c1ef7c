/*
 * Turns shake gestures into dispatched actions. start keeps the request and builds a shake sensor
 * wired to a callback. Unless the screen is locked or a call is active, that callback stamps the
 * start time, hands the request to the business agent and vibrates briefly. The detector field
 * holds the sensor from start until stop, which suspends, releases and drops it.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.os.Vibrator;

/**
 * 运动活动（摇一摇）
 */
public class MotionAction implements PerceptionAction {
    private static final String TAG = "MotionAc: ";
    private static final long VIBRATE_MS = 300;
    private ActionRequest listener;

    /**
     * Runs whenever the detector reports a shake, and reads the listener stored by start.
     */
    private MotionCallback motionCallback = new MotionCallback() {
        @Override
        public void onMotionDetected() {
            PerceptionLog.info(TAG, "onMotion");
            if (WindowUtil.isKeyguardLocked(ConfigManager.getInstance().getAppContext())) {
                PerceptionLog.info(TAG, "lock screen");
                pause();
                return;
            }

            if (AudioActivityDetector.getInstance().isInCall()) {
                PerceptionLog.info(TAG, "in call");
                pause();
                return;
            }
            // The start time is recorded before distributing, the same order ActionDispatcher
            // uses.
            RuntimeDataManager.getInstance().setStartTime(System.currentTimeMillis());
            BusinessAgent.getInstance().distribute(listener);
            // Vibrates for VIBRATE_MS, 300 ms, only after the request has been dispatched.
            vibrate(VIBRATE_MS);
        }
    };


    private MotionDetector detector;

    @Override
    public boolean stop() {
        PerceptionLog.info(TAG, "stopActivate");
        if (detector != null) {
            detector.suspend();
            detector.release();
            // Clearing the field makes a repeated stop or a later pause skip the detector.
            detector = null;
        }

        return true;
    }

    @Override
    public boolean start(ActionRequest listener) {
        // The request is stored before the detector is created, because the callback can fire as
        // soon as the sensor is registered.
        this.listener = listener;
        detector = new ShakeSensor();
        // init must come before prepare, since prepare reads the context that init stores.
        detector.init(ConfigManager.getInstance().getAppContext(), motionCallback);
        detector.prepare();
        return true;
    }

    @Override
    public boolean pause() {
        if (detector != null) {
            detector.resume();
        }

        return true;
    }


    /**
     * 手机震动
     *
     * @param milliseconds 时长
     */
    private void vibrate(long milliseconds) {
        Context context = ConfigManager.getInstance().getAppContext();
        Object vibrator = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator instanceof Vibrator) {
            ((Vibrator) vibrator).vibrate(milliseconds);
        }
    }
}
