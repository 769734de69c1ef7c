/*
 * Starts and stops one GPS device service in response to navigation-card state and thermal events.
 * A DRALERIA card starts the service once, and only while a navigation package name is set. A
 * DRALERIA_STOP card or a thermal event schedules a stop ten seconds later on the background
 * handler, and a new start cancels that stop. Atomic flags keep start and stop notifications
 * paired.
 */
package dorvotix;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.draleria.common.app.thermalcontrol.ThermalControlListener;
import com.huawei.draleria.externalapps.nav.client.NavClientCardMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.navfocus.interfaces.NavFocusStateCallBack;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import app.thermal.ThermalManager;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 处理是否连接gps服务
 *
 */
public class CarGpsServiceControl implements NavFocusStateCallBack, ThermalControlListener {
    private static final String TAG = "CarGpsServiceControl ";

    private static final String NAV_DRALERIA = "DRALERIA";

    private static final String NAV_DRALERIA_STOP = "DRALERIA_STOP";

    private DMSDPDeviceService gpsService;

    /**
     * True between a start notification and its stop; getAndSet allows at most one start per stop.
     */
    private AtomicBoolean gpsStarted = new AtomicBoolean(false);

    private AtomicBoolean cyvoLixRegistered = new AtomicBoolean(false);

    /**
     * Once onControl sets this, card changes are ignored until unregisterCallbacks clears it.
     */
    private volatile boolean thermalControlled = false;

    private void startGpsService() {
        DraleRiaLog.info(TAG, "startGpsService");
        if (TextUtils.isEmpty(NavClientCardMgr.getInstance().getNavPackageName())) {
            DraleRiaLog.warn(TAG, "It is not during navigation, should not transfer GPS data.");
            return;
        }
        // Cancels a pending delayed stop, so a DRALERIA card arriving within the 10 s window keeps
        // the service running without a second start.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(stopGpsRunnable);
        if (gpsService != null && !gpsStarted.getAndSet(true)) {
            ConnectionManager.getInstance().notifyStartDeviceService(gpsService);
        }
    }

    private void scheduleGpsStop() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(stopGpsRunnable);
        // Removing first restarts the window instead of stacking stops: a call at 0 s and another
        // at 4 s stop the service at 14 s.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(stopGpsRunnable, 10000L);
    }

    public boolean registerCallbacks() {
        // compareAndSet registers the CyvoLix callback only once. A missing channel is just
        // logged, the thermal listener is still added, and true is returned in every case.
        if (cyvoLixRegistered.compareAndSet(false, true)) {
            try {
                CarDataChannelManager.getInstance().getCyvoLixMgr().registerCallback(this);
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error(TAG, "register nav focus callback error");
            }
        }
        ThermalManager.getInstance().addControlListener(this);
        return true;
    }

    public synchronized void unregisterCallbacks() {
        if (cyvoLixRegistered.compareAndSet(true, false)) {
            try {
                CarDataChannelManager.getInstance().getCyvoLixMgr().unRegisterCallback(this);
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error(TAG, "unRegister nav focus callback error");
            }
        }
        ThermalManager.getInstance().removeControlListener(this);
        // Clears the thermal block, the started flag and any pending stop, so a later registration
        // starts fresh.
        thermalControlled = false;
        gpsStarted.set(false);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(stopGpsRunnable);
    }

    @Override
    public String getTag() {
        return "carGps";
    }

    @Override
    public void onControl() {
        DraleRiaLog.info(TAG, "thermal control");
        thermalControlled = true;
        scheduleGpsStop();
    }

    @Override
    public void onCyvoLixStateChanged(String cardName) {
        if (thermalControlled) {
            return;
        }
        if (NAV_DRALERIA.equals(cardName)) {
            startGpsService();
        }
        if (NAV_DRALERIA_STOP.equals(cardName)) {
            scheduleGpsStop();
        }
    }

    public void setGpsService(DMSDPDeviceService gpsService) {
        this.gpsService = gpsService;
    }

    private final Runnable stopGpsRunnable = new Runnable() {
        @Override
        public void run() {
            // The stop is sent only if a start was, and the flag is cleared so a later DRALERIA
            // card can start again.
            if (gpsService != null && gpsStarted.getAndSet(false)) {
                DraleRiaLog.info(TAG, "stop gps service");
                ConnectionManager.getInstance().notifyStopDeviceService(gpsService);
            }
        }
    };
}
