/*
 * Builds AudioAttributes from one int that holds either a legacy stream type or, from 1000 up, a
 * system usage. A negative value maps to STREAM_MUSIC, and a value below 1000 is used as a legacy
 * stream type. A larger value is applied through reflection on Builder.setSystemUsage, but only
 * when the context holds MODIFY_AUDIO_ROUTING. A null context, a missing permission or any
 * reflection failure falls back to STREAM_ALARM.
 */
package com.huawei.hiai.tts.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AudioAttributesUtil {
    private static final String TAG = "AudioAttributesUtil";

    /**
     * Splits the two meanings of streamType: values at or above this are treated as system usages,
     * not stream types.
     */
    private static final int USAGE_EMERGENCY = 1000;

    private static final String SET_SYSTEM_USAGE = "setSystemUsage";

    private static final String SET_SYSTEM_USAGE_PERMISSION = "android.permission.MODIFY_AUDIO_ROUTING";

    public static AudioAttributes getAudioAttributes(Context context, int streamType) {
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        if (streamType < 0) {
            TLog.i(TAG, "getAudioAttributes streamType invalid, use streamType STREAM_MUSIC");
            return builder.setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        }
        // For example, 3 (AudioManager.STREAM_MUSIC) is used as is, while 1000 goes on to the
        // permission check.
        if (streamType < USAGE_EMERGENCY) {
            return builder.setLegacyStreamType(streamType).build();
        }
        if (context == null || context.checkSelfPermission(SET_SYSTEM_USAGE_PERMISSION) !=
                PackageManager.PERMISSION_GRANTED) {
            TLog.i(TAG, "getAudioAttributes has no permission " + SET_SYSTEM_USAGE_PERMISSION +
                    ", use STREAM_ALARM");
            return builder.setLegacyStreamType(AudioManager.STREAM_ALARM).build();
        }

        // setSystemUsage is looked up by name at runtime, so if the device lacks it the lookup
        // throws NoSuchMethodException, which the catch below handles.
        try {
            Method method = AudioAttributes.Builder.class.
                    getMethod(SET_SYSTEM_USAGE, Integer.TYPE);
            Object result = method.invoke(builder, streamType);
            // Builder setters return the builder, so any other result counts as failure; on
            // success the returned builder takes the place of the local one.
            if (result instanceof AudioAttributes.Builder) {
                TLog.i(TAG, "getAudioAttributes setSystemUsage success" + ", usage: " + streamType);
                builder = (AudioAttributes.Builder) result;
            } else {
                TLog.i(TAG, "getAudioAttributes setSystemUsage failed, use STREAM_ALARM");
                return builder.setLegacyStreamType(AudioManager.STREAM_ALARM).build();
            }
        } catch (ExceptionInInitializerError | NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            TLog.i(TAG, "getAudioAttributes setSystemUsage Exception, use STREAM_ALARM");
            return builder.setLegacyStreamType(AudioManager.STREAM_ALARM).build();
        }

        // Only reached after setSystemUsage succeeded, so no legacy stream type is set on this
        // path.
        return builder.build();
    }
}
