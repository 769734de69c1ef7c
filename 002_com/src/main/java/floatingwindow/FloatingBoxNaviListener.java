/*
 * Turns system navigation events, leaving recents or returning home, into one
 * scheduleShowToLauncher call made 500 ms later, passing whether the trigger was leaving recents.
 */
package floatingwindow;

import android.os.Handler;

import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.systemui.navigation.SystemNaviEventReceiver;

/**
 * 手机系统导航监听器
 *
 */
public class FloatingBoxNaviListener implements SystemNaviEventReceiver.SystemNaviEventListener {

    private final Runnable hideTask = this::hideFloatingBox;

    /**
     * A Handler built without a looper binds to the creating thread's looper, so the listener must
     * be created on a looper thread, and hideTask runs there.
     */
    private final Handler handler = new Handler();

    private volatile boolean hideScheduled = false;

    private volatile boolean exitedRecent = false;

    private void hideFloatingBox() {
        FloatingBoxManager.getInstance().scheduleShowToLauncher(exitedRecent);
        // The flag is cleared after the call so that the next navigation event can schedule again.
        hideScheduled = false;
    }

    private void scheduleHide(boolean exitedRecent) {
        // While a call is pending, later events are dropped and the first one decides the
        // argument: exiting recents and then returning home within 500 ms passes true.
        if (!hideScheduled) {
            this.exitedRecent = exitedRecent;
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 500);
            hideScheduled = true;
        }
    }

    @Override
    public void onExitRecent() {
        scheduleHide(true);
    }

    @Override
    public void onReturnHome() {
        scheduleHide(false);
    }
}
