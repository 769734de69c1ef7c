/*
 * Stand-in for the maker's scene vibrator (com.huawei.android.os.VibratorEx): a haptic scene
 * ("haptic.AREA.KIND") is played as a one-shot vibration on the platform vibrator, longer for a
 * long press or a warning than for a click.
 */
package com.huawei.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorEx {
    private static final String SCENE_PREFIX = "haptic.";

    /** Tells whether the scene can be played: it is a haptic scene and the device vibrates. */
    public boolean isSupportHwVibrator(String scene) {
        Vibrator vibrator = getVibrator();
        return scene != null && scene.startsWith(SCENE_PREFIX) && vibrator != null && vibrator.hasVibrator();
    }

    /** Plays the scene's vibration. */
    public void setHwVibrator(String scene) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || scene == null || !scene.startsWith(SCENE_PREFIX)) {
            return;
        }
        vibrator.vibrate(VibrationEffect.createOneShot(durationOf(scene), VibrationEffect.DEFAULT_AMPLITUDE));
    }

    private static long durationOf(String scene) {
        if (scene.endsWith("long_press")) {
            return 40L;
        }
        if (scene.endsWith("warning") || scene.endsWith("notice")) {
            return 60L;
        }
        return 20L;
    }

    private static Vibrator getVibrator() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
