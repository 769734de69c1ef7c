package com.huawei.hiai.pdk.dataservice.util;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;

/**
 * Responses that the client makes itself, without asking the data service.
 */
public class GenerateResponse {
    private static final int RESULT_CODE_PARAM_INVALID = -2;

    private static final String RESULT_DESCRIPTION_PARAM_INVALID = "the params is invalid";

    private GenerateResponse() {
    }

    /**
     * The response to a request whose parameters are invalid.
     *
     * @return a new response with the param-invalid code
     */
    public static IdsCommonResponseData paramInvalidResponse() {
        IdsCommonResponseData response = new IdsCommonResponseData();
        response.setRetCode(RESULT_CODE_PARAM_INVALID);
        response.setDescription(RESULT_DESCRIPTION_PARAM_INVALID);
        return response;
    }
}
