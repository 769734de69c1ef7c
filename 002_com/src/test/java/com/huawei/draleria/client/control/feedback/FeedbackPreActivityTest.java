package com.huawei.draleria.client.control.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.thread.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The feedback entry hands over to the feedback SDK and closes itself a second later.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPreActivityTest {
    @Test
    public void entryHandsOverAndClosesAfterASecond() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackPreActivity.class);
        try (ActivityController<FeedbackPreActivity> controller =
                Robolectric.buildActivity(FeedbackPreActivity.class, intent).setup()) {
            Looper background = TaskExecutor.getInstance().getBackgroundHandler().getLooper();
            shadowOf(background).idle();
            assertFalse(controller.get().isFinishing());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            shadowOf(background).idle();
            assertTrue(controller.get().isFinishing());
        }
    }
}
