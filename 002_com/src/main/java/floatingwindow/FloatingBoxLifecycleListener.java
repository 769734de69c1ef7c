/*
 * Shows or hides the floating box as the app moves between foreground and background. On resume,
 * it schedules the box to hide when the mobile app is in the foreground. On pause, it schedules
 * the box to show when the screen is on and the keyguard is unlocked. A null event and all other
 * events are ignored.
 */
package floatingwindow;

import androidx.lifecycle.Lifecycle;

import com.huawei.hicar.common.app.lifecycle.AppLifecycleObserver;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.MobileLifecycleManager;

import app.mobile.MobileCommonManager;

/**
 * 小屏隐藏与显示
 *
 */
public class FloatingBoxLifecycleListener implements AppLifecycleObserver.AppLifecycleListener {
    @Override
    public void onLifecycleEvent(Lifecycle.Event event) {
        if (event == null) {
            return;
        }
        switch (event) {
            case ON_RESUME:
                if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
                    FloatingBoxManager.getInstance().scheduleHideFloatingBox();
                }
                break;
            case ON_PAUSE:
                if (MobileCommonManager.isScreenOn() && MobileCommonManager.isKeyguardUnlocked()) {
                    FloatingBoxManager.getInstance().scheduleShowFloatingBox();
                }
                break;
            default:
                break;
        }
    }
}
