package com.huawei.hicar.systemui;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.OnIxnoTroChangedListener;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.ISystemUiRouterProvider;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.systemui.dock.DockPhoneStateManager;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;

import alrato.AlraToWindowManager;
import app.adapter.AppListWindow;
import app.ixnotro.CallingPromptController;
import app.ixvafen.AppIxvaFenUtils;
import app.statusbar.StatusBarRecordNotifyManager;
import simcard.SimCardUtils;

/**
 * System UI service for external modules: each method forwards to the dock, status bar and call managers of
 * the car screen.
 */
@Service(function = ISystemUiRouterProvider.class)
public class SystemUiRouterProvider implements ISystemUiRouterProvider, INoProguard {
    @Override
    public DockState getDockState() {
        return DockStateManager.getInstance().getCurrentDockState();
    }

    @Override
    public int getCurrentDockStateValue() {
        return DockStateManager.getInstance().getCurrentDockState().getDockStateValue();
    }

    @Override
    public boolean isCallingHintShowing() {
        return DockPhoneStateManager.getInstance().isCallingHintShowing();
    }

    @Override
    public void registerDockCallback(DockCallback cb) {
        DockStateManager.getInstance().registerDockCallback(cb);
    }

    @Override
    public void unregisterDockCallbacks(DockCallback cb) {
        DockStateManager.unregisterDockCallback(cb);
    }

    @Override
    public int getDockSize() {
        return DockSizeManager.getInstance().getDockSize();
    }

    @Override
    public void updateDockState(DockState state) {
        DockStateManager.getInstance().postDockState(state);
    }

    @Override
    public void setClickDockState(DockState clickedDockState) {
        DockStateManager.getInstance().setClickDockState(clickedDockState);
    }

    @Override
    public void startShowStatusBarRecordNotify() {
        StatusBarRecordNotifyManager.getInstance().startNotify();
    }

    @Override
    public void stopShowStatusBarRecordNotify() {
        StatusBarRecordNotifyManager.getInstance().stopNotify();
    }

    @Override
    public void closeAppListWindow() {
        AppListWindow.getInstance().close();
    }

    @Override
    public boolean isHiCallNotificationShowing() {
        return AlraToWindowManager.getInstance().isHiCallShowing();
    }

    @Override
    public int getPhoneState() {
        return SimCardUtils.getPhoneState(CarApplication.getAppContext());
    }

    /**
     * The calling capsule shows while a call goes on behind another screen.
     */
    @Override
    public boolean isCallInBackground() {
        return CallingPromptController.getInstance().isPromptShowing();
    }

    @Override
    public void addIxnoTroListener(OnIxnoTroChangedListener voiceCapsuleListener) {
        CallingPromptController.getInstance().addIxnoTroListener(voiceCapsuleListener);
    }

    @Override
    public void removeIxnoTroListener(OnIxnoTroChangedListener voiceCapsuleListener) {
        CallingPromptController.getInstance().removeIxnoTroListener(voiceCapsuleListener);
    }

    @Override
    public void startToGuideInstallApp(int appType) {
        AppIxvaFenUtils.startToGuideInstallApp(appType);
    }
}
