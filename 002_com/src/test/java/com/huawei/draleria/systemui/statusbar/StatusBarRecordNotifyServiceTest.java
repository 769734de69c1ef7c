package com.huawei.draleria.systemui.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * While a car app records audio, the service shows the recording notification in the foreground;
 * stopping it removes the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarRecordNotifyServiceTest {
    @Test
    public void postsTheRecordingNotificationInTheForegroundAndRemovesItOnStop() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<StatusBarRecordNotifyService> controller = Robolectric.buildService(
                StatusBarRecordNotifyService.class, new Intent(context, StatusBarRecordNotifyService.class));
        StatusBarRecordNotifyService service = controller.create().startCommand(0, 1).get();
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        Notification posted = shadowOf(manager).getNotification(10022);
        assertNotNull(posted);
        assertEquals(context.getString(com.huawei.draleria.R.string.car_recording_audio),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("StatusBarNotifyService.show", posted.getChannelId());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(10022, shadowOf(service).getLastForegroundNotificationId());

        controller.destroy();
        assertNull(shadowOf(manager).getNotification(10022));
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
