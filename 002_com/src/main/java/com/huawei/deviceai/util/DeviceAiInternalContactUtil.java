/*
 * Thin static pass-through to the platform base ContactUtils that returns its own VoiceContact
 * type without converting it.
 */
package com.huawei.deviceai.util;

import android.content.Context;

import com.huawei.hiassistant.platform.base.bean.VoiceContact;

import java.util.Optional;

public class DeviceAiInternalContactUtil {

    private DeviceAiInternalContactUtil() {
    }

    /**
     * 全量上报.
     *
     * @param context 上下文
     * @return 联系人信息
     */
    public static String getContactsInfoWithLimit(Context context) {
        // The full contacts map is gathered first and passed with the flag false into the limited
        // export, whose result is then turned into a String.
        return com.huawei.hiassistant.platform.base.util.ContactUtils.getContactsInfoWithLimit(false,
                com.huawei.hiassistant.platform.base.util.ContactUtils.getAllContactsMapInfo(context))
                .toString();
    }

    /**
     * 获取联系人信息.
     *
     * @param context 上下文
     * @param name 姓名
     * @return HiAi的联系人对象
     */
    public static Optional<VoiceContact> getPhoneNumberListById(Context context, String name) {
        return com.huawei.hiassistant.platform.base.util.ContactUtils.getPhoneNumberListById(context, name);
    }
}
