/*
 * Wraps an error code and its description in one Bundle under the keys "errorCode" and "errorDes",
 * and toBundle returns that same Bundle instance on every call.
 */
package app.capability.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 定义错误响应类
 *
 */
public class ErrorResponse implements CapabilityResponse {
    private Bundle bundle = new Bundle();

    public ErrorResponse(int errorCode, @NonNull String errorDes) {
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorDes", errorDes);
    }

    @NonNull
    @Override
    public Bundle toBundle() {
        return bundle;
    }
}
