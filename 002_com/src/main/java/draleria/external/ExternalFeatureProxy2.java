/*
 * Single entry point for features served by separately registered router providers: voice, HAG
 * config files, device info, common services, navigation and super-app mode. Six providers are
 * resolved once through `FentaViaHelper` when the singleton is first created. Every public method
 * null-checks its provider and becomes a no-op or returns a default (empty, false, 0, `IDLE`) when
 * it is missing. `fetchConfigFile` is the one multi-step path: query file info, parse it, verify
 * the local file hash, and download only when verification fails.
 */
package draleria.external;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.IHagRouterProvider;
import com.huawei.draleria.base.router.IMdmpRouterProvider;
import com.huawei.draleria.base.router.INavigationRouterProvider;
import com.huawei.draleria.base.router.ISuperAppRouterProvider;
import com.huawei.draleria.base.router.IVoiceRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import okhttp3.ResponseBody;

/**
 * 提供外部FEATURE组件的代理类
 *
 */
public class ExternalFeatureProxy2 {
    /**
     * Used by most methods here. When it is null, voice calls do nothing and voice queries return
     * false or 0.
     */
    private IVoiceRouterProvider voiceProvider;
    /**
     * Backs only the config file query and download.
     */
    private IHagRouterProvider hagProvider;
    /**
     * Backs the device id, model id and the `notifyInDraleRiaUi` call.
     */
    private IMdmpRouterProvider mdmpProvider;
    /**
     * Backs phone state listener registration and app config lookup.
     */
    private ICommonRouterProvider commonProvider;
    /**
     * Used only by `queryAddress`.
     */
    private INavigationRouterProvider navigationProvider;
    /**
     * Used only to read the current mode name.
     */
    private ISuperAppRouterProvider superAppProvider;

    /**
     * The nested holder class is initialised on first access, so the JVM runs the constructor, and
     * the provider lookups in it, exactly once.
     */
    private static class InstanceHolder {
        private static final ExternalFeatureProxy2 INSTANCE = new ExternalFeatureProxy2();

        private InstanceHolder() {
        }
    }

    /**
     * Providers are fetched only at this first construction, so the proxy keeps whatever the
     * lookups returned at that moment.
     */
    public static synchronized ExternalFeatureProxy2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ExternalFeatureProxy2() {
        DraleRiaLog.i("ExternalFeatureProxy ", "init ExternalFeatureProxy");
        // Each `getService` result is stored as returned, and a null is tolerated by the
        // per-method checks below.
        voiceProvider = FentaViaHelper.service(IVoiceRouterProvider.class).getService();
        hagProvider = FentaViaHelper.service(IHagRouterProvider.class).getService();
        mdmpProvider = FentaViaHelper.service(IMdmpRouterProvider.class).getService();
        commonProvider = FentaViaHelper.service(ICommonRouterProvider.class).getService();
        navigationProvider = FentaViaHelper.service(INavigationRouterProvider.class).getService();
        superAppProvider = FentaViaHelper.service(ISuperAppRouterProvider.class).getService();
    }

    /**
     * showTextRecognizeAnim
     */
    public void showTextRecognizeAnim() {
        if (voiceProvider != null) {
            voiceProvider.showTextRecognizeAnim();
        }
    }

    /**
     * 获取设备id
     *
     * @return device id
     */
    public Optional<String> getCurrentConnectDeviceId() {
        // Missing provider yields `Optional.empty()` rather than null, so callers can chain
        // without a null check.
        if (mdmpProvider != null) {
            return mdmpProvider.getCurrentConnectDeviceId();
        }
        return Optional.empty();
    }

    /**
     * 获取车机模型id
     *
     * @return car model id
     */
    public Optional<String> getCurrentConnectDeviceModelId() {
        if (mdmpProvider != null) {
            return mdmpProvider.getCurrentConnectDeviceModelId();
        }
        return Optional.empty();
    }

    /**
     * getMaskIsShowing
     *
     * @return is showing mask
     */
    public boolean getMaskIsShowing() {
        if (voiceProvider != null) {
            return voiceProvider.getMaskIsShowing();
        }
        return false;
    }

    /**
     * showPlaces
     *
     * @param list list
     */
    public void showPlaces(List<NavigationFindResultPayload> list) {
        if (voiceProvider != null) {
            voiceProvider.showPlaces(list);
        }
    }

    /**
     * unregisterAllTtsListener
     */
    public void unregisterAllTtsListener() {
        if (voiceProvider != null) {
            voiceProvider.unregisterAllTtsListener();
        }
    }

    /**
     * showStopTextRecognizeAnim
     */
    public void showStopTextRecognizeAnim() {
        if (voiceProvider != null) {
            voiceProvider.showStopTextRecognizeAnim();
        }
    }

    /**
     * addPhoneStateListener
     *
     * @param listener listener
     */
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        // With no common provider the listener is silently not registered, and
        // `removePhoneStateListener` is then also a no-op.
        if (commonProvider != null) {
            commonProvider.addPhoneStateListener(listener);
        }
    }

    /**
     * removeLoadingView
     */
    public void removeLoadingView() {
        if (voiceProvider != null) {
            voiceProvider.removeLoadingView();
        }
    }

    /**
     * showVoiceMask
     */
    public void showVoiceMask() {
        if (voiceProvider != null) {
            voiceProvider.showVoiceMask();
        }
    }

    /**
     * clearCurrentChips
     */
    public void clearCurrentChips() {
        if (voiceProvider != null) {
            voiceProvider.clearCurrentChips();
        }
    }

    /**
     * saveFindAddress
     *
     * @param list list
     */
    public void saveFindAddress(List<NavigationFindResultPayload> list) {
        if (voiceProvider != null) {
            voiceProvider.saveFindAddress(list);
        }
    }

    /**
     * removePhoneStateListener
     *
     * @param listener listener
     */
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        if (commonProvider != null) {
            commonProvider.removePhoneStateListener(listener);
        }
    }

    /**
     * setAssistantState
     *
     * @param state state
     */
    public void setAssistantState(int state) {
        if (voiceProvider != null) {
            voiceProvider.setAssistantState(state);
        }
    }

    /**
     * getDraleRiaAppConfigByKey
     *
     * @param key key
     * @return config value
     */
    public Optional<String> getDraleRiaAppConfigByKey(String key) {
        // An unknown key and a missing provider look the same to the caller: both can yield an
        // empty `Optional`.
        if (commonProvider != null) {
            return commonProvider.getDraleRiaAppConfigByKey(key);
        }
        return Optional.empty();
    }

    /**
     * constructVoiceEvent
     *
     * @param list list
     */
    public void constructVoiceEvent(List<NavigationFindResultPayload> list) {
        if (voiceProvider != null) {
            voiceProvider.constructVoiceEvent(list);
        }
    }

    /**
     * queryAddress
     *
     * @param skill skill
     * @param query query
     * @param callback callback
     */
    public void queryAddress(String skill, String query,
            QueryAddressCallback callback) {
        // When the navigation provider is missing, the callback is never invoked, so callers
        // should not wait on it.
        if (navigationProvider != null) {
            navigationProvider.queryAddress(skill, query, callback);
        }
    }

    /**
     * isPhoneRecordingOrRinging
     *
     * @return is ringing
     */
    public boolean isPhoneRecordingOrRinging() {
        if (voiceProvider != null) {
            return voiceProvider.isPhoneRecordingOrRinging();
        }
        return false;
    }

    /**
     * getAssistantState
     *
     * @return assistant state
     */
    public int getAssistantState() {
        // 0 is returned when the voice provider is missing.
        if (voiceProvider != null) {
            return voiceProvider.getAssistantState();
        }
        return 0;
    }

    /**
     * cancelRecognize
     */
    public void cancelRecognize() {
        if (voiceProvider != null) {
            voiceProvider.cancelRecognize();
        }
    }

    /**
     * registerAssistantManagerListener
     *
     * @param listener listener
     */
    public void registerAssistantManagerListener(
            AlmeDexStateListener listener) {
        if (voiceProvider != null) {
            voiceProvider.registerAssistantManagerListener(listener);
        }
    }

    /**
     * handleTextRecognize
     *
     * @param input input
     */
    public void handleTextRecognize(String input) {
        if (voiceProvider != null) {
            voiceProvider.handleTextRecognize(input);
        }
    }

    /**
     * setBrameRiaListener
     *
     * @param listener listener
     */
    public void setBrameRiaListener(
            NavigationHoppingListener listener) {
        if (voiceProvider != null) {
            voiceProvider.setBrameRiaListener(listener);
        }
    }

    /**
     * With no voice provider every code is reported as not legal.
     */
    public boolean isResultCodeLegal(int code) {
        if (voiceProvider != null) {
            return voiceProvider.isResultCodeLegal(code);
        }
        return false;
    }

    /**
     * 通知已进入HiCar界面
     */
    public void notifyInDraleRiaUi() {
        if (mdmpProvider != null) {
            mdmpProvider.notifyInDraleRiaUi();
        }
    }

    /**
     * 获取当前的模式名称
     *
     * @return 模式名称
     */
    public ModeName getCurrentModeName() {
        // `IDLE` is the fallback when no super-app provider is registered.
        if (superAppProvider != null) {
            return superAppProvider.getCurrentModeName();
        }
        return ModeName.IDLE;
    }

    /**
     * 静态资源配置文件下载接口
     *
     * @param version 版本号
     * @param key key
     * @param path path
     * @param queryListener 回调接口
     */
    public void downloadConfigFile(String version, String key, String path,
            IQueryListener queryListener) {
        // Also the download step that `handleConfigResponse` triggers. The listener receives
        // results only through this call.
        if (hagProvider != null) {
            hagProvider.downloadConfigFile(version, key, path, queryListener);
        }
    }

    /**
     * 查询文件信息，如果本地文件校验不通过，下载文件
     *
     * @param isWritable isWritable
     * @param version 版本号
     * @param key key
     * @param path 本地路径
     * @param queryListener 回调
     */
    public void fetchConfigFile(boolean isWritable, String version, String key,
            final String path, final IQueryListener queryListener) {
        // `queryListener` is only handed to `downloadConfigFile`. When the provider is missing,
        // the query fails, the body is unusable or the local hash verifies, the listener is never
        // called.
        if (hagProvider == null) {
            return;
        }
        hagProvider.queryConfigFileInfo(isWritable, version, key,
                new NetworkListener() {
                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        // A null body stops here with only a log entry.
                        if (responseBody == null) {
                            DraleRiaLog.w("ExternalFeatureProxy ", "response body is null");
                            return;
                        }
                        handleConfigResponse(responseBody, version, key, path,
                                queryListener);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // Failures are only logged; no retry happens and `queryListener` is not
                        // notified.
                        DraleRiaLog.w("ExternalFeatureProxy ", "fail reason is " + errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        // do nothing
                    }
                });
    }

    private void handleConfigResponse(ResponseBody response, String version,
            String key, String path, IQueryListener queryListener) {
        try {
            // Reads the whole body into a string. The body can only be consumed once, and read
            // errors land in the `IOException` catch.
            String responseStr = response.string();
            if (TextUtils.isEmpty(responseStr)) {
                DraleRiaLog.w("ExternalFeatureProxy ", "query result is empty");
                return;
            }
            // A JSON parse that yields nothing becomes null, which is handled right below.
            StaticResResInfo staticResResInfo = GsonWrapperUtils.fromJsonString(responseStr,
                            StaticResResInfo.class).orElse(null);
            if (staticResResInfo == null) {
                DraleRiaLog.w("ExternalFeatureProxy ", "staticResResInfo is null");
                return;
            }
            // Compares the signed integrity value from the response with the file at `path`. If
            // the check fails, the same version, key and path are passed to the download. If it
            // passes, the existing file is kept and nothing else happens.
            if (!LocalFileUtils.verifyFileHash(staticResResInfo.getResIntegritySign(),
                    new File(path))) {
                DraleRiaLog.i("ExternalFeatureProxy ", "download file");
                downloadConfigFile(version, key, path, queryListener);
            }
        } catch (IOException exception) {
            DraleRiaLog.e("ExternalFeatureProxy ", "handleResponse io exception");
        }
    }

    /**
     * recycleVoiceMask
     */
    public void recycleVoiceMask() {
        // Forwarded only when the voice provider exists.
        if (voiceProvider != null) {
            voiceProvider.recycleVoiceMask();
        }
    }

    /**
     * unregisterAssistantManagerListener
     *
     * @param listener listener
     */
    public void unregisterAssistantManagerListener(
            AlmeDexStateListener listener) {
        if (voiceProvider != null) {
            voiceProvider.unregisterAssistantManagerListener(listener);
        }
    }

    /**
     * recycleNavDataList
     */
    public void recycleNavDataList() {
        if (voiceProvider != null) {
            voiceProvider.recycleNavDataList();
        }
    }

    /**
     * markIsLastSelectedAddress
     *
     * @param list list
     */
    public void markIsLastSelectedAddress(List<NavigationFindResultPayload> list) {
        // Forwards the list unchanged to the voice provider.
        if (voiceProvider != null) {
            voiceProvider.markIsLastSelectedAddress(list);
        }
    }

    /**
     * isNavListViewShow
     *
     * @return isNavListViewShow
     */
    public boolean isNavListViewShow() {
        // False is returned both when the list is hidden and when no voice provider exists.
        if (voiceProvider != null) {
            return voiceProvider.isNavListViewShow();
        }
        return false;
    }
}
