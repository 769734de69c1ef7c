package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;

import java.util.Map;

/**
 * The ability that uploads files to the object storage.
 */
public interface ObsAbilityInterface extends AbilityInterface, ManageAbilityInterface {
    void uploadData2Obs(String fileUrl, Map<String, String> headers, String filePath, VoicekitCallback callback);
}
