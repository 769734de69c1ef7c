/*
 * Answers whether a device number appears in one of two device lists parsed from JSON app configs,
 * keyed "ConvergedLauncherController" and "IntegrationOnlyDeviceController". The constructor
 * subscribes to config notifications and loads both lists. Each onGetData call reparses them and
 * tells readyCallback. When a lookup finds its bean null, it asks the config manager to check or
 * update and parses again before answering. destroy unsubscribes and clears all state.
 */
package com.huawei.draleria.mdmp.integration;

import android.text.TextUtils;

import com.huawei.draleria.base.util.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.mdmp.integration.databean.HagIntegrationDeviceBean;
import com.huawei.draleria.mdmp.integration.databean.HagIntegrationDeviceBean.IntegrationDeviceBean;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * 融合设备管理器
 *
 */
public class IntegrationDeviceManager implements DraleRiaAppConfigsManager.NotifyGetConfigsDataCallBack {
    /**
     * init runs only from the constructor, so after destroy this instance is never subscribed
     * again.
     */
    private boolean initialized = false;

    private HagIntegrationDeviceBean hagIntegrationDeviceBean;

    private IntegrationDeviceBean integrationOnlyDeviceBean;

    private HagReadyCallback readyCallback;

    /**
     * 构造函数
     */
    public IntegrationDeviceManager() {
        init();
    }

    /**
     * hag数据拉取完成回调
     */
    public interface HagReadyCallback {
        /**
         * 数据准备完成
         */
        void onHagReady();
    }

    private void init() {
        DraleRiaLog.d("IntegrationDeviceManager ", "init");
        if (initialized) {
            DraleRiaLog.d("IntegrationDeviceManager ", "already init");
            return;
        }
        initialized = true;
        // Subscribes for onGetData before the first load.
        DraleRiaAppConfigsManager.getInstance().addNotifyCallBack(this);
        loadDeviceData();
    }

    private void loadIntegrationDeviceData() {
        String integrationDeviceBody = DraleRiaAppConfigsManager.getInstance().getConfig("ConvergedLauncherController");
        // A missing or empty config leaves any earlier bean in place, while a parse failure sets
        // it to null.
        if (TextUtils.isEmpty(integrationDeviceBody)) {
            DraleRiaLog.w("IntegrationDeviceManager ", "integration device body is empty");
            return;
        }
        hagIntegrationDeviceBean = GsonWrapperUtils.parseJsonToOptional(integrationDeviceBody, HagIntegrationDeviceBean.class).orElse(null);
        DraleRiaLog.d("IntegrationDeviceManager ", "getIntegrationDeviceData");
    }

    private void loadDeviceData() {
        loadIntegrationDeviceData();
        loadIntegrationOnlyDeviceData();
    }

    private void loadIntegrationOnlyDeviceData() {
        String deviceBody = DraleRiaAppConfigsManager.getInstance().getConfig("IntegrationOnlyDeviceController");
        if (TextUtils.isEmpty(deviceBody)) {
            DraleRiaLog.w("IntegrationDeviceManager ", "integration only device body is empty");
            return;
        }
        DraleRiaLog.d("IntegrationDeviceManager ", "loadIntegrationOnlyDeviceData");
        // Parsed directly as a single IntegrationDeviceBean, not through the
        // HagIntegrationDeviceBean wrapper used for the converged list.
        integrationOnlyDeviceBean = GsonWrapperUtils.parseJsonToOptional(deviceBody, IntegrationDeviceBean.class).orElse(
            null);
    }

    private void ensureHagIntegrationDeviceBean() {
        if (hagIntegrationDeviceBean != null) {
            return;
        }
        DraleRiaLog.w("IntegrationDeviceManager ", "mHagIntegrationDeviceBean is null, read from local file");
        // If the config is still empty or unparsable after this, the bean stays null and the
        // lookup returns false.
        DraleRiaAppConfigsManager.getInstance().checkOrUpdateConfigInfo();
        loadIntegrationDeviceData();
    }

    private void ensureIntegrationOnlyDeviceBean() {
        if (integrationOnlyDeviceBean != null) {
            return;
        }
        DraleRiaLog.w("IntegrationDeviceManager ", "mIntegrationOnlyDeviceBean is null, read from local file");
        DraleRiaAppConfigsManager.getInstance().checkOrUpdateConfigInfo();
        loadIntegrationOnlyDeviceData();
    }

    /**
     * 销毁
     */
    public void destroy() {
        DraleRiaLog.d("IntegrationDeviceManager ", "destroy");
        if (!initialized) {
            DraleRiaLog.d("IntegrationDeviceManager ", "not init");
            return;
        }
        // Cleared before unsubscribing, so a second destroy returns early.
        initialized = false;
        DraleRiaAppConfigsManager.getInstance().removeNotifyCallBack(this);
        hagIntegrationDeviceBean = null;
        integrationOnlyDeviceBean = null;
        readyCallback = null;
    }

    /**
     * 是否支持融合Launcher设备
     *
     * @param deviceSn 设备号
     * @return 是否支持融合Launcher设备
     */
    public boolean isDeviceInConvergedLauncher(String deviceSn) {
        ensureHagIntegrationDeviceBean();
        if (hagIntegrationDeviceBean == null) {
            DraleRiaLog.w("IntegrationDeviceManager ", "mHagIntegrationDeviceBean is null, can not converged launcher");
            return false;
        }
        List<IntegrationDeviceBean> deviceBeanList = hagIntegrationDeviceBean.getFeatureList();
        if (CommonUtil.isCollectionEmpty(deviceBeanList)) {
            DraleRiaLog.w("IntegrationDeviceManager ", "deviceBeanList is null, can not converged launcher");
            return false;
        }
        // Only the first feature entry is consulted; for features [{devices [a, b]}, {devices
        // [c]}], "c" returns false.
        List<String> devicesList = deviceBeanList.get(0).getDevicesList();
        if (CommonUtil.isCollectionEmpty(devicesList)) {
            DraleRiaLog.w("IntegrationDeviceManager ", "deviceBeanList is null, can not converged launcher");
            return false;
        }
        // The match is exact, so a null or differently cased number only matches an identical
        // entry.
        return devicesList.contains(deviceSn);
    }

    /**
     * 是否是融合独有车机
     *
     * @param deviceSn 设备号
     * @return boolean
     */
    public boolean isDeviceInIntegrationOnly(String deviceSn) {
        ensureIntegrationOnlyDeviceBean();
        if (integrationOnlyDeviceBean == null) {
            DraleRiaLog.w("IntegrationDeviceManager ", "mIntegrationDeviceBean is null");
            return false;
        }
        List<String> devicesList = integrationOnlyDeviceBean.getDevicesList();
        if (CommonUtil.isCollectionEmpty(devicesList)) {
            DraleRiaLog.w("IntegrationDeviceManager ", "deviceBeanList is null");
            return false;
        }
        return devicesList.contains(deviceSn);
    }

    /**
     * hag准备callback
     *
     * @param callback 回调
     */
    public void setReadyCallback(HagReadyCallback callback) {
        // Null is ignored, so this cannot clear an existing callback; only destroy does.
        if (callback == null) {
            return;
        }
        this.readyCallback = callback;
    }

    @Override
    public void onGetData(boolean isUpdate) {
        DraleRiaLog.d("IntegrationDeviceManager ", "onGetData: " + isUpdate);
        // 更新数据
        loadDeviceData();
        if (readyCallback != null) {
            // 回调给订阅方
            readyCallback.onHagReady();
        }
    }
}
