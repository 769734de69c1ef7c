/*
 * Turns mode-switch events into the app-wide running status and runs the side effects that go with
 * each one. Callers get the single instance from getInstance() and register the shared callbacks
 * object from getModeSwitchCallbacks(). Entering car use sets 1, the phone driving scene sets 3,
 * and the three teardown events set 0. Each teardown event also clears Glide's memory cache,
 * uploads analytics and checks file security levels. The manager keeps no state of its own beyond
 * that one callbacks object.
 */
package com.huawei.draleria.mobile;

import app.audio.AudioHelper;
import app.broadcast.BroadcastUtil;
import app.util3.DraleRiaLog;

import com.bumptech.glide.Glide;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;

import filesecurity.FilesSecurityLevelHelper;

/**
 * Translates mode-switch events into the app-wide running status (0, 1 or 3) through
 * CarApplication.setDraleRiaRunningStatus, plus the side effects of each event.
 */
public class DraleRiaRunningStatusManager implements IModeSwitchListener {
    /**
     * Built once in the constructor, so every getModeSwitchCallbacks call returns the same object.
     */
    private final IModeSwitchCallbacks callbacks;

    private DraleRiaRunningStatusManager() {
        callbacks = new ModeSwitchCallbacksImpl();
    }

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class, and JVM
     * class initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        static DraleRiaRunningStatusManager getInstance() {
            return INSTANCE;
        }

        private static final DraleRiaRunningStatusManager INSTANCE = new DraleRiaRunningStatusManager();
    }

    public static DraleRiaRunningStatusManager getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return callbacks;
    }

    private static class ModeSwitchCallbacksImpl implements IModeSwitchCallbacks {
        /**
         * Static and free of captured state, so the method reference handed to ThirdAppAuthMgr
         * holds no reference to a callbacks instance.
         */
        private static void startDrivingServices() {
            BroadcastUtil.sendDrivingModeStarted(CarApplication.getAppContext());
        }

        @Override
        public void onSwitchToCar() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onSwitchToCar");
            // onSwitchToCar and onCarConnected have the same effect: status 1, with media
            // controller support turned on.
            CarApplication.setDraleRiaRunningStatus(1);
            AudioHelper.setMediaControllerSupport(true);
        }

        @Override
        public void onCarConnected() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onCarConnected");
            CarApplication.setDraleRiaRunningStatus(1);
            AudioHelper.setMediaControllerSupport(true);
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onPhoneDrivingSceneStart");
            CarApplication.setDraleRiaRunningStatus(3);
            // The driving-mode-started broadcast is not sent here. It is deferred until
            // ThirdAppAuthMgr reports auth ready, while status 3 takes effect at once.
            ThirdAppAuthMgr.getInstance().addAuthReadyListener(ModeSwitchCallbacksImpl::startDrivingServices);
        }

        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onSwitchBackToPhone");
            CarApplication.setDraleRiaRunningStatus(3);
            AudioHelper.setMediaControllerSupport(false);
        }

        @Override
        public void onPhoneExit() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onPhoneExit");
            // Changes only the status, so media controller support keeps whatever value the
            // previous event set.
            CarApplication.setDraleRiaRunningStatus(1);
        }

        @Override
        public void onCarDisconnected() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onCarDisconnected");
            CarApplication.setDraleRiaRunningStatus(0);
            AudioHelper.setMediaControllerSupport(false);
            // Glide's clearMemory must run on the main thread, so these callbacks are expected to
            // arrive there.
            Glide.get(CarApplication.getAppContext()).clearMemory();
            HiAnalyticsReporterManager.getInstance().reportUpload();
            FilesSecurityLevelHelper.checkFilesSecurityLevel();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onPhoneDrivingSceneStop");
            CarApplication.setDraleRiaRunningStatus(0);
            // Unlike onCarDisconnected, this path and onBothExit also broadcast that driving mode
            // stopped.
            BroadcastUtil.sendDrivingModeStopped(CarApplication.getAppContext());
            Glide.get(CarApplication.getAppContext()).clearMemory();
            HiAnalyticsReporterManager.getInstance().reportUpload();
            FilesSecurityLevelHelper.checkFilesSecurityLevel();
        }

        @Override
        public void onBothExit() {
            DraleRiaLog.info("DraleRiaRunningStatusManager", "onBothExit");
            CarApplication.setDraleRiaRunningStatus(0);
            AudioHelper.setMediaControllerSupport(false);
            BroadcastUtil.sendDrivingModeStopped(CarApplication.getAppContext());
            Glide.get(CarApplication.getAppContext()).clearMemory();
            HiAnalyticsReporterManager.getInstance().reportUpload();
            FilesSecurityLevelHelper.checkFilesSecurityLevel();
        }
    }
}
