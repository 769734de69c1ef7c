package com.huawei.draleria.voicemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.draleria.base.listener.ActivityFinishCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The voice page that the voice mask opens is an invisible window: when the mask closes it, the page finishes and
 * so do the voice screens registered to close with it (once), and a tap anywhere on the screen closes it too.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {
    @Test
    public void closesWithTheMaskTogetherWithItsRegisteredScreensAndOnTouch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        assertEquals(0f, activity.getWindow().getAttributes().alpha, 0f);

        AtomicInteger closed = new AtomicInteger();
        ActivityFinishCallback screen = closed::incrementAndGet;
        VoiceActivity.FinishCallbackRegistry.getInstance().addCallback(screen);
        VoiceActivity.FinishCallbackRegistry.getInstance().addCallback(screen);
        activity.finishActivity();
        assertTrue(activity.isFinishing());
        assertEquals(1, closed.get());
        activity.finishActivity();
        assertEquals(1, closed.get());

        VoiceActivity touched = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        assertFalse(touched.isFinishing());
        // A tap anywhere on the screen lands on the page's touch area.
        View window = touched.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                window.getWidth() / 2f, window.getHeight() * 0.75f, 0));
        assertTrue(touched.isFinishing());
    }
}
