package com.huawei.draleria.externalapps.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.display6.CarDisplayUtils;

import com.huawei.hicar.services.StandInCarSession;
import com.tencent.qqmusic.third.api.QQMusicApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The media plug-in's content page open on a connected stand-in car, as MediaPagesTest opens it: the music app is
 * installed, the car connects and the plug-in's launcher icon opens the content page, which starts the plug-in.
 */
final class PluginOnCar {
    static final String MUSIC = "com.tencent.qqmusic";

    final StandInCarSession car = new StandInCarSession();

    QQMusicApiService.MusicApi musicApp;

    MediaHomeActivity home;

    PluginOnCar open() throws InterruptedException {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        musicApp = MediaPagesTest.installMusicApp(app);
        car.connect();
        // ProxyService is created and bound from the manifest, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        Intent launcherIcon = new Intent(CarDisplayUtils.getCarDisplayContext().get(), MediaBaseActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .putExtra("packageName", MUSIC).putExtra("realIntent", new Intent());
        Robolectric.buildActivity(MediaBaseActivity.class, launcherIcon).setup();
        home = Robolectric.buildActivity(MediaHomeActivity.class, nextStarted(MediaHomeActivity.class)).setup().get();
        waitFor(() -> find(home, "Road Trip") != null);
        return this;
    }

    void close() {
        System.clearProperty("robolectric.bindRealServices");
        car.disconnect();
    }

    static Intent nextStarted(Class<? extends Activity> page) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + page.getSimpleName());
    }

    static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Runs the app's threads and clock on until the condition holds, or for at most 20 s of the app's time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StandInCarSession.idleLoopers();
            // The music app answers on a thread of its own.
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
