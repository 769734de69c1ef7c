package com.huawei.hicar.externalapps.pwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.huawei.draleria.mobile.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The web-app trampoline hands the intent it carries on for a result, without the URI grants, and closes when the
 * result comes back; an intent into the app itself is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPwaActivtyTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void forwardsTheWebAppAndClosesOnItsResult() {
        Application app = RuntimeEnvironment.getApplication();
        Intent webApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = new Intent(app, StartPwaActivty.class).putExtra("realIntent", webApp);
        try (ActivityController<StartPwaActivty> controller =
                Robolectric.buildActivity(StartPwaActivty.class, intent).setup()) {
            StartPwaActivty trampoline = controller.get();
            ShadowActivity.IntentForResult forwarded = shadowOf(trampoline).getNextStartedActivityForResult();
            assertEquals(Uri.parse("https://example.com/app"), forwarded.intent.getData());
            assertEquals(0, forwarded.requestCode);
            assertEquals(0, forwarded.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertFalse(trampoline.isFinishing());

            shadowOf(trampoline).receiveResult(forwarded.intent, Activity.RESULT_OK, null);
            assertTrue(trampoline.isFinishing());
        }
    }

    @Test
    public void refusesAnIntentIntoTheAppItself() {
        Application app = RuntimeEnvironment.getApplication();
        Intent own = new Intent(app, LauncherActivity.class);
        Intent intent = new Intent(app, StartPwaActivty.class).putExtra("realIntent", own);
        try (ActivityController<StartPwaActivty> controller =
                Robolectric.buildActivity(StartPwaActivty.class, intent).setup()) {
            assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
            assertTrue(controller.get().isFinishing());
        }
    }
}
