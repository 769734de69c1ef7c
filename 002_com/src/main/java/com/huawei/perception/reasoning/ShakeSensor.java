/*
 * Detects shakes from the accelerometer and reports them through a MotionCallback. init picks a
 * speed threshold from the device model and registers a receiver for screen on and off broadcasts.
 * prepare then finds the accelerometer and registers for game-rate events on a dedicated handler
 * thread; screen broadcasts later add or remove that registration. Each accepted sample adds to a
 * shake count when an axis changes sign at sufficient speed, and three such shakes within two
 * seconds fire the callback and suspend detection until resume. The shake count, suspended flag,
 * threshold and shake and trigger times are static, so every instance shares them.
 */
package com.huawei.perception.reasoning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;
import java.util.List;

/**
 * 重力传感器
 */
public class ShakeSensor implements SensorEventListener, MotionDetector {
    private static final String TAG = "ShakeSensor ";
    private static final String SCREEN_ON_ACTION = "com.huawei.action.hwmultidisplay.SCREEN_ON";
    private static final String SCREEN_OFF_ACTION = "com.huawei.action.hwmultidisplay.SCREEN_OFF";
    private static final String SENSOR_THREAD_NAME = "sensor_thread";

    /**
     * 连续两次摇晃判断范围
     */
    private static final long TIME_WINDOW_MS = 2000;
    /**
     * 速度计算比例系数
     */
    private static final int FULL_THRESHOLD = 10000;

    /**
     * 默认摇动速度阈值
     */
    private static final int DEFAULT_THRESHOLD = 3000;

    /**
     * 特定机型的摇动速度阈值
     */
    private static final int SPECIAL_THRESHOLD = 1600;

    /**
     * 最小时间间隔
     */
    private static final int MIN_INTERVAL_MS = 70;
    /**
     * Models whose Build.MODEL contains either substring get the lower SPECIAL_THRESHOLD.
     */
    private static final List<String> DEVICE_MODELS = Arrays.asList("PAL", "DCO");
    private static final int SHAKE_COUNT_TARGET = 3;
    /**
     * Static, so suspend or resume on one instance affects all instances.
     */
    private static boolean suspended = false;
    private static int shakeCount = 0;
    private static int threshold = 0;
    private MotionCallback listener;
    private Context context;
    /**
     * Starts at 0, so the first event always passes the minimum interval check.
     */
    private long lastSampleTime;
    /**
     * The previous axes start at 0, so the first sample yields zero products and never counts as a
     * sign change.
     */
    private float prevX;
    private float prevY;
    private float prevZ;
    private HandlerThread sensorThread;
    private Handler handler;
    private SensorManager sensorManager;
    private Sensor sensor;
    private static long lastShakeTime;
    private static long lastTriggerTime;
    /**
     * Guards against registering or unregistering the screen receiver twice.
     */
    private boolean receiverRegistered;

    /**
     * 屏幕广播处理器
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if ((intent == null) || (intent.getAction() == null)) {
                PerceptionLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }
            String action = intent.getAction();
            if (SCREEN_ON_ACTION.equals(action)) {
                PerceptionLog.info(TAG, "receive notification screen on");
                // Sensor events flow only while the screen is on, and stop again on screen off.
                registerSensor();
            }
            if (SCREEN_OFF_ACTION.equals(action)) {
                PerceptionLog.info(TAG, "receive notification screen off");
                unregisterSensor();
            }

        }
    };

    private void registerReceiver() {
        if (context == null) {
            PerceptionLog.warn(TAG, "register: context is null.");
            return;
        }
        if (!receiverRegistered) {
            receiverRegistered = true;
            /**
             * 监控屏幕
             */
            IntentFilter filterScreenOn = new IntentFilter();
            filterScreenOn.addAction(SCREEN_ON_ACTION);
            filterScreenOn.addAction(SCREEN_OFF_ACTION);
            context.registerReceiver(screenReceiver, filterScreenOn);
        }
    }

    private void unregisterReceiver() {
        if (context == null) {
            PerceptionLog.warn(TAG, "unregister: context is null.");
            return;
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(screenReceiver);
        }
    }

    private void registerSensor() {
        if (sensorManager == null) {
            PerceptionLog.warn(TAG, "sensor manager is null");
            return;
        }
        if (sensor == null) {
            PerceptionLog.warn(TAG, "sensor is null");
            return;
        }

        // The handler thread is created once and reused when the sensor is registered again after
        // a screen-on broadcast; release quits it.
        if (handler == null) {
            sensorThread = new HandlerThread(SENSOR_THREAD_NAME);
            sensorThread.start();
            handler = new Handler(sensorThread.getLooper());
        }
        // Events are delivered on the sensor thread, so onSensorChanged runs there rather than on
        // the caller's thread.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void release() {
        PerceptionLog.info(TAG, "destroy");
        // The listener is cleared first, so no callback fires once release has begun.
        this.listener = null;
        unregisterSensor();
        unregisterReceiver();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        if (sensorThread != null) {
            sensorThread.quitSafely();
        }
        sensorThread = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 传感器采样率计算
        long currentTimeMs = System.currentTimeMillis();
        long sampleIntervalMs = currentTimeMs - lastSampleTime;
        // A negative interval means the wall clock moved backwards, so the sample time is cleared,
        // the shake window restarts at now, the trigger time is cleared and this event is dropped.
        if (sampleIntervalMs < 0) {
            PerceptionLog.warn(TAG, "change time !!");
            lastSampleTime = 0;
            setLastShakeTime(currentTimeMs);
            setLastTriggerTime(0);
            return;
        }
        // Events under 70 ms apart are dropped without updating lastSampleTime, so the next
        // interval is measured from the last accepted sample.
        if (sampleIntervalMs < MIN_INTERVAL_MS) {
            return;
        }
        lastSampleTime = currentTimeMs;

        // 摇晃判断
        float posX = event.values[0];
        float posY = event.values[1];
        float posZ = event.values[2];
        // Speed is the change in acceleration per millisecond scaled by 10000. For example, if X
        // goes from 15 to -15 in 100 ms, the speed is 30 / 100 * 10000 = 3000, which meets the
        // default threshold, and 15 * -15 < 0 counts as a shake.
        double speed = Math.sqrt(Math.pow((posX - prevX), 2) + Math.pow((posY - prevY), 2)
                + Math.pow((posZ - prevZ), 2))
                / sampleIntervalMs * FULL_THRESHOLD;

        if (speed >= threshold) {
            // The default threshold counts only X or Y sign changes, while the lower model
            // threshold also counts Z.
            if (threshold == DEFAULT_THRESHOLD) {
                // 默认阈值：只判断 X、Y 方向反转
                if ((((prevX * posX) < 0) || ((prevY * posY) < 0))) {
                    setShakeCount(getShakeCount() + 1);
                    setLastShakeTime(currentTimeMs);
                }
            } else {
                // 特定机型阈值：同时判断 Z 方向反转
                if (((prevX * posX) < 0) || ((prevY * posY) < 0) || ((prevZ * posZ) < 0)) {
                    setShakeCount(getShakeCount() + 1);
                    setLastShakeTime(currentTimeMs);
                }
            }
        }
        // The previous values are updated even below the threshold, so the next sign test compares
        // consecutive accepted samples.
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
        // While suspended, or when no shake has been counted within the last 2000 ms, the count
        // resets to zero. The window starts at init because init sets lastShakeTime.
        if (isSuspended() || (currentTimeMs - getLastShakeTime() > TIME_WINDOW_MS)) {
            setShakeCount(0);
            return;
        }
        // The count rises by one per event and is reset whenever it reaches three, so it never
        // exceeds SHAKE_COUNT_TARGET.
        if (getShakeCount() != SHAKE_COUNT_TARGET) {
            return;
        }

        // 距上次触发不足时间窗口时不再触发
        if ((currentTimeMs - getLastTriggerTime()) < TIME_WINDOW_MS) {
            setShakeCount(0);
            return;
        }
        setLastTriggerTime(currentTimeMs);
        // Suspension is set before the callback, so further shakes only reset the count until
        // resume is called.
        setSuspended(true);
        if (listener != null) {
            listener.onMotionDetected();
        }
        setShakeCount(0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void init(Context context, MotionCallback motionCallback) {
        PerceptionLog.info(TAG, "init");
        this.context = context;
        // 默认阈值
        threshold = DEFAULT_THRESHOLD;
        // The model string is matched by substring, and a null model keeps the default of 3000.
        String address = Build.MODEL;
        PerceptionLog.info(TAG, "init:" + address);
        if (address != null) {
            // 机型不为空时匹配特定机型
            for (String str : DEVICE_MODELS) {
                if (address.contains(str)) {
                    // 特定机型使用较低阈值
                    threshold = SPECIAL_THRESHOLD;
                    break;
                }
            }
        }
        PerceptionLog.info(TAG, "speed " + threshold);

        setLastShakeTime(System.currentTimeMillis());
        setSuspended(false);
        this.listener = motionCallback;
        // Only the screen receiver is registered here, while the sensor itself is registered in
        // prepare.
        registerReceiver();
    }

    @Override
    public void resume() {
        setSuspended(false);
    }

    private static void setLastTriggerTime(long lastTriggerTime) {
        ShakeSensor.lastTriggerTime = lastTriggerTime;
    }

    @Override
    public void prepare() {
        // Relies on the context stored by init, so init must run first.
        Object sensorObj = context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorObj instanceof SensorManager) {
            sensorManager = (SensorManager) sensorObj;
        }
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // registerSensor just logs and returns when no sensor manager or accelerometer was found.
        registerSensor();
    }

    private static void setSuspended(boolean suspended) {
        ShakeSensor.suspended = suspended;
    }

    private static void setLastShakeTime(long lastShakeTime) {
        ShakeSensor.lastShakeTime = lastShakeTime;
    }

    /**
     * Public and static, so outside code can change the count every instance uses.
     */
    public static void setShakeCount(int shakeCount) {
        ShakeSensor.shakeCount = shakeCount;
    }

    public static int getShakeCount() {
        return shakeCount;
    }

    private static boolean isSuspended() {
        return suspended;
    }

    private static long getLastShakeTime() {
        return lastShakeTime;
    }

    private static long getLastTriggerTime() {
        return lastTriggerTime;
    }

    @Override
    public void suspend() {
        // Only sets the flag, so the sensor stays registered and each event resets the count
        // instead of firing.
        setSuspended(true);
    }
}
