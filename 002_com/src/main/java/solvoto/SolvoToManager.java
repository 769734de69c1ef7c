package solvoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cardata.CarDataChannelManager;
import app.devices.DeviceInfoManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;
import com.huawei.hicar.mdmp.ConnectionManager;

/**
 * Leave sensing of the connected car: asks the car whether it supports it, follows the user's
 * switch in the car settings and keeps whether the user is in or out of the car.
 */
public final class SolvoToManager implements SolvoToStateChangeListener {
    private static final String TAG = "SolvoToManager:solvoTo ";

    private static final String ACTION_OPEN = "com.huawei.draleria.OPEN_LEAVE_SENSING";

    private static final String ACTION_CLOSE = "com.huawei.draleria.CLOSE_LEAVE_SENSING";

    private static final String ACTION_SUPPORT = "com.huawei.draleria.DEVICE_SUPPORT_LEAVE_SENSING_ACT";

    private static SolvoToManager instance;

    private volatile SolvoToStateType solvoToState = SolvoToStateType.IN_CAR;

    private volatile boolean isOpen;

    private volatile boolean isCarActivityShowing;

    private boolean isInit;

    private final BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            isOpen = ACTION_OPEN.equals(intent.getAction());
            DraleRiaLog.info(TAG, "leave sensing switched " + isOpen);
            if (!isOpen) {
                closeSolvoToActivity();
            }
        }
    };

    private SolvoToManager() {
    }

    /**
     * The manager of the connected car.
     *
     * @return the manager
     */
    public static synchronized SolvoToManager getInstance() {
        if (instance == null) {
            instance = new SolvoToManager();
        }
        return instance;
    }

    /**
     * Let the manager go when the car disconnects.
     */
    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        if (instance.isInit) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(instance.switchReceiver);
            SolvoToStateNotifier.getInstance().removeListener(instance);
        }
        instance = null;
    }

    /**
     * Start following the switch and the in-car state; the switch starts as the car's stored one.
     */
    public synchronized void initSolvoTo() {
        if (isInit) {
            return;
        }
        isInit = true;
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        isOpen = deviceInfo != null && "1".equals(deviceInfo.getDetail("isOpenSolvoTo"));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN);
        filter.addAction(ACTION_CLOSE);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(switchReceiver, filter);
        SolvoToStateNotifier.getInstance().addListener(this);
        DraleRiaLog.info(TAG, "initSolvoTo open " + isOpen);
    }

    /**
     * Ask the car whether it supports leave sensing; the answer is stored with the car and
     * broadcast to the car settings.
     */
    public void requestSupportCheck() {
        try {
            CarDataChannelManager.getInstance().getCheckSupportSolvoTo().checkSupportSolvoTo(
                    (isSupport, ciphertext) -> onSupportChecked(isSupport));
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "requestSupportCheck " + e.getMessage());
        }
    }

    private void onSupportChecked(boolean isSupport) {
        DraleRiaLog.info(TAG, "car supports leave sensing " + isSupport);
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            deviceInfo.putDetail("isSupportSolvoTo", String.valueOf(isSupport));
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(), "isSupportSolvoTo",
                    String.valueOf(isSupport));
        }
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(new Intent(ACTION_SUPPORT));
    }

    /**
     * Whether leave sensing is on for the connected car.
     *
     * @return true when the car supports it and the user switched it on
     */
    public boolean isActive() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        return isOpen && deviceInfo != null && Boolean.parseBoolean(deviceInfo.getDetail("isSupportSolvoTo"));
    }

    public SolvoToStateType getSolvoToState() {
        return solvoToState;
    }

    @Override
    public void solvoToStateChange(SolvoToStateType state) {
        if (state != null) {
            solvoToState = state;
        }
    }

    /**
     * Tell the leave-sensing prompt where the sound now plays.
     *
     * @param isChangeAllAudioToCar true when all sound plays on the car
     */
    public void sendChangeTipsText(boolean isChangeAllAudioToCar) {
        SolvoToStateNotifier.getInstance().sendTipsBroadcast(isChangeAllAudioToCar);
    }

    /**
     * Show the leave-sensing prompt on the car screen.
     *
     * @param isAudioOnCar whether the sound stays on the car
     */
    public void showCarActivity(boolean isAudioOnCar) {
        if (!isActive()) {
            DraleRiaLog.info(TAG, "showCarActivity leave sensing is off");
            return;
        }
        isCarActivityShowing = true;
        sendChangeTipsText(isAudioOnCar);
    }

    /**
     * Close the leave-sensing prompt.
     */
    public void closeSolvoToActivity() {
        isCarActivityShowing = false;
    }

    public boolean isCarActivityShowing() {
        return isCarActivityShowing;
    }
}
