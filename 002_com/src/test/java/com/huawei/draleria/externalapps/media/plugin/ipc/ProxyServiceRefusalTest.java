package com.huawei.draleria.externalapps.media.plugin.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media plug-in's refusals: an app that no plug-in serves is not started, the plug-in's refusal
 * reaches the caller once, as the code the host gives it, and a plug-in whose signature check fails gets
 * no launcher entry. (A class of its own: PluginManager is one
 * instance per JVM and keeps the ProxyService it bound last.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProxyServiceRefusalTest {
    @Test
    public void pluginRefusalsReachTheCallerOnceAndAnAppWithoutPluginIsNotStarted() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> results = new CopyOnWriteArrayList<>();

        // No plug-in serves this app: ProxyService is not started and the caller gets no answer.
        PluginManager.getInstance().callPluginApp("com.example.player", results::add);
        assertFalse(PluginManager.getInstance().isPluginExist("com.example.player"));
        assertTrue(proxyRequests(app).isEmpty());

        PluginManager.getInstance().callPluginApp("com.tencent.qqmusic", results::add);
        PluginManager.getInstance().callPluginApp("com.tencent.qqmusic", results::add);
        List<Intent> requests = proxyRequests(app);
        assertEquals(2, requests.size());
        // The plug-in answers as MusicDataService does: "not authorised" (5), twice, and an unknown error (1).
        ProxyService proxy = Robolectric.setupService(ProxyService.class);
        proxy.onConnected(connectResult(5, requests.get(0)));
        proxy.onConnected(connectResult(5, requests.get(0)));
        proxy.onConnected(connectResult(1, requests.get(1)));

        assertEquals(2, results.size());
        assertEquals(100, results.get(0).getInt("result"));
        assertEquals(-1, results.get(1).getInt("result"));
    }

    @Test
    public void pluginFailingTheSignatureCheckGetsNoLauncherEntry() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName music = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(music);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(music, launcher);
        assertNotNull(LauncherAppsCompat.getInstance(app).getLauncherActivity("com.tencent.qqmusic"));

        // Neither check passes: the music app carries no whitelisted key, the bundled apk has no whitelist entry.
        assertFalse(PluginManager.getInstance().checkPluginAppSign("com.tencent.qqmusic"));
        assertFalse(PluginManager.getInstance().createPluginAppInfo("com.tencent.qqmusic").isPresent());
    }

    private static List<Intent> proxyRequests(Application app) {
        List<Intent> requests = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && ProxyService.class.getName().equals(intent.getComponent().getClassName())) {
                requests.add(intent);
            }
        }
        return requests;
    }

    private static Bundle connectResult(int code, Intent request) {
        Bundle bundle = new Bundle();
        bundle.putInt("PLUGIN_CONNECT_CODE", code);
        bundle.putString("PLUGIN_CONNECT_REQUEST_ID", request.getStringExtra("requestId"));
        return bundle;
    }
}
