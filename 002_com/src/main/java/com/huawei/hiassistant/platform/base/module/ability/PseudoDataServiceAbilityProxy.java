/*
 * Implements IdsAbilityInterface with no data service behind it. Queries yield an empty Optional,
 * update, delete and sync report failure through their listener, and the remaining lifecycle and
 * property methods only log. No state is kept between calls, and setSyncProperty discards its map.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;
import java.util.Optional;

/**
 * 伪实现
 */
public class PseudoDataServiceAbilityProxy implements IdsAbilityInterface {
    private static final String TAG = "PseudoDataServiceAbilityProxy";

    @Override
    public Optional<Bundle> queryData(String dataType, Bundle bundle) {
        KitLog.error(TAG, "queryData: unexpected method call");
        // Callers get an empty Optional rather than null, so an isPresent check is enough to
        // detect that no data came back, whatever dataType or bundle was passed.
        return Optional.empty();
    }

    @Override
    public void updateData(String dataType, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.error(TAG, "updateData: unexpected method call");
        if (listener != null) {
            // The listener is optional; when present, it is told synchronously with code -2 and an
            // invalid-parameters message, even when the arguments are well formed.
            listener.onResult(-2, "the params is invalid");
        }
    }

    @Override
    public void deleteData(String dataType, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.error(TAG, "deleteData: unexpected method call");
        if (listener != null) {
            listener.onResult(-2, "the params is invalid");
        }
    }

    @Override
    public void syncData(Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "syncData: unexpected method call");
        if (listener != null) {
            // Sync reports code 1 with an ids failure message instead of the -2 used by update and
            // delete, and it logs at info rather than error level.
            listener.onResult(1, "ids fail");
        }
    }

    @Override
    public void setSyncProperty(Map<String, Object> propertyMap) {
        KitLog.info(TAG, "setSyncProperty: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.error(TAG, "isInitEngineFinished: unexpected method call");
        return false;
    }

    @Override
    public void destroy() {
        KitLog.error(TAG, "destroy: unexpected method call");
    }

    @Override
    public void initDataServiceEngine() {
        KitLog.error(TAG, "initEngine: unexpected method call");
    }
}
