/*
 * Exposes a bound binder interface through which one permitted caller app requests park-card
 * actions. Each call passes a permission check on the binder thread, then the bundle and event
 * code move to a background task that routes them to the ParkController. The controller is
 * obtained through IBaseController.create, started from onBind and retried whenever an event
 * arrives before it exists; such events are dropped. Until first-run setup and the disclaimer are
 * done, events other than a park-info query open the mobile app instead of acting.
 */
package com.huawei.draleria.mobile.faform;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import app.park.ParkInfoManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.IRemoteFormService;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.common.auth.PackageNameUtil;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.draleria.settings.notice.StatementManager;

import app.form.park.HmCardManager;
import app.mobile.SettingsHelper;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import mode.ModeSwitchContext;
import com.huawei.hicar.common.CommonUtil;

public class RemoteFormService extends Service {
    /**
     * Written by the init callback and read on worker threads, hence volatile; stays null until
     * the create callback delivers a ParkController.
     */
    private volatile ParkController parkController;

    private IRemoteFormService.Stub formServiceStub = new IRemoteFormService.Stub() {
        @Override
        public boolean handleParkFormEvent(Bundle bundle, int event) {
            // The caller check must run here, before the hand-off, because Binder.getCallingUid
            // reports the remote caller only on the thread serving the transaction.
            if (!RemoteFormService.this.isCallerPermitted()) {
                DraleRiaLog.warn("RemoteFormService ", "the caller has not permission");
                return false;
            }

            // 分发event，处理相关的业务，如拍照、停车导航、查询位置等
            TaskExecutor.getInstance().execute(() -> {
                RemoteFormService.this.processFormEvent(bundle, event);
            });

            // True means only that the caller passed and the event was queued; the
            // processFormEvent result never reaches the caller.
            return true;
        }
    };

    private boolean processFormEvent(Bundle bundle, int event) {
        // An event that arrives before the controller exists is discarded, not queued; it only
        // starts another init attempt.
        if (parkController == null) {
            initParkController();
            DraleRiaLog.warn("RemoteFormService ", "the ParkController is not init.");
            return false;
        }
        // Any one of three onboarding conditions blocks the event: a pending statement update, the
        // firstrun flag still true, or the disclaimer setting not yet set.
        if (StatementManager.getInstance().needsAiStatementUpdate() || SettingsHelper.getBoolean("firstrun", true)
                || !DraleRiaSettings.getInstance().initBoolean("DraleRiaDisclaimer_phone", "DraleRiaDisclaimer")) {
            DraleRiaLog.warn("RemoteFormService ", "user never use draleria mobile activity.");
            // Event 1 is a passive info query, so it fails quietly; every other code launches the
            // app so the user can finish setup.
            if (event == 1) {
                DraleRiaLog.warn("RemoteFormService ", "query park info no need launch app.");
                return false;
            }
            MobileLifecycleManager.getInstance().launchMobileApp(CarApplication.getAppContext(), false,
                    DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.OTHER,
                            DrivingModeReportHelper.LauncherUser.OTHER));
            return false;
        }
        DraleRiaLog.info("RemoteFormService ", "handleParkFormEventInner, event type = " + event);
        // Codes: 1 pushes current park info to the card, 2 clears the saved location, 3 takes a
        // photo, 4 navigates to the spot, 5 opens the parking photo; other values fall through and
        // still return true.
        switch (event) {
            case 1:
                HmCardManager.getInstance().sendParkInfo();
                break;
            case 3:
                // 主动拍照
                parkController.onStartTakePhoto(true);
                break;
            case 4:
                // 导航到停车位
                ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
                parkController.onStartNavigate();
                break;
            case 2:
                parkController.onClearLocationInfo();
                break;
            case 5:
                // 查看停车照片
                ParkInfo parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
                if (parkInfo == null) {
                    DraleRiaLog.warn("RemoteFormService ", "onParkInfoChanged:parkInfo is null");
                    break;
                }
                // onStartViewPicture takes a View, so a throwaway View carries the thumbnail name
                // in its tag.
                View view = new View(this);
                view.setTag(parkInfo.getThumbnailName());
                parkController.onStartViewPicture(view);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Synchronized so that the null check and the create request don't interleave between onBind
     * and worker threads; the field is filled only by the callback, so the check sees null until
     * that callback has run.
     */
    private synchronized void initParkController() {
        if (parkController != null) {
            DraleRiaLog.warn("RemoteFormService ", "mParkController is already init.");
            return;
        }

        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                // A controller of another type, or the error path, leaves the field null, so the
                // next event retries the init.
                if (controller instanceof ParkController) {
                    parkController = (ParkController) controller;
                } else {
                    DraleRiaLog.warn("RemoteFormService ", "not ParkController");
                }
            }

            @Override
            public void onControllerError(int errorCode, String errorMsg) {
                DraleRiaLog.warn("RemoteFormService ", "ParkController init error");
            }
        }, ConstantUtils.CardType.PARK);
    }

    private boolean isCallerPermitted() {
        int callingUid = Binder.getCallingUid();
        // Access is granted only when the calling uid maps to one fixed package name and
        // CommonUtil also accepts that package in its app-type check.
        String packageName = PackageNameUtil.getPackageName(callingUid);
        return "com.huawei.ohos.draleria".equals(packageName) && CommonUtil.isHarmonyApp(this, packageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Starting init at bind time gives the controller a head start before the first event
        // arrives.
        initParkController();
        return formServiceStub;
    }
}
