/*
 * Chooses a concrete audio executor from the connected device's DEVICE_TYPE detail and forwards
 * every IAudioExecutor call to it. init must come first, because it runs the selection and then
 * initializes the chosen executor. destroy, doAudioControlExecute and execute only log and return
 * when no executor is held. setExecutor lets the owner replace the held executor or clear it.
 */
package audio;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.audio.IAudioExecutor;
import com.huawei.draleria.mdmp.audio.impl.AudioDongleExecutor;
import com.huawei.draleria.mdmp.audio.impl.AudioVisionExecutor;
import com.huawei.draleria.mdmp.audio.impl.DefaultAudioExecutor;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

/**
 * AudioExecutor proxy
 *
 */
public class AudioExecutorProxy implements IAudioExecutor {

    private static final String TAG = "-AudioExecutorProxy ";

    /**
     * Stays null until chooseExecutor picks one or setExecutor assigns it, and while null every
     * forwarding method is a logged no-op.
     */
    private IAudioExecutor executor;

    /**
     * With no current device the executor already held is kept unchanged. Otherwise an empty type
     * gives the default executor, "1" or "2" the dongle executor, "3" the vision executor and any
     * other value the default; for example type "2" yields AudioDongleExecutor.
     */
    private void chooseExecutor() {
        // 获取指定的DeviceInfo
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null.");
            return;
        }
        String carType = deviceInfo.getDetail("DEVICE_TYPE");
        DraleRiaLog.info(TAG, "car type is: " + carType);
        if (TextUtils.isEmpty(carType)) {
            DraleRiaLog.info(TAG, "car type is null, default executor.");
            executor = new DefaultAudioExecutor();
            return;
        }
        switch (carType) {
            case "1":
            case "2":
                executor = new AudioDongleExecutor();
                break;
            case "3":
                executor = new AudioVisionExecutor();
                break;
            default:
                executor = new DefaultAudioExecutor();
                break;
        }
    }

    @Override
    public void destroy() {
        if (executor == null) {
            DraleRiaLog.warn(TAG, "Audio executor destroy null.");
            return;
        }
        executor.destroy();
    }

    @Override
    public void doAudioControlExecute(boolean enableAudioControl) {
        if (executor == null) {
            DraleRiaLog.warn(TAG, "Audio executor execute null.");
            return;
        }
        executor.doAudioControlExecute(enableAudioControl);
    }

    @Override
    public void execute(DMSDPDeviceService deviceService) {
        if (executor == null) {
            DraleRiaLog.warn(TAG, "Audio executor execute null.");
            return;
        }
        executor.execute(deviceService);
    }

    @Override
    public void init() {
        chooseExecutor();
        // Reached only when there is no current device and nothing was set earlier.
        if (executor == null) {
            DraleRiaLog.warn(TAG, "Audio executor init null.");
            return;
        }
        executor.init();
    }

    public void setExecutor(IAudioExecutor executor) {
        this.executor = executor;
    }
}
