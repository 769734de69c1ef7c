/*
 * Registers the app's long-lived managers as mode-switch listeners, each at the default priority.
 */
package mode;

import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.DraleRiaRunningStatusManager;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.notification.DrivingSceneNotifManager;

import capability.CapabilityCenter;
import car.power.PowerKitManager;
import mediacontrol.MediaControlCentre;
import proxy.VoiceCapabilityProxy;

/**
 * 模式相关初始化
 */
public final class ModeStartup {
    /**
     * Called from the static initialiser of ModeSwitchEventCenter. FloatingBoxManager and
     * DraleRiaRunningStatusManager run on the caller's thread; all others run on the notify thread.
     * All use priority 50.
     */
    public static void initServices() {
        // Registering with false places the listener in the synchronous map, so on each
        // notification it runs on the notifying thread before any async listener is posted.
        ModeSwitchEventCenter.registerWithAsync(FloatingBoxManager.getInstance(), false);
        ModeSwitchEventCenter.register(DrivingSceneNotifManager.getInstance());
        ModeSwitchEventCenter.register(MobileLifecycleManager.getInstance());
        ModeSwitchEventCenter.register(CapabilityCenter.getInstance());
        ModeSwitchEventCenter.register(MediaControlCentre.getInstance());
        ModeSwitchEventCenter.register(ThirdAppAuthMgr.getInstance());
        ModeSwitchEventCenter.registerWithAsync(DraleRiaRunningStatusManager.getInstance(), false);
        // Registers the object returned by getHiVoiceEngineObject, not the proxy itself.
        ModeSwitchEventCenter.register(VoiceCapabilityProxy.getInstance().getHiVoiceEngineObject());
        ModeSwitchEventCenter.register(PowerKitManager.getInstance());
    }
}
