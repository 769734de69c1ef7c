/*
 * Connects the wakeup ability interface to WakeupAbilityController. initWakeupEngine starts the
 * controller with an inner listener, and that listener forwards init, wakeup and error events to
 * whichever Callback is currently registered. Until a callback is registered, and again after
 * destroy, a placeholder callback only logs warnings, so events still have a receiver.
 * isInitFinished becomes true when the inner listener receives onInit and is cleared by recycle or
 * destroy.
 */
package com.huawei.hiassistant.voice.abilityconnector.wakeup;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * Wake-up capability proxy
 *
 */
public class WakeupAbilityProxy implements WakeupAbilityInterface {
    private static final String TAG = "WakeupAbilityProxy";

    private WakeupAbilityController wakeupAbility;
    /**
     * This field is never null in this class: the constructor and destroy set it to a placeholder,
     * and registerCallback ignores null.
     */
    private Callback abilityCallback;
    /**
     * Only the inner listener's onInit sets this to true, so an error during start leaves it
     * false.
     */
    private boolean isInitFinished = false;

    public WakeupAbilityProxy() {
        KitLog.info(TAG, "WakeupAbilityProxy");
        abilityCallback = createPseudoCallback();
        wakeupAbility = new WakeupAbilityController();
    }

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "initConnector start");
    }

    @Override
    public void initWakeupEngine(Intent intent) {
        wakeupAbility.start(intent, wakeupListener);
    }

    @Override
    public boolean isInitEngineFinished() {
        return isInitFinished;
    }

    @Override
    public void recycleWakeupEngine() {
        wakeupAbility.stop();
        isInitFinished = false;
    }

    @Override
    public void destroy() {
        wakeupAbility.release();
        isInitFinished = false;
        // With the placeholder swapped in, any later event through the inner listener is logged
        // and does not reach the old callback.
        abilityCallback = createPseudoCallback();
    }

    @Override
    public void registerCallback(Callback callback) {
        if (callback == null) {
            KitLog.warn(TAG, "registerLister null");
            return;
        }
        abilityCallback = callback;
    }

    @Override
    public void writeAudio(byte[] audio) {
        KitLog.debug(TAG, "writeAudio");

    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initWakeupEngine hands it to the controller. It reads abilityCallback each time an event
     * arrives, so a later registerCallback applies to all later events.
     */
    private BaseWakeupListener wakeupListener = new BaseWakeupListener() {
        @Override
        public void onInit(String extraInfo) {
            isInitFinished = true;
            Optional.ofNullable(abilityCallback).ifPresent(callback -> callback.onInit(extraInfo));
        }

        @Override
        public void onWakeup(boolean isSucceed, String extraInfo) {
            Optional.ofNullable(abilityCallback).ifPresent(callback -> callback.onWakeup(isSucceed, extraInfo));
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            Optional.ofNullable(abilityCallback).ifPresent(callback -> callback.onError(errorCode, errorDesc));
        }
    };

    /**
     * Each call builds a new placeholder whose methods only log a warning naming the method that
     * was called.
     */
    private Callback createPseudoCallback() {
        return new Callback() {
            @Override
            public void onServiceDisconnected() {
                KitLog.warn(TAG, "unexpected method call onServiceDisconnected()");
            }

            @Override
            public void onWakeup(boolean isSucceed, String extraInfo) {
                KitLog.warn(TAG, "unexpected method call onWakeup()");
            }

            @Override
            public void onError(int errorCode, String extraInfo) {
                KitLog.warn(TAG, "unexpected method call onError()");
            }

            @Override
            public void onPreWakeup(boolean isSucceed, String extraInfo) {
                KitLog.warn(TAG, "unexpected method call onPreWakeup()");
            }

            @Override
            public void onInit(String extraInfo) {
                KitLog.warn(TAG, "unexpected method call onInit()");
            }

            @Override
            public void onRecycleWakeupEngine() {
                KitLog.warn(TAG, "unexpected method call onRecycleWakeupEngine()");
            }
        };
    }

}
