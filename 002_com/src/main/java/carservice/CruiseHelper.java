/*
 * Switches multi-location for cruise mode on and off on the cruise manager singleton. It reacts to
 * three sources: a local broadcast carrying the cruise setting switch, navigation state changes
 * from the car map controller, and a speed reading requested once at registration. register()
 * starts the speed request on the task executor, then registers the receiver and the navigation
 * listener. destroy() removes both and releases the cruise manager. A speed above 30 kph with no
 * navigation app running raises an active count on the cruise manager. Once that count reaches
 * six, the speed reading jumps to cruise.
 */
package carservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.mobile.manager.ISpeedCallback;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * 巡航辅助类
 */
public class CruiseHelper implements CarMapController.NavStateChangeListener {
    private static final String TAG = "CruiseHelper ";

    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside this
     * process with this action reach it.
     */
    private static final String ACTION_CRUISE_SETTING_SWITCH_STATUS =
            "com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS";

    private static final String BUNDLE_CRUISE_IS_ENABLE = "cruise_is_enable";

    private final BroadcastReceiver cruiseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                DraleRiaLog.warn(TAG, "cruise receiver intent or context is null");
                return;
            }
            String action = intent.getAction();
            if (ACTION_CRUISE_SETTING_SWITCH_STATUS.equals(action)) {
                // If the extra is missing, the default of true treats the broadcast as switching
                // cruise on.
                boolean isCruiseSwitchOnNow =
                        IntentWrapperUtils.getBooleanExtra(intent, BUNDLE_CRUISE_IS_ENABLE, true);
                DraleRiaLog.info(TAG, "CruiseReceive isCruiseSwitchOnNow: " + isCruiseSwitchOnNow);
                if (isCruiseSwitchOnNow) {
                    // The jumping-to-cruise flag is cleared before multi-location restarts when
                    // the user switches cruise back on.
                    DraleRiaCruiseManager.getInstance().setJumpingToCruise(false);
                    DraleRiaCruiseManager.getInstance().startMultiLocation();
                } else {
                    DraleRiaCruiseManager.getInstance().stopMultiLocation();
                }
            } else {
                DraleRiaLog.warn(TAG, "CruiseReceive receive invalid action:" + intent.getAction());
            }
        }
    };

    public CruiseHelper() {
    }

    /**
     * 注册
     */
    public void register() {
        // The speed request runs on the executor, and the receiver and listener are registered
        // right after without waiting for it.
        TaskExecutor.getInstance().execute(this::scheduleSpeedCheck);
        registerCruiseReceiver();
        CarMapController.getInstance().addNavStateListener(this);
        DraleRiaLog.info(TAG, "init done");
    }

    /**
     * 注销
     */
    public void unregisterReceiver() {
        // Only the broadcast receiver is removed; the navigation listener stays attached until
        // destroy().
        unregisterCruiseReceiver();
    }

    /**
     * 解绑
     */
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        unregisterReceiver();
        CarMapController.getInstance().removeNavStateListener(this);
        // Runs after the receiver and listener are removed, so no later broadcast or navigation
        // event passes through this helper to the released cruise manager.
        DraleRiaCruiseManager.releaseInstance(false);
    }

    private void unregisterCruiseReceiver() {
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(
                cruiseReceiver);
        DraleRiaLog.info(TAG, "unregisterCruiseReceiver done");
    }

    @Override
    public void onChangeNavState(boolean isNavigation, String pkgName) {
        DraleRiaLog.info(TAG, "onChangeNavState");
        // Navigation starting stops multi-location and navigation ending restarts it; pkgName is
        // not used.
        if (isNavigation) {
            DraleRiaCruiseManager.getInstance().stopMultiLocation();
        } else {
            DraleRiaCruiseManager.getInstance().startMultiLocation();
        }
    }

    private void registerCruiseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CRUISE_SETTING_SWITCH_STATUS);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .registerReceiver(cruiseReceiver, filter);
    }

    private void scheduleSpeedCheck() {
        monitorSpeed();
    }

    /**
     * 请求车速
     */
    public void monitorSpeed() {
        // Each call issues one request; TAG is passed along with the callback.
        DraleRiaCruiseManager.getInstance().requestSpeed(new ISpeedCallback() {
            @Override
            public void onSpeedSuccess(float speed) {
                // A non-empty navigation package name means a navigation app is active, so cruise
                // location stops and the reading is not counted.
                if (!TextUtils.isEmpty(CarMapController.getInstance().getNavPackageName())) {
                    DraleRiaCruiseManager.getInstance().stopMultiLocation();
                    return;
                }
                // pauseTime is used only as a count threshold compared with the active count, not
                // as a duration.
                final int pauseTime = 6;
                final int locationMinSpeed = 30;
                int currentCount = DraleRiaCruiseManager.getInstance().getActiveCount();
                // 端上默认为mps，转换为kph
                float speedTmp = speed * 3.6f;
                // The comparison is inclusive: exactly 30 kph counts as slow. For example 8 m/s
                // gives 28.8 kph, which lowers the count if it is above zero. 10 m/s gives 36 kph,
                // which goes on to the count check.
                if (Float.compare(speedTmp, locationMinSpeed) <= 0) {
                    if (currentCount > 0) {
                        DraleRiaCruiseManager.getInstance().updateActiveCount(false);
                    }
                    return;
                }
                DraleRiaLog.info(TAG, "onSpeedSuccess::Speed: " + (int) speedTmp + " Count: " + currentCount);
                // For example, with the count at 5 a fast reading raises it to 6; the next fast
                // reading finds 6 and calls jumpToCruise instead of incrementing.
                if (currentCount >= pauseTime) {
                    DraleRiaCruiseManager.getInstance().jumpToCruise();
                } else {
                    DraleRiaCruiseManager.getInstance().updateActiveCount(true);
                }
            }

            @Override
            public void onSpeedFail(int errorCode) {
                // A failed speed request is only logged; no retry is made here.
                DraleRiaLog.warn(TAG, "onLocationFail errorCode=" + errorCode);
            }
        }, TAG);
    }
}
