/*
 * Base for IDS cloud adapters that holds the request bundle and runs shared validation, which
 * subclasses can extend through the isCustomizeDataValid hook.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Base adapter for ids cloud data
 *
 */
public abstract class IdsCloudAbstractAdapter implements IdsCloudAdapterInterface {
    private static final String TAG = "IdsCloudAbstractAdapter";

    Bundle mBundle;

    IdsCloudAbstractAdapter(Bundle bundle) {
        this.mBundle = bundle;
    }

    @Override
    public boolean isDataValid(int flow) {
        if (mBundle == null) {
            KitLog.warn(TAG, "bundle invalid");
            return false;
        }
        String dataValues = BaseUtils.getStringFromBundle(mBundle, "values");
        // Only flow 0 requires a non-empty values string; any other flow, even one with no values,
        // goes straight to the subclass hook.
        if (flow == 0 && TextUtils.isEmpty(dataValues)) {
            KitLog.warn(TAG, "data empty");
            return false;
        }
        return isCustomizeDataValid();
    }

    protected boolean isCustomizeDataValid() {
        return true;
    }
}
