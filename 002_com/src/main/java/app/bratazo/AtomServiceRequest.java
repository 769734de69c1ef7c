/*
 * Holds one capability request read from a Bundle: initRequest takes the integer capabilityType
 * and the nested atomCapabilityParams bundle as an Optional, and the getters return them
 * unchanged. initRequest must run first, since params is null, not an empty Optional, until then.
 */
package app.bratazo;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

import app.util3.BundleUtils2;

import java.util.Optional;

/**
 * 原子能力请求参数
 */
public class AtomServiceRequest implements CapabilityRequest {
    private int capabilityType;
    private Optional<Bundle> params;

    @Override
    public void initRequest(Bundle bundle) {
        capabilityType = BundleUtils2.getInt(bundle, "capabilityType");
        params = BundleUtils2.getParcelable(bundle, "atomCapabilityParams");
    }

    /**
     * 获取 Capability 类型
     *
     * @return capabilityType
     */
    public int getCapabilityType() {
        return capabilityType;
    }
    /**
     * 获取请求参数（可能为空）
     *
     * @return params
     */
    public Optional<Bundle> getParams() {
        return params;
    }
}
