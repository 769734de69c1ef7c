/*
 * Picks the user data adapter for a client request from the bundle's "userDataType" string and
 * passes the same bundle to it. Any type it does not know goes to the pass-through adapter.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;

/**
 * 主要用于根据客户端上传数据类型来创建对应的用户数据适配类
 *
 */
public class UserDataAdapterFactory {
    /**
     * 生成用户数据对应的适配类
     *
     * @param clientBundle 客户端传过来的bundle
     * @return 返回对应用户数据的适配类
     */
    public static IdsUserDataAdapterInterface createAdapter(Bundle clientBundle) {
        String userDataType = BaseUtils.getStringFromBundle(clientBundle, "userDataType");

        if (TextUtils.equals("installedAppInfo", userDataType)) {
            return new IdsAppInfoUserDataAdapter(clientBundle);
        } else if (TextUtils.equals("contact", userDataType)) {
            return new ContactUserDataAdapter(clientBundle);
        } else if (TextUtils.equals("addr", userDataType)) {
            return new IdeaHubStaticInfoUserDataAdapter(clientBundle);
        } else if (TextUtils.equals("scheConf", userDataType)
            || TextUtils.equals("site", userDataType)) {
            return new IdeaHubLiveInfoUserDataAdapter(clientBundle);
        } else if (TextUtils.equals("skillWhiteInfo", userDataType)) {
            return new IdsSkillWhiteInfoUserDataAdapter(clientBundle);
        } else {
            // A missing or unknown userDataType, including null, lands here instead of failing.
            return new IdsPassThroughDataAdapter(clientBundle);
        }
    }
}
