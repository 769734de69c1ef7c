/*
 * Forwards the caller's bundle to IDS unchanged. assembleIdsData nests the whole bundle under the
 * upload method name, copies its dataType to the top level and ignores the userData argument.
 * Validation accepts everything, and handleUserData returns the bundle's values.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.BaseUtils;

/**
 * pass through data upload to ids
 *
 */
public class IdsPassThroughDataAdapter implements IdsUserDataAdapterInterface {
    private Bundle dataBundle;

    IdsPassThroughDataAdapter(Bundle bundle) {
        this.dataBundle = bundle;
    }

    @Override
    public boolean isDataValid(String flow) {
        return true;
    }

    @Override
    public Bundle assembleIdsData(String method, String userData) {
        Bundle bundle = new Bundle();
        bundle.putBundle(method, dataBundle);
        bundle.putString("dataType",
                BaseUtils.getStringFromBundle(dataBundle, "dataType"));
        return bundle;
    }

    @Override
    public String handleUserData() {
        return BaseUtils.getStringFromBundle(dataBundle, "values");
    }
}
