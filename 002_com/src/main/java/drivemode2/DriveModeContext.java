/*
 * Keeps one process-wide drive-mode state machine: the current and previous DriveState, plus a
 * cache holding one mode object per state that is created the first time it is needed. Callers
 * switch states with setCurrentState and send actions through handleAction. handleAction posts
 * each action to the main thread, where dispatchAction looks up the mode for whatever state is
 * current when the task runs and calls the matching method on it. release calls release on every
 * cached mode, empties the cache and resets both states to card split. The car-connected flag,
 * session count and icon-page flag are plain fields that outside code sets and reads.
 */
package drivemode2;

import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.drivestate.IDriveMode;
import com.huawei.draleria.mobile.split.drivestate.IDriveModeContext;

import app.util3.DraleRiaLog;

import app.thread.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import drivemode3.AppSplitDriveMode;
import drivemode3.BaseDriveMode;
import drivemode3.CardSplitDriveMode;
import drivemode3.DownloadAppDriveMode;
import drivemode3.DownloadCardDriveMode;
import drivemode3.JumpExternalMode;
import drivemode3.MobileAboutLauncher;
import drivemode3.MoreDockDriveMode;
import drivemode3.PermissionDriveMode;
import drivemode3.DrivingSettingDriveMode;

/**
 * 行车模式上下文管理类
 *
 */
public class DriveModeContext implements IDriveModeContext {
    private static final String TAG = "DriveModeContext";

    private DriveConstant.DriveState currentState;

    /**
     * State that was current before the latest setCurrentState call.
     */
    private DriveConstant.DriveState lastState;

    /**
     * Filled by getDriveMode on a cache miss and emptied by release after each entry is released.
     */
    private Map<DriveConstant.DriveState, BaseDriveMode> driveModes;

    /**
     * Starts at 1 and changes only through setSessionCount.
     */
    private int sessionCount;

    private boolean carConnected;

    private boolean iconPageShowing;

    /**
     * Only SingletonHolder calls this. Both states start at CARD_SPLIT_STATE, so getLastDriveState
     * equals getDriveState until the first change.
     */
    private DriveModeContext() {
        sessionCount = 1;
        carConnected = false;
        driveModes = new ConcurrentHashMap<>();
        lastState = DriveConstant.DriveState.CARD_SPLIT_STATE;
        currentState = lastState;

        DraleRiaLog.info(TAG, "private DriveModeContext");
    }

    /**
     * Each case calls getDriveMode afresh, so the mode is resolved, and created if needed, for the
     * state current when this runs on the main thread, not when handleAction was called. Actions
     * with no case are only logged.
     */
    private void dispatchAction(DriveConstant.DriveAction action) {
        switch (action) {
            case LAUNCH:
                getDriveMode().launch();
                break;
            case INIT:
                getDriveMode().init();
                break;
            case SCREEN_HEIGHT_CHANGE:
                getDriveMode().handleScreenHeightChange();
                break;
            case WINDOW_CHANGE:
                getDriveMode().handleWindowChange();
                break;
            case BACK_PRESSED:
                getDriveMode().handleBackPressed();
                break;
            case CONNECTED_TO_CAR:
                getDriveMode().connectedToCar();
                break;
            default:
                DraleRiaLog.warn(TAG, "DriveModeContext: not supported action");
                break;
        }
    }

    /**
     * Shifts current into last before storing the new value. For example, with APP_SPLIT current,
     * setting SETTING leaves last as APP_SPLIT and current as SETTING. Setting the same state
     * twice makes last equal current.
     */
    public void setCurrentState(DriveConstant.DriveState currentState) {
        lastState = this.currentState;
        this.currentState = currentState;
    }

    /**
     * 获取当前行车模式
     *
     * @return 模式
     */
    @Override
    public IDriveMode getDriveMode() {
        DraleRiaLog.info(TAG, "handleAction mCurrentDriveMode:" + currentState);
        // A cached mode is reused until release. On a miss, the switch builds the mode class for
        // the state and caches it for later calls.
        BaseDriveMode driveMode = driveModes.get(currentState);

        if (driveMode == null) {
            switch (currentState) {
                case CARD_SPLIT_STATE:
                    driveMode = new CardSplitDriveMode();
                    break;
                case APP_SPLIT_STATE:
                    driveMode = new AppSplitDriveMode();
                    break;
                case MORE_DOCK_STATE:
                    driveMode = new MoreDockDriveMode();
                    break;
                case DOWNLOAD_APP_STATE:
                    driveMode = new DownloadAppDriveMode();
                    break;
                case DOWNLOAD_CARD_STATE:
                    driveMode = new DownloadCardDriveMode();
                    break;
                case SETTING_STATE:
                    driveMode = new DrivingSettingDriveMode();
                    break;
                case ABOUT_STATE:
                    driveMode = new MobileAboutLauncher();
                    break;
                case PERMISSION_STATE:
                    driveMode = new PermissionDriveMode();
                    break;
                case JUMP_EXTERNAL_STATE:
                    driveMode = new JumpExternalMode();
                    break;
                default:
                    break;
            }
            driveModes.put(currentState, driveMode);
        }
        return driveMode;
    }

    /**
     * 处理指定行车模式类型下的具体动作
     *
     * @param action 动作类型
     */
    @Override
    public synchronized void handleAction(DriveConstant.DriveAction action) {
        // A null action is dropped before it is logged or posted.
        if (action == null) {
            return;
        }
        DraleRiaLog.info(TAG, "handleAction action:" + action);
        // Only the logging and the post run under this lock. The mode call itself runs later on
        // the main thread.
        TaskExecutor.runOnMainThread(() -> dispatchAction(action));
    }

    /**
     * 释放行车模式
     */
    public void release() {
        DraleRiaLog.info(TAG, "release");
        // Each cached mode is released before the map is cleared, so the next getDriveMode builds
        // a fresh instance.
        driveModes.forEach(DriveModeContext::releaseMode);
        driveModes.clear();
        // Resets to the same starting states as the constructor.
        lastState = DriveConstant.DriveState.CARD_SPLIT_STATE;
        currentState = lastState;
    }

    public static DriveModeContext getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Has the BiConsumer shape that Map.forEach needs, and releases only the mode.
     */
    private static void releaseMode(DriveConstant.DriveState state, BaseDriveMode mode) {
        mode.release();
    }

    /**
     * 获取记录的车辆连接次数
     *
     * @return 记录的车辆连接次数
     */
    public int getSessionCount() {
        return sessionCount;
    }

    /**
     * 是否已连接车机
     *
     * @return 是否
     */
    public boolean isCarConnected() {
        return carConnected;
    }

    /**
     * 获取当前状态
     *
     * @return 当前状态
     */
    @Override
    public synchronized DriveConstant.DriveState getDriveState() {
        return currentState;
    }

    /**
     * 获取上一个状态
     *
     * @return 上一个状态
     */
    @Override
    public synchronized DriveConstant.DriveState getLastDriveState() {
        return lastState;
    }

    /**
     * 设置车机连接状态
     *
     * @param isBrideRa 是否连接车机
     */
    public void setCarConnected(boolean isBrideRa) {
        carConnected = isBrideRa;
    }

    /**
     * 设置图标页是否正在显示
     *
     * @param isShowing 图标页是否正在显示
     */
    public void setIconPageShowing(boolean isShowing) {
        iconPageShowing = isShowing;
    }

    /**
     * 设置车机连接次数
     *
     * @param sessionCnt 车机连接次数
     */
    public void setSessionCount(int sessionCnt) {
        sessionCount = sessionCnt;
    }

    /**
     * INSTANCE is built when this nested class is first initialized, on the first getInstance
     * call. JVM class initialization makes that happen once, without an explicit lock.
     */
    private static class SingletonHolder {
        private static final DriveModeContext INSTANCE;

        static {
            INSTANCE = new DriveModeContext();
        }

        static DriveModeContext getInstance() {
            return INSTANCE;
        }
    }
}
