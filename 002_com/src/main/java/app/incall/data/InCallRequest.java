/*
 * Holds the Bundle handed over by initRequest so the capability client can read it back when it
 * handles a post.
 */
package app.incall.data;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

/**
 * 通话数据能力请求，保存请求携带的Bundle参数
 */
public class InCallRequest implements CapabilityRequest {
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void initRequest(Bundle bundle) {
        this.bundle = bundle;
    }
}
