/*
 * Schedules resource stop and restart tasks for phone-alone mode. A screen-off from
 * PhoneScreenMonitor posts stopApplyTemporary five minutes later, and an ON_RESUME from
 * AppLifecycleObserver posts restartApply one second later. The stopped flag makes the two
 * alternate, so each side acts only after the other, and both require the current mode to be phone
 * alone. Pending tasks are cancelled before each post and on destroy.
 */
package resource.client;

import androidx.lifecycle.Lifecycle;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.app.lifecycle.AppLifecycleObserver;
import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.draleria.mobile.common.PhoneScreenMonitor;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

import mode.ModeSwitchContext;

/**
 * 手机独立模式资源客户端
 */
public class PhoneAloneResourceClient extends AbstractResourceClient implements AppLifecycleObserver.AppLifecycleListener {
    private boolean stopped = false;
    /**
     * Kept as fields so removeCallbacks finds the same Runnable instances that were posted.
     */
    private Runnable stopApplyTemporaryTask = this::stopApplyTemporary;
    private Runnable restartApplyTask = this::restartApply;
    private PhoneScreenMonitor.ScreenStateListener screenStateListener = new PhoneScreenMonitor.ScreenStateListener() {
        /**
         * 锁屏时触发该回调
         */
        @Override
        public void onScreenOff() {
            PhoneAloneResourceClient.this.applyScreenOffStop();
        }
    };

    public PhoneAloneResourceClient(PowerKitManager.PowerKitFacade powerKitFacade) {
        super(powerKitFacade);
    }

    @Override
    public void init() {
        PhoneScreenMonitor.getInstance().addListenerWithState(screenStateListener, false);
        // The lifecycle listener is added on the main thread, and destroy also removes it there.
        TaskExecutor.runOnMainThread(this::registerLifecycle);
    }

    @Override
    public void destroy() {
        PhoneScreenMonitor.getInstance().removeListener(screenStateListener);
        cancelPendingTasks();
        TaskExecutor.runOnMainThread(this::unregisterLifecycle);
    }

    @Override
    public void onLifecycleEvent(Lifecycle.Event event) {
        if (event == null) {
            return;
        }
        DraleRiaLog.debug("DraleRiaResourceClient ", "event = " + event);
        if (event == Lifecycle.Event.ON_RESUME) {
            tryRestartApply();
        }
    }

    private void applyScreenOffStop() {
        DraleRiaLog.debug("DraleRiaResourceClient ", "screen off");
        // stopped is set when the stop is scheduled, not when it runs, so a second screen-off
        // before a resume is ignored.
        if (stopped) {
            DraleRiaLog.warn("DraleRiaResourceClient ", "has stop before");
        } else if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            DraleRiaLog.warn("DraleRiaResourceClient ", "mode is not phone alone");
        } else {
            stopped = true;
            cancelPendingTasks();
            // 300000 ms is five minutes; a resume inside that window cancels the stop through
            // tryRestartApply.
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(stopApplyTemporaryTask, 300000L);
        }
    }

    private void tryRestartApply() {
        if (!stopped) {
            DraleRiaLog.warn("DraleRiaResourceClient ", "not stop before");
        } else if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            DraleRiaLog.warn("DraleRiaResourceClient ", "mode is not phone alone");
        } else {
            stopped = false;
            cancelPendingTasks();
            // cancelPendingTasks first removes a pending stop, so after a resume within five
            // minutes stopApplyTemporary never runs, and restartApply follows 1000 ms later.
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(restartApplyTask, 1000L);
        }
    }

    private void cancelPendingTasks() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(stopApplyTemporaryTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(restartApplyTask);
    }

    private void unregisterLifecycle() {
        AppLifecycleObserver.getInstance().removeListener(this);
    }

    private void registerLifecycle() {
        AppLifecycleObserver.getInstance().addListener(this);
    }
}
