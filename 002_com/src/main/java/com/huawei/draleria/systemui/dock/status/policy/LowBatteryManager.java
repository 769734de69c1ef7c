/*
 * Keeps one shared instance that, after registerListeners, follows battery level, call state,
 * voice-assistant activity, TTS readiness and a start broadcast. Each battery update passes a
 * chain of checks. At most once per band (6 to 10, and 1 to 5) it posts a notification and, when
 * no call or voice interaction is active, speaks a notice. The TTS-ready callback and the start
 * broadcast re-run the check with the cached values, so a notice held back until then can still
 * appear. destroy unregisters everything and drops the instance, so a later getInstance needs
 * registerListeners called again.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.TtsInitCallback;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import app.util3.DraleRiaSettings;
import app.util3.DraleRiaLog;
import app.vallavia.PhoneStateController;
import proxy.VoiceCapabilityProxy;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;

/**
 * Popups low battery notification when battery level is low.
 *
 */
public class LowBatteryManager implements OnPhoneStateChangedListener, AlmeDexStateListener,
        CarBatteryManager.BatteryLevelChangeCallback, TtsInitCallback {
    private static final String TAG = "LowBatteryManager ";

    private static LowBatteryManager sInstance;

    /**
     * Stays 0 until the first battery callback, and the range check rejects 0, so re-runs before
     * then do nothing.
     */
    private int mBatteryLevel = 0;

    private boolean mIsCharging;

    private boolean mIsPluggedIn;

    private boolean mIsCalling;

    private boolean mIsVoiceInteracting;

    private boolean mIsStarted = false;

    private boolean mIsTtsInit = false;

    /**
     * Set once a notice for levels 1 to 5 has been shown; cleared by plugging in, charging, an
     * unstarted state, TTS not ready, or resetState.
     */
    private boolean mLowNotified;

    /**
     * Same as the low flag, but for levels 6 to 10.
     */
    private boolean mVeryLowNotified;

    private boolean mReceiverRegistered;

    private LowBatteryManager() {
        resetState();
    }

    /**
     * Synchronized getInstance
     *
     * @return LowBatteryManager instance
     */
    public static synchronized LowBatteryManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (sInstance == null) {
            sInstance = new LowBatteryManager();
        }
        return sInstance;
    }

    /**
     * Uses the first locale of the app configuration; returns empty when the list is null or
     * empty.
     */
    private Optional<Locale> getCurrentLocale() {
        LocaleList localeList = CarApplication.getAppContext().getResources()
                .getConfiguration().getLocales();
        if (localeList != null && !localeList.isEmpty()) {
            return Optional.ofNullable(localeList.get(0));
        }

        return Optional.empty();
    }

    /**
     * format percent
     *
     * @param percent percent value
     * @param precision the precision
     * @return the percent string
     */
    private String formatPercent(double percent, int precision) {
        NumberFormat format;
        Locale curLocale = getCurrentLocale().orElse(null);
        if (curLocale == null) {
            format = NumberFormat.getPercentInstance();
        } else {
            format = NumberFormat.getPercentInstance(curLocale);
        }
        // With precision 0 and level 8, 8 / 100 = 0.08 is formatted as a locale percent such as
        // "8%" and inserted into the notice string.
        format.setMinimumFractionDigits(precision);
        String percentStr = "";
        try {
            percentStr = format.format(percent / 100);
        } catch (ArithmeticException e) {
            DraleRiaLog.error(TAG, "format has an exception");
        }

        // An empty format result returns "", and showLowBatteryNotification then skips posting.
        if (TextUtils.isEmpty(percentStr)) {
            return "";
        }

        return CarApplication.getAppContext().getString(R.string.low_battery_notice, percentStr).trim();
    }

    private void showLowBatteryNotification(int level) {
        String percent = formatPercent(Double.valueOf(level), 0);
        if (TextUtils.isEmpty(percent)) {
            DraleRiaLog.warn(TAG, "percent is invalid");
            return;
        }

        DraleRiaLog.debug(TAG, "The battery level is " + level
                + ", the low battery notification is going to show.");
        Bundle notificationBundle = new Bundle();
        notificationBundle.putInt("large_icon_res",
                R.drawable.draleria_low_battery);
        notificationBundle.putString("packageName", "com.huawei.draleria");
        notificationBundle.putString("channelId", "low_battery_information");
        // Every post uses the same id, 20000.
        notificationBundle.putInt("id", 20000);
        notificationBundle.putInt("type", 5);
        notificationBundle.putString("title", percent);
        notificationBundle.putString("content",
                CarApplication.getAppContext().getString(R.string.low_battery_content));

        CarNotificationManager.getInstance().sendNotification(notificationBundle);
        // The notification is still posted during a call or voice interaction; only the spoken
        // notice is skipped.
        if (mIsCalling || mIsVoiceInteracting) {
            return;
        }
        DraleRiaLog.debug(TAG, "low battery voice notification is going to play");
        String text = CarApplication.getAppContext().getResources().getString(R.string.low_battery_voice_notice);
        VoiceCapabilityProxy.getInstance().setAssistantState(3);
        // When speaking finishes, the callback interrupts any continued speech and idles the
        // assistant.
        VoiceCapabilityProxy.getInstance().textToSpeak(text, () -> stopVoice());
    }

    /**
     * unregister listeners
     */
    private void unregisterListeners() {
        PhoneStateController.getInstance().removePhoneStateListener(this);
        CarBatteryManager.getInstance().removeCallback(this);
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
        VoiceCapabilityProxy.getInstance().unregisterTtsInitListener(this);

        // Unregisters only if registered, so repeated calls do not unregister twice.
        if (mReceiverRegistered) {
            CarApplication.getAppContext().unregisterReceiver(mStartReceiver);
        }
        mReceiverRegistered = false;
        resetState();
    }

    /**
     * Releases the listeners and drops the instance; the next getInstance builds a fresh,
     * unregistered one.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.unregisterListeners();
        }

        sInstance = null;
    }

    /**
     * Clears the flags but keeps the cached battery level and plug and charge values.
     */
    private void resetState() {
        mIsCalling = false;
        mIsVoiceInteracting = false;
        mLowNotified = false;
        mVeryLowNotified = false;
        mIsStarted = false;
        mIsTtsInit = false;
    }

    /**
     * register listeners
     */
    public void registerListeners() {
        PhoneStateController.getInstance().addPhoneStateListener(this);
        CarBatteryManager.getInstance().addCallback(this);
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
        VoiceCapabilityProxy.getInstance().registerTtsInitListener(this);

        if (!mReceiverRegistered) {
            IntentFilter startFilter = new IntentFilter();
            startFilter.addAction("com.huawei.draleria.ACTION_DRALERIA_STARTED");
            // Only broadcasters holding the given permission can deliver the start action.
            CarApplication.getAppContext().registerReceiver(mStartReceiver, startFilter,
                    "com.huawei.draleria.DRALERIA_PERMISSION", null);
            mReceiverRegistered = true;
        }
    }

    @Override
    public void onBatteryLevelChanged(int level, boolean pluggedIn, boolean charging) {
        mBatteryLevel = level;
        mIsCharging = charging;
        mIsPluggedIn = pluggedIn;
        // Polls TTS readiness on each update until it becomes true; onTtsInit can also set it.
        if (!mIsTtsInit) {
            mIsTtsInit = VoiceCapabilityProxy.getInstance().isTtsInit();
        }

        DraleRiaLog.debug(TAG, "level: " + level + ", isPluggedIn: " + pluggedIn
                + ", isCharging: " + charging + ", mIsCalling: " + mIsCalling
                + ", mIsVoiceInteracting: " + mIsVoiceInteracting + ", mIsStarted: "
                + mIsStarted + ", mIsTtsInit: " + mIsTtsInit);

        // Levels outside 1 to 10 return before the band flags are touched, so they do not reset
        // them.
        if (level <= 0 || level > 10) {
            DraleRiaLog.warn(TAG, "the battery level is invalid or bigger than 10.");
            return;
        }

        // Plugging in, charging, an unstarted state or TTS not ready clears both flags, so a later
        // discharge into either band notifies again.
        if (pluggedIn || charging || !mIsStarted || !mIsTtsInit) {
            mLowNotified = false;
            mVeryLowNotified = false;
            return;
        }

        // Blocks all notices until the disclaimer setting is true and no newer statement is
        // pending.
        if (!DraleRiaSettings.getInstance().initBoolean(
                "DraleRiaDisclaimer_car", "DraleRiaDisclaimer")
                || StatementManager.getInstance().needsCarStatementUpdate()) {
            DraleRiaLog.warn(TAG, "Agree Disclaimer does not allow or not agree new privacy statement");
            return;
        }

        // Each band notifies once. Example: level 8 notifies and sets mVeryLowNotified, level 7
        // stays silent, and level 5 notifies again through mLowNotified.
        if (level > 5) {
            if (!mVeryLowNotified) {
                showLowBatteryNotification(level);
            }
            mVeryLowNotified = true;
        } else {
            if (!mLowNotified) {
                showLowBatteryNotification(level);
            }
            mLowNotified = true;
        }
    }

    @Override
    public void onTtsInit() {
        DraleRiaLog.debug(TAG, "onTtsInit");
        mIsTtsInit = true;
        // Re-runs the check with cached values so a notice held back while TTS was not ready can
        // appear now.
        onBatteryLevelChanged(mBatteryLevel, mIsPluggedIn, mIsCharging);
    }

    @Override
    public void onCallHook() {
        mIsCalling = true;
    }

    @Override
    public void onCallRing() {
        mIsCalling = true;
    }

    @Override
    public void onHangup() {
        mIsCalling = false;
    }

    @Override
    public void onNewAnimationArrived(int animType, String animMsg, Intent intent) {
        // Any nonzero animation type counts as an ongoing voice interaction, which silences the
        // spoken notice.
        mIsVoiceInteracting = (animType != 0);
    }

    private static void stopVoice() {
        VoiceCapabilityProxy.getInstance().interruptContinueSpeechAndIdle();
    }

    private BroadcastReceiver mStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DraleRiaLog.warn(TAG, "start intent err:the intent is null ");
                return;
            }

            String action = intent.getAction();
            DraleRiaLog.debug(TAG, "onReceive mStartReceiver: action = " + action);
            // Marks the start and re-runs the check, since earlier updates were held back while
            // not started.
            if ("com.huawei.draleria.ACTION_DRALERIA_STARTED".equals(action)) {
                mIsStarted = true;
                onBatteryLevelChanged(mBatteryLevel, mIsPluggedIn, mIsCharging);
            }
        }
    };
}
