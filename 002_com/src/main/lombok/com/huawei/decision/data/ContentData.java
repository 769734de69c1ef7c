/*
 * Holds a content entry as a header (namespace and name) plus a JSON payload. Lombok supplies the
 * getters and the builders, used as ContentData.builder().header(h).payload(p).build().
 */
package com.huawei.decision.data;

import com.google.gson.JsonObject;

@lombok.Getter
public class ContentData {
    public static class Header {

        @lombok.Builder(builderClassName = "HeaderBuilder")
        Header(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }

        /**
         * Declared empty so that Lombok fills in the builder methods under this class name.
         */
        public static class HeaderBuilder {
        }

        private String namespace;
        private String name;
    }

    @lombok.Builder(builderClassName = "ContentDataBuilder")
    ContentData(Header header, JsonObject payload) {
        this.header = header;
        this.payload = payload;
    }

    public static class ContentDataBuilder {
    }

    private Header header;
    private JsonObject payload;
}
