package com.huawei.draleria.externalapps.media.plugin.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.tencent.qqmusic.third.api.QQMusicApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host drives the media plug-in: CarApplication copies the plug-in apk out of the assets,
 * PluginManager loads it and binds ProxyService, which creates the plug-in's MusicDataService and
 * hands it the request; the plug-in's connect result comes back to the caller, for the request
 * that binds ProxyService and for one sent while it is bound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProxyServiceTest {
    @Test
    public void proxyServiceDrivesThePluginAndTheConnectResultReachesTheCaller() throws Exception {
        // A phone that has the car-projection mode; the Application starts on first use.
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        // The stand-in music app that the plug-in binds to.
        Intent musicBind = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService").setPackage("com.tencent.qqmusic");
        IBinder music = Robolectric.setupService(QQMusicApiService.class).onBind(musicBind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(musicBind,
            new ComponentName("com.tencent.qqmusic", QQMusicApiService.class.getName()), music);
        long apkSize = assetSize(app, "qqmusic_plugin.apk");
        File copied = new File(app.getFilesDir(), "qqmusic_plugin.apk");
        waitFor("the plug-in apk copied from the assets", () -> copied.length() == apkSize);

        // ProxyService is created and bound from the manifest, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        List<Bundle> results = new CopyOnWriteArrayList<>();
        try {
            PluginManager.getInstance().callPluginApp("com.tencent.qqmusic", results::add);
            waitFor("the plug-in's connect result", () -> results.size() == 1);
            // Bound now: this request goes to the running plug-in as a command.
            PluginManager.getInstance().callPluginApp("com.tencent.qqmusic", results::add);
            waitFor("the second connect result", () -> results.size() == 2);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        assertEquals(0, results.get(0).getInt("result"));
        assertEquals(0, results.get(1).getInt("result"));
    }

    private static long assetSize(Application app, String name) throws IOException {
        long size = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = app.getAssets().open(name)) {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                size += n;
            }
        }
        return size;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
