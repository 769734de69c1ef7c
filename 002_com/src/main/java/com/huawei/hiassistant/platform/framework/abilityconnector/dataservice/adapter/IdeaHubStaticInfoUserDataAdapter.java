/*
 * Supplies the data type "ideaHub_staticInfo" to BaseIdsIdeaHubAdapter; the factory uses this
 * adapter for the "addr" user data type.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class IdeaHubStaticInfoUserDataAdapter extends BaseIdsIdeaHubAdapter {
    IdeaHubStaticInfoUserDataAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getDataType() {
        KitLog.debug("IdsIdeaHubStaticInfoUserDataAdapter", "getDataType");
        return "ideaHub_staticInfo";
    }
}
