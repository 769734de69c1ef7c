/*
 * Supplies the data type "ideaHub_liveInfo" to BaseIdsIdeaHubAdapter; the factory uses this
 * adapter for "scheConf" and "site".
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * IdeaHub在线信息上传删除适配类
 *
 */
public class IdeaHubLiveInfoUserDataAdapter extends BaseIdsIdeaHubAdapter {

    IdeaHubLiveInfoUserDataAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getDataType() {
        KitLog.debug("IdsIdeaHubLiveInfoUserDataAdapter", "getDataType");
        return "ideaHub_liveInfo";
    }
}
