package com.huawei.hwkitassistant.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import version.SdkVersion;

/**
 * A check for updates asks the system updater by broadcast; its response broadcast reports the new
 * version to the caller, and a response without a new version reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {
    private static final String PERMISSION = "com.huawei.permission.UPDATER_SERVICE";
    private static final String RESPONSE = "com.huawei.systemserver.updater.action.RESPONSE_CHECK_UPDATE";

    @Test
    public void responseReportsNewVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSION);
        List<SdkVersion> results = new ArrayList<>();
        new UpdateChecker(app, "com.example.kit", Looper.getMainLooper()).checkUpdate(results::add);
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.huawei.systemserver.updater.action.REQUEST_CHECK_UPDATE", request.getAction());
        assertEquals("com.example.kit", request.getStringExtra("package"));

        Intent response = new Intent(RESPONSE);
        response.putExtra("has_new_version", true);
        response.putExtra("version", "2.1.3");
        app.sendBroadcast(response, PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(20103, results.get(0).getVersionCode());
    }

    @Test
    public void noNewVersionReportsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSION);
        List<SdkVersion> results = new ArrayList<>();
        new UpdateChecker(app, "com.example.kit", Looper.getMainLooper()).checkUpdate(results::add);
        app.sendBroadcast(new Intent(RESPONSE).putExtra("version", "2.1.3"), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
