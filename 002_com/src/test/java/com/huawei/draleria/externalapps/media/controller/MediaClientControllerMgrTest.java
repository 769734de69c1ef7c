package com.huawei.draleria.externalapps.media.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;

import com.huawei.draleria.externalapps.media.SystemMediaSessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Which of the system's active sessions become controllers of the media centre: the media plug-in's session, which
 * runs in this app and names the plug-in's package in its extras, joins under that package; a session of this app
 * that names no plug-in, and is no permitted or known media app, does not.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class MediaClientControllerMgrTest {
    @Test
    public void thePluginsSessionJoinsUnderItsPackageAndAnUnknownSessionDoesNot() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        new MediaSession(app, "other").setActive(true);
        MediaSession plugin = new MediaSession(app, "QQmusic");
        Bundle extras = new Bundle();
        extras.putString("draleria.media.bundle.PLUGIN_PKG_NAME", "com.tencent.qqmusic");
        plugin.setExtras(extras);
        plugin.setActive(true);

        MediaClientControllerMgr.getInstance().updateMediaControllers(
                app.getSystemService(MediaSessionManager.class).getActiveSessions(null));
        assertTrue(MediaClientControllerMgr.getInstance().getController("com.tencent.qqmusic").isPresent());
        assertFalse(MediaClientControllerMgr.getInstance().getController(app.getPackageName()).isPresent());
    }
}
