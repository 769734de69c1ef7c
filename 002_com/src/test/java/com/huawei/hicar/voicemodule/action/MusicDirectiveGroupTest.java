package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.voicelist.FloatWindowManager;

import com.huawei.draleria.externalapps.media.SystemMediaSessions;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.tencent.qqmusic.third.api.QQMusicApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import voice.tts.VoiceTtsManager;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * "Play the music": with the media plug-in connected to the media centre (started through ProxyService, its media
 * session listed among the system's active sessions), the recognized Media.Music Resume directive reaches the music
 * group, which answers through the platform's speech; once that is spoken the media centre plays the plug-in's
 * session, and the music app plays.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class MusicDirectiveGroupTest {
    private static final String MUSIC = "com.tencent.qqmusic";

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void resumePlaysTheConnectedMusicAppOnceAnswered() throws Exception {
        // A phone that has the car-projection mode: the app's start copies the plug-in apk out of its assets.
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        File plugin = new File(voice.app.getFilesDir(), "qqmusic_plugin.apk");
        long pluginSize;
        try (InputStream asset = voice.app.getAssets().open("qqmusic_plugin.apk")) {
            pluginSize = asset.skip(Long.MAX_VALUE);
        }
        waitFor(() -> plugin.length() == pluginSize);
        Intent musicBind = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService").setPackage(MUSIC);
        IBinder binder = Robolectric.setupService(QQMusicApiService.class).onBind(musicBind);
        QQMusicApiService.MusicApi musicApp = (QQMusicApiService.MusicApi) binder;
        shadowOf(voice.app).setComponentNameAndServiceForBindServiceForIntent(musicBind,
                new ComponentName(MUSIC, QQMusicApiService.class.getName()), binder);
        // The plug-in is started through ProxyService, created and bound from the manifest as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        PluginManager.getInstance().callPluginApp(MUSIC, result -> { });
        waitFor(() -> MediaClientControllerMgr.getInstance().getController(MUSIC)
                .map(control -> control.isHasMetaData()).orElse(false));
        assertTrue(MediaClientControllerMgr.getInstance().getController(MUSIC).get().isHasMetaData());
        assertNotEquals(4, musicApp.execute("getPlaybackState", null).getInt("data"));

        // The user, who let the app draw over other apps, types the command into the phone's voice window.
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.getInstance().sendTextMessage("play the music", true);
        voice.recognize(directive("Media.Music", "Resume", "{}"), "RESUME_MUSIC");
        waitFor(() -> voice.controller.contains(105018));
        assertTrue(voice.controller.contains(105018));
        // The speech engine reports the answer spoken, as the platform tells the app.
        HeaderPayload spoken = new HeaderPayload();
        spoken.getPayload().getJsonObject().addProperty("utteranceId", "0");
        VoiceTtsManager.getInstance().handleSdkCallback("onTtsComplete", spoken);
        waitFor(() -> musicApp.execute("getPlaybackState", null).getInt("data") == 4);
        assertEquals(4, musicApp.execute("getPlaybackState", null).getInt("data"));
    }

    /** Runs the app's threads and clock on until the condition holds; the music app answers on a thread of its own. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            VoiceDirectiveHarness.idle();
            Thread.sleep(5);
        }
    }
}
