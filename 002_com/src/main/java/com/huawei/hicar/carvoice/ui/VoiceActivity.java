/*
 * Hosts a fully transparent activity that closes on the first touch of its touch view. While it
 * exists it registers itself with VoiceMaskManager as the finish callback and clears that
 * registration in onDestroy. When VoiceMaskManager calls finishActivity, the activity finishes and
 * then fires and clears every callback held by FinishCallbackRegistry, a lazily created singleton
 * whose list is guarded by its own lock.
 */
package com.huawei.hicar.carvoice.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.carvoice.ui.floatwindow.VoiceMaskManager.ActivityFinishCallback;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.app.SafeBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音activity
 *
 */
public class VoiceActivity extends SafeBaseActivity implements ActivityFinishCallback, View.OnTouchListener {
    private static final String TAG = "VoiceActivity ";

    private View touchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_voice_activity);
        touchView = findViewById(R.id.touch_view);
        touchView.setOnTouchListener(this);
        makeWindowTransparent();
        // Registration happens last in onCreate, after the views and window are ready, so a finish
        // request can only arrive for a fully set-up activity.
        VoiceMaskManager.getInstance().setActivityFinishCallback(this);
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.info(TAG, "onDestroy");
        // 卸载该Activty
        VoiceMaskManager.getInstance().setActivityFinishCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DraleRiaLog.info(TAG, "onTouch");
        finish();
        // Any action, including the first ACTION_DOWN, finishes the activity. Returning false
        // leaves the event unconsumed by this listener.
        return false;
    }

    private void makeWindowTransparent() {
        Window window = getWindow();
        if (window == null) {
            DraleRiaLog.error(TAG, "get window faild!");
            return;
        }

        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        if (windowLayoutParams != null) {
            // Alpha 0 hides the window's content while the window still receives touches, which is
            // what lets onTouch close it.
            windowLayoutParams.alpha = 0;
            window.setAttributes(windowLayoutParams);
        }
    }

    @Override
    public void finishActivity() {
        DraleRiaLog.info(TAG, "finishActivity");
        finish();
        // finish() only schedules teardown, so the registry callbacks run while this activity is
        // still alive.
        FinishCallbackRegistry.getInstance().notifyFinishCallbacks();
    }

    /**
     * finish 回调管理类
     *
     */
    public static class FinishCallbackRegistry {
        private final Object lock = new Object();

        private List<ActivityFinishCallback> callbacks = new ArrayList<>(1);

        private static FinishCallbackRegistry mInstance;

        private FinishCallbackRegistry() {
        }

        /**
         * Callbacks run while the lock is held. A callback must not call registerCallback from
         * inside finishActivity on the same thread, because the reentrant lock would let it change
         * the list during iteration.
         */
        private void notifyFinishCallbacks() {
            synchronized (lock) {
                for (ActivityFinishCallback callback : callbacks) {
                    callback.finishActivity();
                }
                // Clearing after notifying means each registration fires at most once and must be
                // renewed for the next finish.
                callbacks.clear();
            }
        }

        /**
         * Static synchronisation makes lazy creation yield a single instance even with concurrent
         * first calls.
         */
        public static synchronized FinishCallbackRegistry getInstance() {
            if (mInstance == null) {
                mInstance = new FinishCallbackRegistry();
            }
            return mInstance;
        }

        public void registerCallback(ActivityFinishCallback activityFinishCallback) {
            synchronized (lock) {
                // Null and already-registered callbacks are ignored, so each callback is held
                // once.
                if (activityFinishCallback != null && !callbacks.contains(activityFinishCallback)) {
                    this.callbacks.add(activityFinishCallback);
                }
            }
        }
    }
}
