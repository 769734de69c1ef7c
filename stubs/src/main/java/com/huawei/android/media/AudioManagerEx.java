/*
 * Stand-in for the maker's audio manager extension (com.huawei.android.media.AudioManagerEx). The
 * callbacks are joined to the platform audio manager's own; the routing settings are kept here.
 */
package com.huawei.android.media;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class AudioManagerEx {
    private static final Map<Integer, Integer> FORCE_USE = new ConcurrentHashMap<>();
    private static final Map<IAudioDevicesCallback, AudioDeviceCallback> DEVICE_CALLBACKS = new ConcurrentHashMap<>();
    private static final Map<ICommunicationRouteChangedCallback, AudioManager.OnCommunicationDeviceChangedListener>
            ROUTE_CALLBACKS = new ConcurrentHashMap<>();
    private static volatile int sActiveDevice = -1;
    private static volatile int sConcurrentRecord = 0;

    private final Map<IAudioModeCallback, AudioManager.OnModeChangedListener> modeCallbacks =
            new ConcurrentHashMap<>();

    /** Sets the forced config for the usage. */
    public static void setForceUse(int usage, int config) {
        FORCE_USE.put(usage, config);
    }

    /** Makes the device type the active output; -1 clears it. */
    public static void setDeviceActive(int deviceType) {
        sActiveDevice = deviceType;
    }

    /** Allows (1) or stops (0) recording beside another recorder. */
    public static boolean requestConcurrentAudioRecord(int enable) {
        sConcurrentRecord = enable;
        return true;
    }

    /** Returns the package that holds the audio mode: this app when the mode is the current one. */
    public static String getModePackage(int mode) {
        AudioManager am = getAudioManager(null);
        Application app = ActivityThread.currentApplication();
        if (am == null || app == null || am.getMode() != mode) {
            return "";
        }
        return app.getPackageName();
    }

    /** Registers the callback for added audio devices. */
    public static boolean registerAudioDevicesCallback(IAudioDevicesCallback callback) {
        AudioManager am = getAudioManager(null);
        if (am == null || callback == null) {
            return false;
        }
        AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                List<AudioDeviceInfoEx> list = new ArrayList<>();
                for (AudioDeviceInfo info : addedDevices) {
                    list.add(AudioDeviceInfoEx.of(info));
                }
                callback.onAudioDevicesChanged(list);
            }
        };
        DEVICE_CALLBACKS.put(callback, deviceCallback);
        am.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
        return true;
    }

    /** Unregisters the callback. */
    public static boolean unregisterAudioDevicesCallback(IAudioDevicesCallback callback) {
        AudioDeviceCallback deviceCallback = callback == null ? null : DEVICE_CALLBACKS.remove(callback);
        AudioManager am = getAudioManager(null);
        if (deviceCallback == null || am == null) {
            return false;
        }
        am.unregisterAudioDeviceCallback(deviceCallback);
        return true;
    }

    /** Registers the callback for the device that call audio goes to. */
    public static boolean registerCommunicationRouteChangedCallback(Context context,
            ICommunicationRouteChangedCallback callback, Handler handler) {
        AudioManager am = getAudioManager(context);
        if (am == null || callback == null) {
            return false;
        }
        AudioManager.OnCommunicationDeviceChangedListener listener =
                device -> callback.onCommunicationRouteChanged(device == null ? null : AudioDeviceInfoEx.of(device));
        ROUTE_CALLBACKS.put(callback, listener);
        am.addOnCommunicationDeviceChangedListener(executorOf(handler), listener);
        return true;
    }

    /** Unregisters the callback. */
    public static boolean unregisterCommunicationRouteChangedCallback(Context context,
            ICommunicationRouteChangedCallback callback) {
        AudioManager.OnCommunicationDeviceChangedListener listener =
                callback == null ? null : ROUTE_CALLBACKS.remove(callback);
        AudioManager am = getAudioManager(context);
        if (listener == null || am == null) {
            return false;
        }
        am.removeOnCommunicationDeviceChangedListener(listener);
        return true;
    }

    /** Registers the callback for audio mode changes, called on the handler. */
    public void registerAudioModeCallback(IAudioModeCallback callback, Handler handler) {
        AudioManager am = getAudioManager(null);
        if (am == null || callback == null) {
            return;
        }
        AudioManager.OnModeChangedListener listener = callback::onAudioModeChanged;
        modeCallbacks.put(callback, listener);
        am.addOnModeChangedListener(executorOf(handler), listener);
    }

    /** Unregisters the callback. */
    public void unregisterAudioModeCallback(IAudioModeCallback callback) {
        AudioManager.OnModeChangedListener listener = callback == null ? null : modeCallbacks.remove(callback);
        AudioManager am = getAudioManager(null);
        if (listener != null && am != null) {
            am.removeOnModeChangedListener(listener);
        }
    }

    private static Executor executorOf(Handler handler) {
        Handler target = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        return target::post;
    }

    private static AudioManager getAudioManager(Context context) {
        Context ctx = context != null ? context : ActivityThread.currentApplication();
        return ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }
}
