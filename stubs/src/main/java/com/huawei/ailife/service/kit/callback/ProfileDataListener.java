/*
 * Stand-in for the smart-home kit's profile data listener (com.huawei.ailife.service.kit.callback.ProfileDataListener).
 */
package com.huawei.ailife.service.kit.callback;

import com.huawei.ailife.service.kit.model.ProfileDataChangeEntity;

import java.util.List;

/**
 * Told when the service data of a device profile changes.
 */
public interface ProfileDataListener {
    void onProfileDataChange(ProfileDataChangeEntity entity);

    void onProfileDataChange(List<ProfileDataChangeEntity> entities);
}
