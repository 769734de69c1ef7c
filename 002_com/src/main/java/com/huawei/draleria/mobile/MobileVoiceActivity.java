/*
 * Invisible activity that the phone float window manager can close through a callback. onCreate
 * sets the layout, makes the window fully transparent and registers itself as the finish callback,
 * and onDestroy clears that registration. The log strings come from static helpers passed as
 * method references to the lazy log calls.
 */
package com.huawei.draleria.mobile;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;

/**
 * Transparent activity registered as the voice float window's finish callback.
 */
public class MobileVoiceActivity extends BaseMobileActivity implements PhoneFloatWindowManager.PhoneActivityFinishCallback {
    private static String getFinishLogMessage() {
        return "MobileVoiceActivity finishActivity";
    }

    private static String getWindowErrorMessage() {
        return "MobileVoiceActivity get window faild!";
    }

    private static String getCreateLogMessage() {
        return "MobileVoiceActivity onCreate";
    }

    private static String getDestroyLogMessage() {
        return "MobileVoiceActivity onDestroy";
    }

    /**
     * set Transparent Window
     */
    private void setupTransparentWindow() {
        Window window = getWindow();
        if (window == null) {
            DraleRiaLog.warnLazy(MobileVoiceActivity::getWindowErrorMessage);
            return;
        }
        WindowManager.LayoutParams windowLP = window.getAttributes();
        if (windowLP == null) {
            return;
        }
        // Alpha 0 hides the whole window. A missing window or missing attributes leave it visible.
        windowLP.alpha = 0F;
        window.setAttributes(windowLP);
    }

    @Override
    public void finishActivity() {
        DraleRiaLog.infoLazy(MobileVoiceActivity::getFinishLogMessage);
        // Entry point of the callback registered in onCreate; it only finishes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.infoLazy(MobileVoiceActivity::getCreateLogMessage);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_voice_bg_layout);
        setupTransparentWindow();
        PhoneFloatWindowManager.getInstance().setPhoneActivityFinishCallback(this);
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.infoLazy(MobileVoiceActivity::getDestroyLogMessage);
        // Cleared before super.onDestroy, so the manager no longer points at this finished
        // activity.
        PhoneFloatWindowManager.getInstance().setPhoneActivityFinishCallback(null);
        super.onDestroy();
    }
}
