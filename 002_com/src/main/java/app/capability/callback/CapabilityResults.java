/*
 * Prebuilt capability responses shared across calls, each an ErrorResponse holding a numeric code
 * and a short message: code 0 marks success, and the 400 and 500 range codes mark refusals and
 * failures.
 */
package app.capability.callback;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 接口返回结果
 *
 */
public class CapabilityResults {
    /**
     * ResponseCallback2 copies this bundle's entries into any response that carries no error code
     * of its own.
     */
    public static final CapabilityResponse SUCCESS = new ErrorResponse(0, "success");

    public static final CapabilityResponse NO_ACCESS = new ErrorResponse(400, "no access");

    public static final CapabilityResponse NOT_SUPPORT = new ErrorResponse(401, "not support");

    public static final CapabilityResponse PARAMS_ERROR = new ErrorResponse(500, "params is error");

    public static final CapabilityResponse REQUEST_FAILED = new ErrorResponse(501, "request failed");

    public static final CapabilityResponse CAR_NOT_SUPPORT = new ErrorResponse(402,
            "car not support");
}
