package voice.scheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A task rescheduled while the old message for its code is already being handled keeps its delay.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    @Test
    public void rescheduleDuringHandlingKeepsTheNewDelay() {
        List<String> runs = new ArrayList<>();
        TaskScheduler scheduler = new TaskScheduler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (runs.isEmpty()) {
                    runs.add("dispatched");
                    scheduleTask(1, 3000L, () -> runs.add("new"));
                }
                super.dispatchMessage(msg);
            }
        };
        scheduler.scheduleTask(1, 0L, () -> runs.add("old"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000L));
        assertEquals("new", runs.get(1));
    }
}
