package com.huawei.ids.pdk.databean.outer;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One public data type to query, with the keys of the record wanted.
 */
public class NameSpace {
    @SerializedName("dataType")
    private String dataType;

    @SerializedName("keys")
    private Map<String, String> keys;

    public String getDataType() {
        return dataType;
    }

    public Map<String, String> getKeys() {
        return keys;
    }

    /**
     * Builds a {@link NameSpace}.
     */
    public static class Builder {
        private String mDataType;

        private Map<String, String> mKeys;

        public Builder setDataType(String dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setKeys(Map<String, String> keys) {
            mKeys = keys;
            return this;
        }

        public NameSpace build() {
            NameSpace nameSpace = new NameSpace();
            nameSpace.dataType = mDataType;
            nameSpace.keys = mKeys;
            return nameSpace;
        }
    }
}
