/*
 * Forwards voice-assistant control, status and listener registration, and plugin download, install
 * and uninstall settings to a router provider that is looked up once, when the single instance is
 * built. Every forwarding method tests the provider for null. Without a provider, queries return 0
 * or false and commands do nothing, with no log line. Callers therefore cannot tell a missing
 * provider from a real 0 or false. One setter also updates StatementManager directly, whether or
 * not a provider exists.
 */
package proxy;

import com.huawei.draleria.base.listener.DeviceAiPluginListener;
import com.huawei.draleria.base.listener.DeviceAiStateListener;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;
import com.huawei.draleria.base.router.IDeviceAiRouterProvider;
import com.huawei.draleria.settings.notice.StatementManager;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;

public class DeviceAiProxy {
    private static final String TAG = "DeviceAiProxy ";

    /**
     * Looked up when the holder builds the instance and never reassigned. A null here therefore
     * holds for every later call.
     */
    private IDeviceAiRouterProvider routerProvider =
            FentaViaHelper.service(IDeviceAiRouterProvider.class).getService();

    /**
     * Field initializers run before this constructor body, so the provider lookup has already
     * happened when this line logs. The message is written even if that lookup returned null.
     */
    private DeviceAiProxy() {
        DraleRiaLog.info(TAG, "init deviceAiCapabilityService success");
    }

    /**
     * 反注册语音插件监听
     *
     * @param listener 监听器
     */
    public void unregisterPluginListener(DeviceAiPluginListener listener) {
        // This is the same null guard as in the other methods, written as an early return. The
        // listener itself is passed on unchecked, null included.
        if (routerProvider == null) {
            return;
        }
        routerProvider.unregisterDeviceAiPluginListener(listener);
    }

    /**
     * 移除语音识别状态监听
     *
     * @param listener 监听器
     */
    public void unregisterStateListener(DeviceAiStateListener listener) {
        if (routerProvider != null) {
            routerProvider.unregisterDeviceAiStateListener(listener);
        }
    }

    /**
     * 移除注册语音UI控制监听
     *
     * @param listener 监听器
     */
    public void unregisterUiActionListener(DeviceAiUiActionListener listener) {
        if (routerProvider != null) {
            routerProvider.unregisterUiActionListener(listener);
        }
    }

    /**
     * 关闭语音识别
     */
    public void closeDeviceAi() {
        if (routerProvider != null) {
            routerProvider.closeDeviceAi();
        }
    }

    /**
     * 获取车机语音当前状态
     *
     * @return DeviceAiStatus 类型
     */
    public int getDeviceAiStatus() {
        if (routerProvider != null) {
            return routerProvider.getDeviceAiCurrentStatus();
        }
        // 0 is both the no-provider fallback and a value the provider itself could return, so
        // callers cannot tell the two cases apart here.
        return 0;
    }

    /**
     * 获取当前语音自由说插件下载进度
     *
     * @return 下载进度
     */
    public int getPluginDownloadProgress() {
        if (routerProvider != null) {
            return routerProvider.getPluginDownloadProgress();
        }
        // Without a provider, progress reads as 0 rather than as a distinct error value.
        return 0;
    }

    /**
     * 初始化语音自由说插件管理
     */
    public void initPluginManager() {
        if (routerProvider != null) {
            routerProvider.initPluginManager();
        }
    }

    /**
     * 车机语音是否同意自由说唤醒
     *
     * @return true 同意
     */
    public boolean isAgreeLorveDorOnCar() {
        if (routerProvider != null) {
            return routerProvider.isAgreeLorveDorOnCar();
        }
        return false;
    }

    /**
     * 自由说插件状态是否为安装完成且可用状态
     *
     * @return true 可用
     */
    public boolean isPluginInstalled() {
        if (routerProvider != null) {
            // Delegates to the provider's isHasInstallPlugin. Only the public name differs.
            return routerProvider.isHasInstallPlugin();
        }
        return false;
    }

    /**
     * 是否需要升级插件
     *
     * @return true 需要升级插件
     */
    public boolean isNeedNoticeUpdatePlugin() {
        if (routerProvider != null) {
            return routerProvider.isNeedNoticeUpdatePlugin();
        }
        return false;
    }

    /**
     * 插件是否正在安装
     *
     * @return true 安装中
     */
    public boolean isStartInstallPlugin() {
        if (routerProvider != null) {
            return routerProvider.isStartInstallPlugin();
        }
        return false;
    }

    /**
     * 查询是否支持语音引擎
     *
     * @return true 支持
     */
    public boolean isSupportAiEngine() {
        if (routerProvider != null) {
            return routerProvider.isSupportAiEngine();
        }
        return false;
    }

    /**
     * 判断是否支持语音端侧语音识别能力
     *
     * @return true 支持
     */
    public boolean isSupportAiEngineOnDevice() {
        if (routerProvider != null) {
            return routerProvider.isSupportAiEngineOnDevice();
        }
        return false;
    }

    /**
     * 查询是否开启语音插件下载开关能力
     *
     * @param isNeedConfirm 是否需要车机确认true：需要确认，false：不需要确认
     * @param isNeedNotifyMobileNetwork 是否需要通知移动网络true：需要，false：不需要
     * @return true 支持
     */
    public boolean isSupportPluginDownload(
            boolean isNeedConfirm, boolean isNeedNotifyMobileNetwork) {
        if (routerProvider != null) {
            // Both flags go to the provider in the same order. The proxy adds no defaults and does
            // not interpret them.
            return routerProvider.isSupportDeviceAiPluginDownload(
                    isNeedConfirm, isNeedNotifyMobileNetwork);
        }
        return false;
    }

    /**
     * 通知语音停靠栏点击事件
     *
     * @param type 操作类型
     */
    public void notifyDockClicked(int type) {
        if (routerProvider != null) {
            routerProvider.notifyDockClicked(type);
        }
    }

    /**
     * 启动语音识别
     */
    public void openDeviceAi() {
        if (routerProvider != null) {
            routerProvider.openDeviceAi();
        }
    }

    /**
     * 注册语音插件监听
     *
     * @param listener 监听器
     */
    public void registerPluginListener(DeviceAiPluginListener listener) {
        if (routerProvider != null) {
            // The listener is passed through unchecked. How duplicate or null registrations behave
            // is up to the provider, and without a provider the listener is silently not
            // registered.
            routerProvider.registerDeviceAiPluginListener(listener);
        }
    }

    /**
     * 注册语音识别状态监听
     *
     * @param listener 监听器
     */
    public void registerStateListener(DeviceAiStateListener listener) {
        if (routerProvider != null) {
            routerProvider.registerDeviceAiStateListener(listener);
        }
    }

    /**
     * 注册语音UI控制监听
     *
     * @param listener 监听器
     */
    public void registerUiActionListener(DeviceAiUiActionListener listener) {
        if (routerProvider != null) {
            routerProvider.registerUiActionListener(listener);
        }
    }

    /**
     * 设置是否勾选确认，用来显示下次不再确认勾选框
     *
     * @param isChecked 是否勾选
     */
    public void setCheckedConfirm(boolean isChecked) {
        if (routerProvider != null) {
            routerProvider.setCheckedConfirm(isChecked);
        }
    }

    /**
     * 设置车机是否同意自由说唤醒
     *
     * @param isAgree 自由说唤醒在车机上是否开启
     */
    public void setLorveDorAgreeOnCar(boolean isAgree) {
        if (routerProvider != null) {
            routerProvider.setLorveDorAgreeOnCar(isAgree);
        }
        // This line is outside the null check, so StatementManager's car switch follows isAgree
        // even when there is no provider to update.
        StatementManager.getInstance().setCarSwitch(isAgree);
    }

    /**
     * 设置车机端语音自由说是否第一次进入
     *
     * @param isFirstJoin 自由说唤醒在车机上是否第一次进入
     */
    public void setLorveDorFirstJoinOnCar(boolean isFirstJoin) {
        if (routerProvider != null) {
            routerProvider.setLorveDorFirstJoinOnCar(isFirstJoin);
        }
    }

    /**
     * 设置是否需要安装语音自由说插件
     *
     * @param flag 是否需要安装自由说插件
     */
    public void setNeedInstallPluginFlag(boolean flag) {
        if (routerProvider != null) {
            routerProvider.setNeedInstallPluginFlag(flag);
        }
    }

    /**
     * 设置是否需要移动网络提醒
     *
     * @param needNotify 是否需要移动网络提醒
     */
    public void setNeedNotifyMobileNetwork(boolean needNotify) {
        if (routerProvider != null) {
            routerProvider.setNeedNotifyMobileNetwork(needNotify);
        }
    }

    /**
     * 设置是否需要手动卸载插件
     *
     * @param needUninstall 是否需要手动卸载插件
     */
    public void setNeedUninstallPluginFlag(boolean needUninstall) {
        if (routerProvider != null) {
            routerProvider.setNeedUninstallPluginFlag(needUninstall);
        }
    }

    /**
     * 开始下载、安装语音自由说插件
     *
     * @param force 是否需要弹窗确认
     * @param isLorveDor 是否是自由说进入语音
     */
    public void startDownloadInstallPlugin(boolean force, boolean isLorveDor) {
        if (routerProvider != null) {
            // force and isLorveDor are forwarded as given; without a provider nothing starts and
            // no listener is told.
            routerProvider.startDownloadInstallPlugin(force, isLorveDor);
        }
    }

    /**
     * 暂停语音识别
     */
    public void stopDeviceAi() {
        if (routerProvider != null) {
            routerProvider.stopDeviceAi();
        }
    }

    /**
     * 卸载语音自由说插件
     *
     * @param force 是否需要弹窗确认
     */
    public void uninstallPlugin(boolean force) {
        if (routerProvider != null) {
            routerProvider.uninstallPlugin(force);
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which builds INSTANCE once;
     * the constructor log appears at that moment. Concurrent first calls still produce a single
     * instance.
     */
    private static class DeviceAiProxyHolder {
        private static final DeviceAiProxy INSTANCE = new DeviceAiProxy();

        static DeviceAiProxy getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 单例
     *
     * @return DeviceAiProxy 单例
     */
    public static synchronized DeviceAiProxy getInstance() {
        return DeviceAiProxyHolder.getInstance();
    }
}
