/*
 * Turns device sensor readings into a smoothed compass heading and reports it to a
 * DegreeChangedListener. startMonitor registers a SensorListener that forwards each event to
 * processSensorEvent. That method stores pitch from accelerometer or gravity events and updates
 * targetDegree from rotation-vector events. A Handler task starts 500 ms later and then runs every
 * 30 ms, easing displayDegree toward targetDegree and reporting the value after adjustDegree.
 * stopMonitor unregisters the sensors and sets stopped, so a task already queued exits without
 * re-posting.
 */
package com.huawei.hicar.seekcar.sensor;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;
import unnamed.OrientationUtils;

public class CompassMonitor {
    /**
     * Fixed at 0.25, because the default AccelerateInterpolator squares its input (0.5 * 0.5);
     * each tick closes a quarter of the remaining gap.
     */
    private final float smoothFactor;
    private final DegreeChangedListener listener;
    private final Handler handler;
    private float displayDegree;
    private float pitch;
    private float targetDegree;
    private boolean stopped;
    private boolean initialized;
    private SensorListener sensorListener;
    /**
     * Smallest heading change, in degrees, that moves targetDegree; the one-argument constructor
     * uses 3.
     */
    private final float minChangeDegrees;
    
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            updateSmoothedDegree();
            // Removing before re-posting keeps only one pending copy of the task, even if
            // startMonitor posted another.
            handler.removeCallbacks(updateTask);
            handler.postDelayed(updateTask, 30L);
        }
    };

    public CompassMonitor(@NonNull DegreeChangedListener listener) {
        this(listener, 3);
    }

    public CompassMonitor(@NonNull DegreeChangedListener listener, int minChangeDegrees) {
        this.handler = new Handler();
        this.smoothFactor = new AccelerateInterpolator().getInterpolation(0.5f);
        this.listener = listener;
        this.minChangeDegrees = minChangeDegrees;
    }

    private void processSensorEvent(SensorEvent event) {
        if (event == null || event.sensor == null || event.values == null) {
            return;
        }

        int sensorType = event.sensor.getType();
        // Types 1 and 9 are the accelerometer and gravity sensors; both only refresh pitch and
        // never touch the heading.
        if (sensorType == 1 || sensorType == 9) {
            if (event.values.length >= 3) {
                float[] orientations = OrientationUtils.getOrientationAngles(event.values);
                // Index 1 of the angles returned for the raw values is kept as pitch, which
                // adjustDegree reads later.
                pitch = orientations[1];
            }
        }
        else if (sensorType == 11 && event.values.length >= 4) {
            float rotationAngle = OrientationUtils.getRotationAngles(event.values)[0];
            float degree = normalizeDegree(rotationAngle);
            float diff = Math.abs(degree - displayDegree);
            // Takes the shorter way round the circle: heading 359 against displayed 2 gives a raw
            // 357, which becomes 3.
            if (diff > 180f) {
                diff = 360f - diff;
            }
            // Smaller changes are ignored, so jitter below the threshold leaves targetDegree where
            // it was.
            if (diff >= minChangeDegrees) {
                targetDegree = degree;
            }
        }
    }

    // Mirrors the heading when the device is tilted far enough to face the other way
    private float adjustDegree(float degree) {
        // A pitch under 3 counts as 0. Only a pitch of 120 or more mirrors the heading: 30 becomes
        // 540 - 30 = 510, which is not wrapped back into 0..360.
        float adjustedPitch = pitch < 3 ? 0 : pitch;
        return adjustedPitch >= 120f ? 540f - degree : degree;
    }

    private float normalizeDegree(float degree) {
        // Adding 720 makes inputs down to -720 non-negative before %, since Java's % keeps the
        // sign of the dividend; -90 gives 630 % 360 = 270.
        return (degree + 720f) % 360f;
    }

    private void updateSmoothedDegree() {
        // Gaps under 1 degree produce no callback, so a settled heading stops notifying the
        // listener.
        if (Math.abs(displayDegree - targetDegree) < 1f) {
            return;
        }
        // The first update after each start jumps straight to the target instead of sweeping from
        // 0.
        if (!initialized) {
            displayDegree = targetDegree;
            listener.onDegreeChanged(adjustDegree(displayDegree));
            initialized = true;
            return;
        }
        float adjustedTarget = targetDegree;
        // Shifts the target by 360 so the ease goes the short way: displayed 350 and target 10
        // gives 370, then 350 + 20 * 0.25 = 355.
        if (adjustedTarget - displayDegree > 180f) {
            adjustedTarget -= 360f;
        } else if (adjustedTarget - displayDegree < -180f) {
            adjustedTarget += 360f;
        }
        float newDegree = displayDegree + (adjustedTarget - displayDegree) * smoothFactor;
        displayDegree = normalizeDegree(newDegree);
        listener.onDegreeChanged(adjustDegree(displayDegree));
    }

    public void startMonitor(Context context) {
        if (context == null) {
            DraleRiaLog.error("CompassMonitor ", "startMonitor context is null");
            return;
        }
        // The listener is built once and reused on later starts; only registration repeats.
        if (sensorListener == null) {
            sensorListener = new SensorListener(context) {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    processSensorEvent(event);
                }
            };
        }
        sensorListener.register(context);
        stopped = false;
        // Cleared so the first heading after a restart is applied at once.
        initialized = false;
        handler.postDelayed(updateTask, 500L);
    }

    public void stopMonitor() {
        if (sensorListener != null) {
            sensorListener.unregister();
        }
        stopped = true;
        // Drops any queued tick; together with stopped, this keeps a tick already running from
        // re-posting.
        handler.removeCallbacks(updateTask);
    }

    public interface DegreeChangedListener {
        /**
         * Degree Changed Listener
         * @param degree degree
         */
        void onDegreeChanged(float degree);
    }
}
