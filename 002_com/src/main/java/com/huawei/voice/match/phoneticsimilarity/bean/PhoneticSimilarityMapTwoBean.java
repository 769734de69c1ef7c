/*
 * Pairs a string key with a float score. It is the entry type of the consonantMap and vowelMap
 * lists. The key is null and the value is 0.0 until they are set.
 */
package com.huawei.voice.match.phoneticsimilarity.bean;

public class PhoneticSimilarityMapTwoBean {
    private String key;
    private float value;

    public String getKey() {
        return this.key;
    }

    public float getValue() {
        return this.value;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setValue(float f) {
        this.value = f;
    }

    @Override
    public String toString() {
        return "PhoneticSimilarityMapTwoBean{key='" + this.key + '\'' + ", value=" + this.value + '}';
    }
}
