/*
 * Holds one lazily created CapabilityRequest whose initRequest ignores its bundle; getInstance is
 * synchronized, so concurrent first calls still create only one instance.
 */
package app.capability;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

/**
 * 能力请求单实例
 */
public class CapabilityRequestSingleton implements CapabilityRequest {
    private static CapabilityRequestSingleton instance;

    private CapabilityRequestSingleton() {
    }

    /**
     * 单例获取
     *
     * @return CapabilityRequestSingleton instance
     */
    public static synchronized CapabilityRequestSingleton getInstance() {
        if (instance == null) {
            instance = new CapabilityRequestSingleton();
        }
        return instance;
    }

    /**
     * The bundle is accepted and discarded, and nothing is stored.
     */
    @Override
    public void initRequest(Bundle bundle) {
    }
}
