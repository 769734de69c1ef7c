/*
 * Turns an ImageView into the tap target that starts voice input, and keeps its visibility
 * opposite to the floating animation in QuameZoAnimationManager. The view is shown while that
 * animation is paused and hidden while it runs, so only one voice entry point is visible at a
 * time. A null view makes the constructor do nothing: no icon is set, no click handler is attached
 * and no callback is registered. release has to be called to remove the callback from the shared
 * manager, which otherwise keeps this object reachable.
 */
package com.huawei.draleria.mobile.voice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import mode.ModeSwitchContext;
import proxy.VoiceCapabilityProxy;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

public class VoiceModeSwitchImpl implements IVoiceModeSwitch {
    /**
     * Inverts the manager's events: when the floating animation resumes, this button hides, and
     * when it pauses, the button shows.
     */
    private QuameZoAnimationManager.FloatWindowQuameZoChangeCallback callback = new QuameZoAnimationManager.FloatWindowQuameZoChangeCallback() {
        @Override // com.huawei.draleria.mobile.voice.QuameZoAnimationManager.FloatWindowQuameZoChangeCallback
        public void floatWindowQuameZoOnResume() {
            VoiceModeSwitchImpl.this.hideQuameZo();
        }

        @Override // com.huawei.draleria.mobile.voice.QuameZoAnimationManager.FloatWindowQuameZoChangeCallback
        public void floatWindowQuameZoOnPause() {
            VoiceModeSwitchImpl.this.showQuameZo();
        }
    };
    private ImageView quameZoView;

    public VoiceModeSwitchImpl(ImageView quameZoView) {
        if (quameZoView != null) {
            this.quameZoView = quameZoView;
            quameZoView.setImageResource(QuameZoAnimationManager.getInstance().getQuameZoIconRes());
            // The click handler reads the application context at click time, not the context of
            // the view.
            this.quameZoView.setOnClickListener(view -> onQuameZoClick(view));
            registerCallback();
        }
    }

    private static void onQuameZoClick(View view) {
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("VoiceModeSwitchImpl ", "mAppContext is null.");
        } else if (DialUtils.isRinging() && ModeSwitchContext.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            DraleRiaLog.warn("VoiceModeSwitchImpl ", "Current mode is PHONE_ALONE and isPhoneRinging is true.");
            CommonWrapperUtil.showToastThrottled(context, R.string.voice_unable_to_record);
        } else {
            VoiceCapabilityProxy.getInstance().startSolleDor("surfaceClick", BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
        }
    }

    @Override // com.huawei.draleria.mobile.voice.IVoiceModeSwitch
    public void hideQuameZo() {
        ImageView imageView = this.quameZoView;
        // Only a VISIBLE view becomes INVISIBLE, which keeps its layout space; a view that is GONE
        // stays GONE.
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            this.quameZoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override // com.huawei.draleria.mobile.voice.IVoiceModeSwitch
    public void release() {
        unregisterCallback();
        // After release, hideQuameZo does nothing and showQuameZo only logs a warning.
        this.quameZoView = null;
    }

    @Override // com.huawei.draleria.mobile.voice.IVoiceModeSwitch
    public void showQuameZo() {
        ImageView imageView = this.quameZoView;
        if (imageView == null) {
            DraleRiaLog.warn("VoiceModeSwitchImpl ", "showQuameZo, mQuameZoView is null");
        } else if (imageView.getVisibility() != View.VISIBLE) {
            this.quameZoView.setVisibility(View.VISIBLE);
        }
    }

    private void registerCallback() {
        QuameZoAnimationManager.getInstance().addCallback(this.callback);
    }

    private void unregisterCallback() {
        QuameZoAnimationManager.getInstance().removeCallback(this.callback);
    }
}
