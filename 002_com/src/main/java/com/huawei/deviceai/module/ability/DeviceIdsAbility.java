/*
 * Routes each data operation (delete, sync, update, query, engine init and sync properties) to the
 * platform data service from ModuleInstanceFactory.Ability.dataService(), which is looked up again
 * on every call rather than held in a field. The three asynchronous operations wrap the caller's
 * IBaseDataServiceListener in a BaseDataServiceListener adapter that passes resultCode and result
 * through unchanged. Query instead returns its Optional synchronously. No state is kept here, so
 * any call order the data service needs is left to the caller and the service.
 */
package com.huawei.deviceai.module.ability;

import android.os.Bundle;

import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;

import java.util.Map;
import java.util.Optional;

/**
 * Data ids ability impl class
 */
public class DeviceIdsAbility implements DeviceIdsAbilityInterface {
    @Override
    public void deleteData(String content, Bundle extraParam, IBaseDataServiceListener listener) {
        ModuleInstanceFactory.Ability.dataService().deleteData(content, extraParam,
            new BaseDataServiceListener() {
                @Override
                public void onResult(int resultCode, String result) {
                    // A null listener is tolerated: the delete still runs and its result is
                    // dropped. The sync and update adapters below follow the same rule.
                    if (listener != null) {
                        listener.onResult(resultCode, result);
                    }
                }
            });
    }

    @Override
    public void syncData(Bundle details, IBaseDataServiceListener listener) {
        ModuleInstanceFactory.Ability.dataService().syncData(details, new BaseDataServiceListener() {
            @Override
            public void onResult(int resultCode, String result) {
                if (listener != null) {
                    listener.onResult(resultCode, result);
                }
            }
        });
    }

    @Override
    public void updateData(String content, Bundle extraParam, IBaseDataServiceListener listener) {
        ModuleInstanceFactory.Ability.dataService().updateData(content, extraParam,
            new BaseDataServiceListener() {
                @Override
                public void onResult(int resultCode, String result) {
                    if (listener != null) {
                        listener.onResult(resultCode, result);
                    }
                }
            });
    }

    @Override
    public void initDataServiceEngine() {
        // Only forwards the call; this class does not track whether the engine was initialized.
        ModuleInstanceFactory.Ability.dataService().initDataServiceEngine();
    }

    @Override
    public Optional<Bundle> queryData(String content, Bundle extraParam) {
        // The platform's Optional is returned directly, so an empty result stays empty and no
        // default is added at this layer.
        return ModuleInstanceFactory.Ability.dataService().queryData(content, extraParam);
    }

    @Override
    public void setSyncProperty(Map<String, Object> properties) {
        ModuleInstanceFactory.Ability.dataService().setSyncProperty(properties);
    }
}
