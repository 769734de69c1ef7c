package com.huawei.deviceai.util;

import android.text.TextUtils;

import com.huawei.deviceai.message.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;

import java.util.List;

/**
 * Small helpers shared by the device AI messages and contexts.
 */
public class BaseUtils {
    private BaseUtils() {
    }

    /**
     * Returns the first item whose header matches both the namespace and the name, skipping null
     * items and null headers.
     *
     * @param payloadList the items to search
     * @param namespace the header namespace
     * @param name the header name
     * @return the matching item, or null when nothing matches or the list is null
     */
    public static HeaderPayload parseHeaderPayload(List<HeaderPayload> payloadList, String namespace, String name) {
        if (payloadList == null) {
            return null;
        }
        for (HeaderPayload item : payloadList) {
            if (item == null) {
                continue;
            }
            Header header = item.getHeader();
            if (header != null && TextUtils.equals(header.getNamespace(), namespace)
                    && TextUtils.equals(header.getName(), name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Whether the list is null or empty.
     *
     * @param list the list
     * @return true when the list is null or has no item
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
