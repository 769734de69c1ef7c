/*
 * Tracks whether the device is in real machine test status and watches each switch request for an
 * 8-second timeout. A caller starts the watch with startSwitchRealMachineTimeoutCheck, which
 * clears the success and timeout flags and posts a delayed check. setRealMachineStatus marks the
 * switch as succeeded. If no call to it arrives within 8 seconds, the delayed check sets the
 * timeout flag and reports -1 to the listener. All three flags are volatile because the check runs
 * on the thread pool and the setters may run elsewhere.
 */
package com.huawei.hiassistant.platform.base.policy;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 管理实机测试状态
 *
 */
public class RealMachineStatusManager {
    private static final String TAG = "RealMachineStatusManager";
    private static final long SWITCH_REAL_MACHINE_TIMEOUT = 8000L;
    private static volatile RealMachineStatusManager realMachineStatusManager;

    private Runnable switchTimeoutCheckRunnable;
    private volatile boolean isSwitchSuccess;
    private volatile boolean isSwitchTimeout;
    private volatile boolean isRealMachineStatus = false;

    private RealMachineStatusManager() {
    }

    /**
     * 单例创建
     */
    public static RealMachineStatusManager getInstance() {
        if (realMachineStatusManager == null) {
            synchronized (RealMachineStatusManager.class) {
                if (realMachineStatusManager == null) {
                    realMachineStatusManager = new RealMachineStatusManager();
                }
            }
        }
        return realMachineStatusManager;
    }

    /**
     * 设置是否为实机测试状态
     *
     * @param isRealMachineStatus 是否为实机测试状态
     */
    public void setRealMachineStatus(boolean isRealMachineStatus) {
        // Setting isSwitchSuccess lets a pending timeout check return without reporting anything.
        // Any call counts as success, whichever status value is passed.
        this.isSwitchSuccess = true;
        this.isRealMachineStatus = isRealMachineStatus;
    }

    /**
     * 开启切换实机测试状态超8s无响应检测
     *
     * @param listener 超时后回调切换结果
     */
    public void startSwitchRealMachineTimeoutCheck(RealMachineTestListener listener) {
        if (listener == null) {
            KitLog.warn(TAG, "startSwitchRealMachineTimeoutCheck listener is null");
            return;
        }
        // A new watch cancels the previous pending check, so only the latest listener can get a
        // timeout result.
        if (switchTimeoutCheckRunnable != null) {
            ModuleInstanceFactory.Tools.THREAD_POOL.removeCallbacks(switchTimeoutCheckRunnable);
        }
        switchTimeoutCheckRunnable = () -> {
            if (isSwitchSuccess) {
                return;
            }
            isSwitchTimeout = true;
            KitLog.warn(TAG, "switchRealMachineTestMode timeout");
            listener.onSwitchResult(-1);
        };
        // The flags are cleared before the check is posted. The new check therefore cannot see a
        // success left over from an earlier switch.
        this.isSwitchSuccess = false;
        this.isSwitchTimeout = false;

        ModuleInstanceFactory.Tools.THREAD_POOL.postDelayed(switchTimeoutCheckRunnable,
                SWITCH_REAL_MACHINE_TIMEOUT);
    }

    /**
     * 获取是否为实机测试状态
     *
     * @return 是否为实机测试状态
     */
    public boolean isRealMachineStatus() {
        return isRealMachineStatus;
    }

    /**
     * 切换实机测试状态是否超时
     *
     * @return 是否超时
     */
    public boolean isSwitchTimeout() {
        return isSwitchTimeout;
    }

    /**
     * 重置
     */
    public void reset() {
        // Only the test status is cleared. The switch success and timeout flags, and any pending
        // timeout check, are left as they are.
        this.isRealMachineStatus = false;
    }
}
