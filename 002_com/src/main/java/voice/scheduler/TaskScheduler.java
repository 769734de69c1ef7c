package voice.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Handler task scheduler.
 *
 */
public class TaskScheduler extends Handler {
    /**
     * At most one runnable per what. Each message also carries its runnable, so a message whose task
     * was replaced meanwhile runs nothing.
     */
    private ConcurrentMap<Integer, Runnable> pendingTasks = new ConcurrentHashMap<>();

    public TaskScheduler(Looper handlerThreadLooper) {
        super(handlerThreadLooper);
    }

    public void scheduleTask(int what, long delayMillis, Runnable runnable) {
        // Rescheduling replaces any earlier task and its pending message.
        cancelTask(what);
        pendingTasks.put(what, runnable);
        sendMessageDelayed(obtainMessage(what, runnable), delayMillis);
    }

    public boolean cancelTask(int what) {
        if (pendingTasks.remove(what) != null) {
            removeMessages(what);
            return true;
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (pendingTasks.remove(msg.what, msg.obj)) {
            // Removed before running, so a cancelled task is skipped and a task may reschedule
            // itself under the same what.
            Runnable task = (Runnable) msg.obj;
            if (task != null) {
                task.run();
            }
        }
    }

}
