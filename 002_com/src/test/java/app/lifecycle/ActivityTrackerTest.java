package app.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tracker that the application registers (as CarApplication.onCreate does) knows which of the
 * app's activities came to the front last, and forgets each one once it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityTrackerTest {
    @Test
    public void topActivityFollowsResumeAndDestroy() {
        ActivityTracker tracker = new ActivityTracker();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        try {
            assertFalse(ActivityTracker.getInstance().getTopActivity().isPresent());

            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            assertSame(second.get(), ActivityTracker.getInstance().getTopActivity().get());

            first.pause().resume();
            assertSame(first.get(), tracker.getTopActivity().get());

            first.pause().stop().destroy();
            assertSame(second.get(), tracker.getTopActivity().get());
            second.pause().stop().destroy();
            assertFalse(tracker.getTopActivity().isPresent());
        } finally {
            RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        }
    }
}
