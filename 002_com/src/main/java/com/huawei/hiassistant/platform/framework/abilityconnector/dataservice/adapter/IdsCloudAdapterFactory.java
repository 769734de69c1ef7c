/*
 * Picks the IDS cloud adapter for a request bundle from its dataType entry, and returns null when
 * the bundle is null or nothing matches.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * the factory for ids cloud service
 *
 */
public class IdsCloudAdapterFactory {
    /**
     * create ids cloud adapter
     *
     * @param cloudMode cloudMode
     * @param modeBundle modeBundle
     * @return IdsCloudAdapterInterface
     */
    public static IdsCloudAdapterInterface createAdapter(String cloudMode, Bundle modeBundle) {
        if (modeBundle == null) {
            return null;
        }
        IdsCloudAbstractAdapter adapter;
        // dataType is tested before cloudMode. A request with cloudMode "commonKv" and dataType
        // "t_entities_common" therefore still gets an EntitiesCommonCloudAdapter.
        String dataType = BaseUtils.getStringFromBundle(modeBundle, "dataType");
        if ("entities_contacts".equals(dataType)) {
            adapter = new ContactCloudAdapter(modeBundle);
        } else if ("t_entities_common".equals(dataType)) {
            adapter = new EntitiesCommonCloudAdapter(modeBundle);
        } else if ("ideaHub_staticInfo".equals(dataType)
                || "ideaHub_liveInfo".equals(dataType)
                || "entities_featuresCardSkillWhiteList".equals(dataType)) {
            // Three data types share the generic adapter, which uploads whatever uuid, dataMap and
            // values the bundle carries.
            adapter = new IdsCommonCloudAdapter(modeBundle);
        } else if ("t_entities_common_v2".equals(dataType)) {
            adapter = new EntitiesCommonV2CloudAdapter(modeBundle);
        } else if ("entities_featuresAppList".equals(dataType)
                || "entities_featureConfig".equals(dataType)) {
            adapter = new EntitiesFeaturesAppListAdapter(modeBundle);
        } else if ("t_ids_kv_voice_user_data".equals(dataType)) {
            adapter = new IdsKvVoiceUserDataAdapter(modeBundle);
        } else if (TextUtils.equals(cloudMode, "commonKv")) {
            // cloudMode is consulted only after no dataType has matched; "commonKv" then selects
            // the key-value table adapter for any table name.
            adapter = new IdsCommonKvDataAdapter(modeBundle);
        } else {
            // Unknown combinations are logged and yield null, so callers need a null check.
            KitLog.warn("IdsCloudAdapterFactory", "other method" + cloudMode + " dataType:" + dataType);
            return null;
        }
        return adapter;
    }
}
