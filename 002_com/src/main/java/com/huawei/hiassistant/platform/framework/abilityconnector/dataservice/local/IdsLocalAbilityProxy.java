/*
 * Serves IDS data operations from local storage by forwarding delete, query and update calls to
 * LocalAbilityDataHandler. Engine setup, sync-property setting and teardown only log, and
 * isInitEngineFinished reports false. A dataType of "batch_uploadAppInfo" is handled separately:
 * delete clears all stored app info, and update re-uploads every app name. Both run on the shared
 * thread pool and never call the listener. Update also refuses the common-KV method before any
 * other check.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.local;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.IdsAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.common.AppNameManager;

import java.util.Map;
import java.util.Optional;

/**
 * ids本地数据代理
 */
public class IdsLocalAbilityProxy implements IdsAbilityInterface {
    private static final String TAG = "IdsLocalAbilityProxy";

    /**
     * 构造函数
     */
    public IdsLocalAbilityProxy() {
        KitLog.info(TAG, "init");
    }

    /**
     * 本地数据代理未实现初始化引擎
     */
    @Override
    public void initDataServiceEngine() {
        KitLog.info(TAG, "initDataServiceEngine");
    }

    @Override
    public boolean isInitEngineFinished() {
        // Always false, since initDataServiceEngine starts nothing.
        return false;
    }

    /**
     * 本地数据代理未实现数据同步
     *
     * @param bundle   参数
     * @param listener listener
     */
    @Override
    public void syncData(Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "syncData: unexpected method call");
        if (listener != null) {
            // Sync is not supported locally, so a non-null listener gets failure code 1 at once; a
            // null listener is simply skipped.
            listener.onResult(1, "ids fail");
        }
    }

    @Override
    public void setSyncProperty(Map<String, Object> map) {
        KitLog.info(TAG, "setSyncProperty: unexpected method call");
    }

    /**
     * 本地数据代理未实现引擎销毁
     */
    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
    }

    /**
     * 本地数据删除
     *
     * @param method   删除路径
     * @param bundle   参数
     * @param listener listener
     */
    @Override
    public void deleteData(String method, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "deleteData");
        // A batch app-info delete is queued in the background and returns without calling the
        // listener, so the caller gets no completion signal.
        if (TextUtils.equals("batch_uploadAppInfo", BaseUtils.getStringFromBundle(bundle, "dataType"))) {
            ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> flushAppInfo());
            return;
        }

        LocalAbilityDataHandler.deleteData(method, bundle, listener);
    }

    private static void flushAppInfo() {
        LocalAbilityDataHandler.deleteAllAppInfo();
    }

    /**
     * 本地数据查询
     *
     * @param method 查询路径
     * @param bundle 参数
     * @return 查询结果
     */
    @Override
    public Optional<Bundle> queryData(String method, Bundle bundle) {
        KitLog.info(TAG, "queryData");
        return LocalAbilityDataHandler.queryData(method, bundle);
    }

    /**
     * 本地数据更新
     *
     * @param method   更新路径
     * @param bundle   参数
     * @param listener listener
     */
    @Override
    public void updateData(String method, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "updateData");
        String uploadDataType = BaseUtils.getStringFromBundle(bundle, "dataType");
        // Checked before the batch case, so a common-KV update is rejected with -2 even when its
        // dataType is "batch_uploadAppInfo".
        if (TextUtils.equals("ids_commnkv_update", method)) {
            KitLog.warn(TAG, "commnkv not use local or cache");
            listener.onResult(-2, "the params is invalid");
            return;
        }
        if (TextUtils.equals("batch_uploadAppInfo", uploadDataType)) {
            // The whole current app-name list is taken inside the background task, not at call
            // time; as with delete, the listener is never called on this path.
            ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> uploadAllAppNames());
            return;
        }

        LocalAbilityDataHandler.updateData(method, bundle, listener);
    }

    private static void uploadAllAppNames() {
        // The caller's bundle values are ignored here; the upload uses only what AppNameManager
        // returns.
        LocalAbilityDataHandler.uploadAppInfo(AppNameManager.getAllAppNames());
    }
}
