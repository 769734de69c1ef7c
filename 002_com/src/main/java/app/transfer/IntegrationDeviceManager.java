/*
 * Keeps a configuration bean parsed from the "ConvergedLauncherController" config string up to
 * date. The constructor registers this object as a callback with DraleRiaAppConfigsManager and
 * loads the bean once. Each onGetData reloads it, and destroy unregisters and drops it. mHasInit
 * lets initialize and destroy each take effect only once per cycle.
 */
package app.transfer;

import android.text.TextUtils;

import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.mdmp.integration.databean.HagIntegrationDeviceBean;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

/**
 * 聚合桌面设备管理类
 *
 */
public class IntegrationDeviceManager implements DraleRiaAppConfigsManager.NotifyGetConfigsDataCallBack {
    private static final String TAG = "IntegrationDeviceManager ";
    // 聚合桌面设备配置
    private HagIntegrationDeviceBean integrationDeviceBean = null;
    // 是否已经初始化
    private boolean mHasInit = false;

    public IntegrationDeviceManager() {
        initialize();
    }

    @Override
    public void onGetData(boolean isSuccess) {
        // The reload happens even when isSuccess is false.
        DraleRiaLog.info(TAG, "onGetData: " + isSuccess);
        loadDeviceBean();
    }

    private void loadDeviceBean() {
        String jsonStringData = DraleRiaAppConfigsManager.getInstance()
                .getConfig("ConvergedLauncherController");
        // An empty config leaves any previously loaded bean unchanged.
        if (TextUtils.isEmpty(jsonStringData)) {
            DraleRiaLog.warn(TAG, "integration device body is empty");
            return;
        }
        // A parse failure stores null and replaces an earlier bean.
        integrationDeviceBean = GsonWrapperUtils
                .fromJsonString(jsonStringData, HagIntegrationDeviceBean.class)
                .orElse(null);
        DraleRiaLog.info(TAG, "getIntegrationDeviceData");
    }

    private void initialize() {
        DraleRiaLog.info(TAG, "init");
        if (mHasInit) {
            DraleRiaLog.info(TAG, "already init");
            return;
        }
        mHasInit = true;
        DraleRiaAppConfigsManager.getInstance().addNotifyCallBack(this);
        loadDeviceBean();
    }

    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        if (!mHasInit) {
            DraleRiaLog.info(TAG, "not init");
            return;
        }
        mHasInit = false;
        // Unregistering first stops onGetData from reloading the bean after it is cleared.
        DraleRiaAppConfigsManager.getInstance().removeNotifyCallBack(this);
        integrationDeviceBean = null;
    }
}
