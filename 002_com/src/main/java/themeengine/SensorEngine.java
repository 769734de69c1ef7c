/*
 * Switches between the default light and dark themes in response to a car light sensor.
 * startEngine registers a callback with the car data channel and then, if ThemeConfigManager says
 * a refresh is needed, applies the theme that matches the current dark-mode flag; stopEngine
 * unregisters the callback. Sensor events are posted to the main handler and recorded in the
 * config flags, but they are applied only while the theme display mode is 0. The executor for each
 * variant is created on first use and reused afterwards.
 */
package themeengine;

import app.cardata.CarDataChannelManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.cardata.lightsensor.interfaces.LightSensorCallback;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;
import com.huawei.draleria.theme.logic.excute.AbstractThemeExecutor;
import com.huawei.draleria.theme.logic.excute.ThemeExecutorFactory;
import app.exception.CarChannelNotFoundException;

public class SensorEngine implements ThemeEngineClient {
    private LightSensorCallback lightSensorCallback = new LightSensorCallback() {
        @Override
        public void shoot(final boolean isDark) {
            // The sensor may call from another thread, and posting keeps the flag updates and
            // theme execution on the main handler's thread.
            TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    onLightModeChanged(isDark);
                }
            });
        }

        private void onLightModeChanged(boolean isDark) {
            // A repeated report of the current mode is dropped before any flag is touched.
            if (ThemeConfigManager.getInstance().isDarkMode() == isDark) {
                DraleRiaLog.warn(":Theme SensorEngine ", "same mode");
                return;
            }
            ThemeConfigManager.getInstance().setFlag("is_dark", isDark);
            ThemeConfigManager.getInstance().setFlag("is_day_mode", !isDark);
            // The flags are updated even in non-zero display modes, so the stored dark state
            // follows the sensor, but the theme itself only changes in mode 0.
            if (ThemeConfigManager.getInstance().getThemeDisplayMode() != 0) {
                DraleRiaLog.warn(":Theme SensorEngine ", "current mode is not auto");
            } else {
                SensorEngine.this.executeTheme(isDark);
            }
        }
    };
    private AbstractThemeExecutor lightExecutor;
    private AbstractThemeExecutor darkExecutor;

    private void executeTheme(boolean isDark) {
        DraleRiaLog.info(":Theme SensorEngine ", "execute theme dark " + isDark);
        if (isDark) {
            if (this.darkExecutor == null) {
                this.darkExecutor = ThemeExecutorFactory.getInstance().createExecutor("Default", "Dark");
            }
            this.darkExecutor.doExecute();
        } else {
            if (this.lightExecutor == null) {
                this.lightExecutor = ThemeExecutorFactory.getInstance().createExecutor("Default", "Light");
            }
            this.lightExecutor.doExecute();
        }
        // Every execution, including the first one from startEngine, is reported as a
        // sensor-triggered day/night switch.
        BdReporter.reportDayNightSwitch(BdReporter.TriggerDayNightEvent.SENSOR_TRIGGER);
    }

    @Override
    public boolean startEngine() {
        try {
            // A missing car channel is logged and startup continues, so the theme is still applied
            // from the stored flag but without live sensor updates.
            CarDataChannelManager.getInstance().getLightSensorOper().registerCallback(this.lightSensorCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(":Theme SensorEngine ", e.getMessage());
        }
        if (!ThemeConfigManager.getInstance().isNeedRefresh()) {
            DraleRiaLog.info(":Theme SensorEngine ", "now load task not run, no need start engine.");
            return false;
        }
        if (ThemeConfigManager.getInstance().isDarkMode()) {
            executeTheme(true);
        } else {
            executeTheme(false);
        }
        return true;
    }

    @Override
    public void stopEngine() {
        try {
            CarDataChannelManager.getInstance().getLightSensorOper().unRegisterCallback(this.lightSensorCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(":Theme SensorEngine ", e.getMessage());
        }
    }

    @Override
    public String getEngineName() {
        return "com.huawei.hicar.theme.conf.engine.impl.SensorEngine";
    }
}
