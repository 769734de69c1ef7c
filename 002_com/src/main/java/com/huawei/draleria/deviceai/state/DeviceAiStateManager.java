/*
 * Relays device AI status and UI actions from callers to registered listeners, and stores two
 * car-side flags. State changes and checked-confirm results are posted to the main handler. There
 * they go to every DeviceAiStateListener while mListenerLock is held, the same lock that guards
 * registration, so the list cannot change during a pass. Page actions go to a single
 * DeviceAiUiActionListener, also on the main handler. openDeviceAi and closeDeviceAi notify
 * listeners and also send a report event. The agreement and first-join flags are read and written
 * through DraleRiaSettings.
 */
package com.huawei.draleria.deviceai.state;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;
import com.huawei.draleria.deviceai.DeviceAiEngine;
import com.huawei.draleria.deviceai.plugin.DeviceAiPluginManager;
import com.huawei.draleria.deviceai.util.DeviceAiBdReport;
import com.huawei.draleria.pluginsdk.DraleRiaPlugin;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * deviceAi状态管理类
 *
 */
public class DeviceAiStateManager {
    /**
     * Settings key for whether agreement was given on the car side; it is read with a default of
     * false.
     */
    private static final String PREFERENCE_AGREE_FREE_WAKE_UP = "lorveDorCarSp";

    /**
     * Settings key for the first-join flag; it is read with a default of true, so it counts as a
     * first join until false is stored.
     */
    private static final String PREFERENCE_FIRST_JOIN_FREE_WAKE_UP = "lorveDorJoinCarSp";

    private static final String TAG = "DeviceAiStateManager ";

    /**
     * Initial capacity of the listener list only; more listeners can still be added.
     */
    private static final int STATE_LISTENERS_SIZE = 4;

    /**
     * State values that notifyStateListener maps to onDeviceAiOn and onDeviceAiOff; they are also
     * written into the report event's type field.
     */
    private static final int OPEN_DEVICE_AI = 1;

    private static final int CLOSE_DEVICE_AI = 0;

    /**
     * Report payload template. With a session timestamp of 5 and OPEN_DEVICE_AI it yields
     * {"connectSessionId":5,"type":1}, which is then parsed into a JSONObject.
     */
    private static final String FORMAT_EVENT_TYPE = "{\"connectSessionId\":%d,\"type\":%d}";

    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static DeviceAiStateManager sDeviceAiStateManager;

    /**
     * Guards mDeviceAiStateListeners. It is held while listeners are added or removed and while a
     * posted notification walks the list.
     */
    private final Object mListenerLock = new Object();

    /**
     * Only one UI action listener is kept, and registering another replaces it. This field is read
     * and written without mListenerLock.
     */
    private DeviceAiUiActionListener mUiActionListener;

    private List<DeviceAiStateListener> mDeviceAiStateListeners = new ArrayList<>(STATE_LISTENERS_SIZE);

    /**
     * Get instance of DeviceAiStateManager
     *
     * @return instance of DeviceAiStateManager
     */
    public static synchronized DeviceAiStateManager getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot create two instances.
        if (sDeviceAiStateManager == null) {
            sDeviceAiStateManager = new DeviceAiStateManager();
        }
        return sDeviceAiStateManager;
    }

    /**
     * Notify check confirm
     *
     * @param isChecked Is checked
     */
    private void notifyCheckedConfirm(boolean isChecked) {
        // Runs on the main thread, with mListenerLock held by the task that setCheckedConfirm
        // posts; null entries are skipped.
        for (int i = 0; i < mDeviceAiStateListeners.size(); i++) {
            DeviceAiStateListener deviceAiStateListener = mDeviceAiStateListeners.get(i);
            if (deviceAiStateListener != null) {
                deviceAiStateListener.onCheckedConfirm(isChecked);
            }
        }
    }

    /**
     * 通知ai状态回调
     *
     * @param state       需要回调的状态
     * @param detailState 需要回调的细分状态
     */
    private void notifyStateListener(int state, int detailState) {
        // Called with mListenerLock held, from the task posted by setDeviceAiState. Each listener
        // gets the callback for the state; for example, OPEN_DEVICE_AI calls onDeviceAiOn on each
        // one. States not listed are ignored.
        for (int i = 0; i < mDeviceAiStateListeners.size(); i++) {
            DeviceAiStateListener deviceAiStateListener = mDeviceAiStateListeners.get(i);
            if (deviceAiStateListener == null) {
                continue;
            }
            switch (state) {
                case CLOSE_DEVICE_AI :
                    deviceAiStateListener.onDeviceAiOff();
                    break;
                case OPEN_DEVICE_AI :
                    deviceAiStateListener.onDeviceAiOn();
                    break;
                // State 3 calls onMultiRoundDialog only when detailState is 1; any other detail
                // value calls nothing.
                case 3 :
                    // detail state 1 stands for a multi-round dialog
                    if (detailState == 1) {
                        deviceAiStateListener.onMultiRoundDialog();
                    }
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * close device ai
     *
     */
    public void closeDeviceAi() {
        // 关闭操作，关闭更新通知
        DeviceAiPluginManager.getInstance().setPreferenceLorveDorUpdateNotice(false);
        // Listeners are notified later on the main thread, but the report below is sent at once on
        // the calling thread, so the report may go out before listeners run.
        setDeviceAiState(CLOSE_DEVICE_AI, 0, null);
        try {
            // connectSessionId carries the session timestamp. A JSONException from parsing the
            // formatted text is only logged, and the state change already posted stays queued.
            String event = String.format(Locale.ENGLISH, FORMAT_EVENT_TYPE,
                    CarSessionManager.getInstance().getTimestamp(), CLOSE_DEVICE_AI);
            DeviceAiBdReport.reportJ(AppContext.getAppContext(), DeviceAiBdReport.ID_DEVICE_AI_STATUE, new JSONObject(
                    event));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "close device ai report event error");
        }
    }

    /**
     * open device ai
     *
     */
    public void openDeviceAi() {
        // Same steps as closeDeviceAi, except that the update-notice preference is left unchanged.
        setDeviceAiState(OPEN_DEVICE_AI, 0, null);
        try {
            String event = String.format(Locale.ENGLISH, FORMAT_EVENT_TYPE,
                    CarSessionManager.getInstance().getTimestamp(), OPEN_DEVICE_AI);
            DeviceAiBdReport.reportJ(AppContext.getAppContext(), DeviceAiBdReport.ID_DEVICE_AI_STATUE, new JSONObject(
                    event));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "open device ai report event error");
        }
    }

    /**
     * Register listener
     *
     * @param listener Device state listener
     */
    public void registerListener(DeviceAiStateListener listener) {
        // A null listener is ignored without logging.
        if (listener == null) {
            return;
        }

        DraleRiaLog.info(TAG, "registerListener :" + listener);
        synchronized (mListenerLock) {
            // Duplicates are skipped using equals, so a listener registered twice is notified
            // once.
            if (!mDeviceAiStateListeners.contains(listener)) {
                mDeviceAiStateListeners.add(listener);
            }
        }
    }

    /**
     * register ui action listener
     *
     * @param listener Device ui action listener
     */
    public void registerUiActionListener(DeviceAiUiActionListener listener) {
        if (listener == null) {
            return;
        }

        DraleRiaLog.info(TAG, "registerUiActionListener :" + listener);
        // Replaces any UI action listener registered before.
        mUiActionListener = listener;
    }

    /**
     * set whether check confirm
     *
     * @param isChecked Is checked
     */
    public void setCheckedConfirm(boolean isChecked) {
        DraleRiaLog.info(TAG, " setCheckedConfirm: " + isChecked);
        // Delivery is posted to the main handler, so listeners run on the main thread after this
        // method returns.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            synchronized (mListenerLock) {
                notifyCheckedConfirm(isChecked);
            }
        });
    }

    /**
     * set device ai action
     * only support page orientation: up,down,left,right
     *
     * @param action 按键方向
     */
    public void setDeviceAiAction(@DraleRiaPlugin.DeviceAiAction int action) {
        DraleRiaLog.info(TAG, " setDeviceAiAction: " + action + ", listener: " + mUiActionListener);
        // If no listener is set when this is called, nothing is queued.
        if (mUiActionListener == null) {
            return;
        }

        TaskExecutor.getInstance().getMainHandler().post(() -> {
            // Read again inside the task because the listener may have been unregistered between
            // posting and running.
            DeviceAiUiActionListener uiActionListener = mUiActionListener;
            if (uiActionListener == null) {
                return;
            }
            // Action values 0 to 3 map to page up, down, left and right; any other value does
            // nothing.
            switch (action) {
                case 0 :
                    uiActionListener.onListPageUp();
                    break;
                case 1 :
                    uiActionListener.onListPageDown();
                    break;
                case 2 :
                    uiActionListener.onListPageLeft();
                    break;
                case 3 :
                    uiActionListener.onListPageRight();
                    break;
                default :
                    break;
            }
        });
    }

    /**
     * Set device ai state
     *
     * @param state       Device ai state
     * @param detailState Device ai detail state
     * @param extraData   Extra data
     */
    public void setDeviceAiState(@DraleRiaPlugin.DeviceAiState int state,
            @DraleRiaPlugin.DeviceAiDetailState int detailState, String extraData) {
        // Only the state is logged; detailState is passed on to listeners together with it.
        DraleRiaLog.info(TAG, " setDeviceAiState: " + state);
        // Each call queues one notification pass, so listeners see states in the order they were
        // posted.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            synchronized (mListenerLock) {
                notifyStateListener(state, detailState);
            }
        });
    }

    /**
     * Unregister listener
     *
     * @param listener Device state listener
     */
    public void unregisterListener(DeviceAiStateListener listener) {
        if (listener == null) {
            return;
        }
        DraleRiaLog.info(TAG, "unregisterListener :" + listener);
        synchronized (mListenerLock) {
            // Removing a listener that is not in the list does nothing.
            mDeviceAiStateListeners.remove(listener);
        }
    }

    /**
     * Unregister listener of ui action
     *
     * @param listener Device ui action listener
     */
    public void unregisterUiActionListener(DeviceAiUiActionListener listener) {
        DraleRiaLog.info(TAG, "unregisterUiActionListener :" + listener);
        // Clears the field only when the given object is the current listener, compared by
        // reference. Unregistering an older, replaced listener therefore leaves the newer one in
        // place.
        if (mUiActionListener == listener) {
            mUiActionListener = null;
        }
    }

    /**
     * 车机端是否同意自由唤醒隐私声明
     *
     * @return true为同意
     */
    public boolean isAgreeLorveDorOnCar() {
        // Returns false when nothing has been stored yet.
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_AGREE_FREE_WAKE_UP, false);
    }

    /**
     * 车机端是否首次加入，即自由唤醒提示
     *
     * @return true为首次加入
     */
    public boolean isFirstJoinLorveDorOnCar() {
        // Returns true until setLorveDorFirstJoinOnCar stores a value.
        return DraleRiaSettings.getInstance().getBoolean(PREFERENCE_FIRST_JOIN_FREE_WAKE_UP, true);
    }

    /**
     * 是否具备自由唤醒能力
     *
     * @return true为支持
     */
    public boolean isSupportAndAgree() {
        // True only when the AI engine reports support and the stored agreement flag is true. The
        // engine check runs first and short-circuits.
        return DeviceAiEngine.getInstance().isSupportAiEngine() && isAgreeLorveDorOnCar();
    }

    /**
     * 配置车机端是否已同意自由唤醒
     *
     * @param isAgree true为同意
     */
    public void setLorveDorAgreeOnCar(boolean isAgree) {
        // Writes the flag that isAgreeLorveDorOnCar and isSupportAndAgree read.
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_AGREE_FREE_WAKE_UP, isAgree);
    }

    /**
     * 设置车机端自由唤醒的首次加入标识
     *
     * @param isFirstJoin true为首次加入
     */
    public void setLorveDorFirstJoinOnCar(boolean isFirstJoin) {
        // Writes the flag that isFirstJoinLorveDorOnCar reads.
        DraleRiaSettings.getInstance().putBoolean(PREFERENCE_FIRST_JOIN_FREE_WAKE_UP, isFirstJoin);
    }

    /**
     * Device ai action listener
     *
     */
    public interface DeviceAiActionListener {
        /**
         * Callback when action happen
         *
         * @param action Action
         */
        void onDeviceAiAction(@DraleRiaPlugin.DeviceAiAction int action);
    }
}
