package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import app.media2.MediaUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.media.MediaCardView;
import com.huawei.draleria.externalapps.media.MediaPagesTest;
import com.huawei.draleria.externalapps.media.SystemMediaSessions;
import com.tencent.qqmusic.third.api.QQMusicApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The drive page's media card, bound to the music app of the media plug-in: the card starts the plug-in, whose
 * session joins the media centre, and shows the music app's song; its play button plays the music app through the
 * media centre.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi",
        shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class DriveMediaCardTest {
    private static final String MUSIC = "com.tencent.qqmusic";

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void playButtonPlaysTheMusicAppOfThePlugin() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        QQMusicApiService.MusicApi musicApp = MediaPagesTest.installMusicApp(app);
        // The app's start copies the plug-in apk out of its assets; ProxyService is bound from the manifest.
        File plugin = new File(app.getFilesDir(), "qqmusic_plugin.apk");
        long pluginSize;
        try (InputStream asset = app.getAssets().open("qqmusic_plugin.apk")) {
            pluginSize = asset.skip(Long.MAX_VALUE);
        }
        waitFor(() -> plugin.length() == pluginSize);
        System.setProperty("robolectric.bindRealServices", "true");
        // The user chose the music app for the media card earlier.
        MediaUtils.setDefaultMediaPackage(MUSIC);

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MediaCardView card = DriveCardsTest.findCard(activity, MediaCardView.class);
        TextView title = card.findViewById(R.id.media_title);
        waitFor(() -> !"No media playing".contentEquals(title.getText()));
        DriveCardsTest.layOut();
        assertTrue(card.findViewById(R.id.media_play_button).isShown());
        assertEquals("Open Road", title.getText().toString());
        assertTrue(musicApp.execute("getPlaybackState", null).getInt("data") != 4);

        card.findViewById(R.id.media_play_button).performClick();
        waitFor(() -> musicApp.execute("getPlaybackState", null).getInt("data") == 4);
        assertEquals(4, musicApp.execute("getPlaybackState", null).getInt("data"));
    }

    /** Runs the app's threads and clock on until the condition holds; the music app answers on a thread of its own. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DriveCardsTest.idle();
            Thread.sleep(5);
        }
    }
}
