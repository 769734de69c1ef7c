package com.huawei.voice.match.phoneticsimilarity.bean;

/**
 * A key paired with a string value, read from the hardcoded similarity table.
 */
public class PhoneticSimilarityMapTwoStrBean {
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PhoneticSimilarityMapTwoStrBean{key='" + this.key + '\'' + ", value='" + this.value + '\'' + '}';
    }
}
