package com.huawei.hiassistant.platform.base.northinterface.postoperation;

import android.content.Intent;

/**
 * The post operation part of the voice kit SDK.
 */
public interface KitOperationInterface {
    /**
     * Updates the user's data of a type.
     *
     * @param intent   the data
     * @param dataType the data type
     * @param callback gets the result
     */
    void updateUserData(Intent intent, String dataType, VoicekitCallback callback);
}
