package com.huawei.hicar.client.control.nss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.huawei.draleria.client.control.nss.NssManager;
import com.huawei.hicar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The survey notification's tap opens the survey page with the survey's link, which the page loads; opening it
 * clears the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NssWebViewActivityTest {
    @Test
    public void surveyNotificationOpensTheSurveyPage() {
        Context app = RuntimeEnvironment.getApplication();
        NssManager.getInstance().setWebLink("https://survey.example.com/nss?id=7");
        NssManager.getInstance().sendPopNotification();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification survey = shadowOf(notifications).getNotification(10099);
        Intent intent = shadowOf(survey.contentIntent).getSavedIntent();

        try (ActivityController<NssWebViewActivity> controller =
                Robolectric.buildActivity(NssWebViewActivity.class, intent).setup()) {
            WebView page = controller.get().findViewById(R.id.nss_web_view);
            assertEquals("https://survey.example.com/nss?id=7", shadowOf(page).getLastLoadedUrl());
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void backWithoutNetworkLeavesTheSurveyPage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, NssWebViewActivity.class).setData(Uri.parse("https://survey.example.com/nss"));

        try (ActivityController<NssWebViewActivity> controller =
                Robolectric.buildActivity(NssWebViewActivity.class, intent).setup()) {
            assertFalse(controller.get().isFinishing());
            controller.get().onBackPressed();
            assertTrue(controller.get().isFinishing());
        }
    }
}
