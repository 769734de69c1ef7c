package com.huawei.draleria.base.router;

import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;

/**
 * IDeviceAiRouterProvider: what the router hands out for this feature; DeviceAiRouterProviderImpl implements it.
 *
 */
public interface IDeviceAiRouterProvider {
    void setCheckedConfirm(boolean isChecked);

    boolean isSupportAiEngine();

    boolean isSupportAiEngineOnDevice();

    boolean isHasInstallPlugin();

    boolean isSupportAiEngineAndAgree();

    void initPluginManager();

    boolean isNeedNoticeUpdatePlugin();

    void setNeedNotifyMobileNetwork(boolean isNeed);

    int getPluginDownloadProgress();

    boolean isStartInstallPlugin();

    void registerDeviceAiStateListener(DeviceAiStateListener listener);

    void unregisterDeviceAiStateListener(DeviceAiStateListener listener);

    void registerUiActionListener(DeviceAiUiActionListener listener);

    void unregisterUiActionListener(DeviceAiUiActionListener listener);

    void notifyDockClicked(int dockId);

    int getDeviceAiCurrentStatus();

    boolean isSupportDeviceAiPluginDownload(boolean isForceCheckCloudFile, boolean isForceNotCheckDown);

    void startDownloadInstallPlugin(boolean isManual, boolean isDownload);

    void registerDeviceAiPluginListener(DeviceAiPluginListener listener);

    void unregisterDeviceAiPluginListener(DeviceAiPluginListener listener);

    void setLorveDorFirstJoinOnCar(boolean isFirstJoin);

    void setLorveDorAgreeOnCar(boolean isAgree);

    boolean isAgreeLorveDorOnCar();

    void stopDeviceAi();

    void closeDeviceAi();

    void openDeviceAi();

    void uninstallPlugin(boolean isUpdate);

    void setNeedInstallPluginFlag(boolean isNeed);

    void setNeedUninstallPluginFlag(boolean isNeed);
}
