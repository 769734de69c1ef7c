/*
 * Serializes one ContentData made from a namespace, a name and a payload. The private no-argument
 * constructor keeps the class from being created directly.
 */
package com.huawei.decision.data;

import com.google.gson.JsonObject;
import com.huawei.decision.util.JsonUtil;

@lombok.NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
@lombok.Builder(builderClassName = "DsParamsUtilsBuilder")
public class DsParamsUtils {
    public static class DsParamsUtilsBuilder {
    }

    /**
     * Builds the header, wraps it with the payload and returns the JSON. The payload is stored as
     * given, so a null payload is simply left null.
     */
    public static String buildContentDataOf(String namespace, String name, JsonObject payload) {
        ContentData.Header header = ContentData.Header.builder().namespace(namespace).name(name).build();
        ContentData contentData = ContentData.builder()
                .header(header)
                .payload(payload)
                .build();
        return JsonUtil.beanToJson(contentData);
    }
}
