/*
 * A fully transparent activity tied to VoiceMaskManager: onCreate registers it as the manager's
 * finish callback and onDestroy clears that registration. Through its ActivityFinishCallback
 * methods it can be finished or moved to the back. Finishing also runs every callback queued in
 * the nested FinishCallbackRegistry singleton and then empties the registry. A touch on the root
 * view finishes the activity.
 */
package com.huawei.draleria.voicemodule.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.draleria.base.app.SafeBaseActivity;
import com.huawei.draleria.base.listener.ActivityFinishCallback;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * VoiceActivity
 *
 */
public class VoiceActivity extends SafeBaseActivity implements ActivityFinishCallback, View.OnTouchListener {
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.info("VoiceActivity ", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        rootView = findViewById(R.id.voice_root_view);
        rootView.setOnTouchListener(this);
        makeWindowTransparent();
        VoiceMaskManager.getInstance().setFinishCallback(this);
    }

    private void makeWindowTransparent() {
        Window activityWindow = getWindow();
        if (activityWindow == null) {
            DraleRiaLog.warn("VoiceActivity ", "get window faild!");
            return;
        }
        WindowManager.LayoutParams attributes = activityWindow.getAttributes();
        if (attributes != null) {
            // Window alpha 0 makes the whole window invisible while the activity stays in front.
            attributes.alpha = 0;
            activityWindow.setAttributes(attributes);
        }
    }

    @Override
    public void finishActivity() {
        DraleRiaLog.info("VoiceActivity ", "finishActivity");
        finish();
        // Runs after finish() so every callback in the registry is finished too; the registry is
        // cleared afterward, so each registration runs at most once.
        FinishCallbackRegistry.getInstance().dispatchFinish();
    }

    @Override
    public void hideActivity() {
        DraleRiaLog.info("VoiceActivity ", "hideActivity");
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.info("VoiceActivity ", "onDestroy");
        // Sets the manager's callback to null before destroy, undoing the registration made in
        // onCreate.
        VoiceMaskManager.getInstance().setFinishCallback(null);
        super.onDestroy();
    }

    /**
     * FinishCallbackRegistry
     */
    public static class FinishCallbackRegistry {
        private static FinishCallbackRegistry instance;

        /**
         * Guards the callback list for both dispatch and add; getInstance is synchronized on the
         * class instead.
         */
        private final Object lock = new Object();

        private List<ActivityFinishCallback> callbacks = new ArrayList<>(1);

        public static synchronized FinishCallbackRegistry getInstance() {
            if (instance == null) {
                instance = new FinishCallbackRegistry();
            }
            return instance;
        }

        private FinishCallbackRegistry() {
        }

        private void dispatchFinish() {
            synchronized (lock) {
                for (ActivityFinishCallback callback : callbacks) {
                    callback.finishActivity();
                }
                callbacks.clear();
            }
        }

        /**
         * add activity finish callback
         *
         * @param callback callback
         */
        public void addCallback(ActivityFinishCallback callback) {
            synchronized (lock) {
                // Null and an already registered callback are ignored, so each callback is kept
                // once.
                if (callback != null && !callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        DraleRiaLog.info("VoiceActivity ", "onTouch");
        finish();
        // Returns false so the touch is not consumed and the view's own touch handling still runs.
        return false;
    }
}
