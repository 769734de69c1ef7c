package com.huawei.draleria.client.view;

import com.huawei.draleria.mobile.utils.PermissionReqUtils;

/**
 * 权限请求提供者，父级需要实现请求/检查权限的逻辑。
 */

public interface PerReqProvider {
    /**
     * Requests or checks the permission.
     *
     * @param type   the permission request type
     * @param requestId  the request id
     */
    void requestPermission(PermissionReqUtils.Type type, int requestId);
}
