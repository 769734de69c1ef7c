/*
 * Keeps one accessibility service instance registered with PerceptionServiceHolder while it is
 * alive, and signals a statically stored ServiceConnectCallback once the system connects it.
 * Accessibility events and interrupts are ignored, so the service is held and reported rather than
 * driven by events.
 */
package com.huawei.perception.capbility.supplier.accessbility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.huawei.perception.reasoning.PerceptionLog;
import com.huawei.perception.reasoning.PerceptionServiceHolder;
import com.huawei.perception.reasoning.ServiceConnectCallback;

/**
 * accessibility service
 *
 */
public class PerceptionAccessibilityService extends AccessibilityService {

    private static final String TAG = "PerceivedService ";

    /**
     * Shared by all instances and set through setCallback; it must be set before the system
     * connects the service, otherwise onServiceConnected only logs that it is null.
     */
    private static ServiceConnectCallback sCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        PerceptionLog.info(TAG, "onCreate");
        PerceptionServiceHolder.getInstance().attachService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PerceptionLog.info(TAG, "onDestroy");
        // Passing null clears the holder's reference, so the holder stops pointing at a destroyed
        // service.
        PerceptionServiceHolder.getInstance().attachService(null);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // default implementation ignores the event
    }

    @Override
    public void onInterrupt() {
        // default implementation ignores the event
    }

    /**
     * on service connected
     */
    @Override
    protected void onServiceConnected() {
        PerceptionLog.info(TAG, "onServiceConnected");
        super.onServiceConnected();
        // Read once into a local so the null check and the call see the same value, even if
        // setCallback runs in between.
        ServiceConnectCallback callback = sCallback;
        if (callback != null) {
            callback.onServiceConnectedSuccess();
        } else {
            PerceptionLog.info(TAG, "sCallback is null");
        }
    }

    /**
     * on service unbind
     */
    @Override
    public boolean onUnbind(Intent intent) {
        PerceptionLog.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * set callback
     */
    public static void setCallback(ServiceConnectCallback callback) {
        sCallback = callback;
    }

}
