/*
 * Exposes device AI controls through the router as the IDeviceAiRouterProvider service. Each
 * method forwards to one singleton: DeviceAiStateManager for consent, open/close and listener
 * registration, DeviceAiEngine for support checks, status and stopping, and DeviceAiPluginManager
 * for plugin download, install and uninstall. The class has no fields, so all state lives in those
 * singletons and any instance behaves the same. Only stopDeviceAi touches two singletons, the
 * engine and then DeviceAiCardMgr.
 */
package com.huawei.draleria.deviceai;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;
import com.huawei.draleria.base.router.IDeviceAiRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.deviceai.card.DeviceAiCardMgr;
import com.huawei.draleria.deviceai.plugin.DeviceAiPluginManager;
import com.huawei.draleria.deviceai.state.DeviceAiStateManager;

@Service(function = IDeviceAiRouterProvider.class)
public class DeviceAiRouterProviderImpl implements IDeviceAiRouterProvider, INoProguard {
    @Override
    public void setCheckedConfirm(boolean isChecked) {
        // Only records the choice through the state manager; nothing here starts or stops the
        // engine.
        DeviceAiStateManager.getInstance().setCheckedConfirm(isChecked);
    }

    @Override
    public boolean isSupportAiEngine() {
        // Two separate engine checks: this one is what DeviceAiUi.start requires before doing
        // anything, while the on-device variant below decides in DeviceAiUi.destroy whether plugin
        // state is checked.
        return DeviceAiEngine.getInstance().isSupportAiEngine();
    }

    @Override
    public boolean isSupportAiEngineOnDevice() {
        return DeviceAiEngine.getInstance().isSupportAiEngineOnDevice();
    }

    @Override
    public boolean isHasInstallPlugin() {
        return DeviceAiPluginManager.getInstance().isHasInstallPlugin();
    }

    @Override
    public boolean isSupportAiEngineAndAgree() {
        return DeviceAiStateManager.getInstance().isSupportAndAgree();
    }

    @Override
    public void initPluginManager() {
        // Initialising the plugin manager is left to the caller; none of the other methods here
        // call init first.
        DeviceAiPluginManager.getInstance().init();
    }

    @Override
    public boolean isNeedNoticeUpdatePlugin() {
        return DeviceAiPluginManager.getInstance().isNeedNoticeUpdatePlugin();
    }

    @Override
    public void setNeedNotifyMobileNetwork(boolean isNeed) {
        DeviceAiPluginManager.getInstance().setNeedNotifyMobileNetwork(isNeed);
    }

    @Override
    public int getPluginDownloadProgress() {
        // Returns whatever the plugin manager reports as its progress, with no scaling or range
        // check applied here.
        return DeviceAiPluginManager.getInstance().getProgress();
    }

    @Override
    public boolean isStartInstallPlugin() {
        return DeviceAiPluginManager.getInstance().isStartInstall();
    }

    @Override
    public void registerDeviceAiStateListener(DeviceAiStateListener listener) {
        // Same registry that DeviceAiUi.start joins through registerListener, so a listener added
        // here is held alongside DeviceAiUi.
        DeviceAiStateManager.getInstance().registerListener(listener);
    }

    @Override
    public void unregisterDeviceAiStateListener(DeviceAiStateListener listener) {
        DeviceAiStateManager.getInstance().unregisterListener(listener);
    }

    @Override
    public void registerUiActionListener(DeviceAiUiActionListener listener) {
        DeviceAiStateManager.getInstance().registerUiActionListener(listener);
    }

    @Override
    public void unregisterUiActionListener(DeviceAiUiActionListener listener) {
        DeviceAiStateManager.getInstance().unregisterUiActionListener(listener);
    }

    @Override
    public void notifyDockClicked(int dockId) {
        DeviceAiEngine.getInstance().handlePostExecuteResult(7);
    }

    @Override
    public int getDeviceAiCurrentStatus() {
        return DeviceAiEngine.getInstance().getDeviceAiCurrentStatus();
    }

    @Override
    public boolean isSupportDeviceAiPluginDownload(boolean isForceCheckCloudFile, boolean isForceNotCheckDown) {
        // Both flags pass through unchanged; DeviceAiUi.start calls the manager directly with true
        // and false, forcing a cloud file check.
        return DeviceAiPluginManager.getInstance().isSupportDeviceAiPluginDownload(isForceCheckCloudFile,
                isForceNotCheckDown);
    }

    @Override
    public void startDownloadInstallPlugin(boolean isManual, boolean isDownload) {
        DeviceAiPluginManager.getInstance().startDownloadInstallPlugin(isManual, isDownload);
    }

    @Override
    public void registerDeviceAiPluginListener(DeviceAiPluginListener listener) {
        DeviceAiPluginManager.getInstance().registerListener(listener);
    }

    @Override
    public void unregisterDeviceAiPluginListener(DeviceAiPluginListener listener) {
        DeviceAiPluginManager.getInstance().unregisterListener(listener);
    }

    @Override
    public void setLorveDorFirstJoinOnCar(boolean isFirstJoin) {
        // Same setter that DeviceAiUi.start calls with false once it has detected a first join.
        DeviceAiStateManager.getInstance().setLorveDorFirstJoinOnCar(isFirstJoin);
    }

    @Override
    public void setLorveDorAgreeOnCar(boolean isAgree) {
        DeviceAiStateManager.getInstance().setLorveDorAgreeOnCar(isAgree);
    }

    @Override
    public boolean isAgreeLorveDorOnCar() {
        return DeviceAiStateManager.getInstance().isAgreeLorveDorOnCar();
    }

    @Override
    public void stopDeviceAi() {
        // Stops the engine directly rather than through the state manager, unlike closeDeviceAi;
        // the card is updated with a fixed code only after stop returns.
        DeviceAiEngine.getInstance().stop();
        DeviceAiCardMgr.getInstance().updateCard(1);
    }

    @Override
    public void closeDeviceAi() {
        // Goes through the state manager, whose registered listeners may include DeviceAiUi; the
        // engine is not touched directly here.
        DeviceAiStateManager.getInstance().closeDeviceAi();
    }

    @Override
    public void openDeviceAi() {
        DeviceAiStateManager.getInstance().openDeviceAi();
    }

    @Override
    public void uninstallPlugin(boolean isUpdate) {
        DeviceAiPluginManager.getInstance().uninstallPlugin(isUpdate);
    }

    @Override
    public void setNeedInstallPluginFlag(boolean isNeed) {
        // These two setters only set flags; no install or uninstall runs here, unlike
        // startDownloadInstallPlugin and uninstallPlugin.
        DeviceAiPluginManager.getInstance().setNeedInstallPluginFlag(isNeed);
    }

    @Override
    public void setNeedUninstallPluginFlag(boolean isNeed) {
        DeviceAiPluginManager.getInstance().setNeedUninstallPluginFlag(isNeed);
    }
}
