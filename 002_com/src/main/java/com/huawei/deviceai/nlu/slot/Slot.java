/*
 * Holds one slot of a natural language understanding result as a mutable bean: a data type and a
 * name as strings, plus three untyped values for the original pronunciation, the original value
 * and the value. The fields are public, so direct access and the getters and setters reach the
 * same state.
 */
package com.huawei.deviceai.nlu.slot;

import androidx.annotation.NonNull;

/**
 * 自然语言理解槽位信息封装类
 *
 */
public class Slot {
    public String dataType;
    public String name;
    public Object origPronounce;
    public Object origValue;
    public Object value;

    /**
     * Prints only the name, data type and original value; value and origPronounce are left out of
     * log output.
     */
    @NonNull
    @Override
    public String toString() {
        return "slotName:" + name + ", dataType:" + dataType + ", origValue:" + origValue;
    }

    public String getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public Object getOrigPronounce() {
        return origPronounce;
    }

    public Object getOrigValue() {
        return origValue;
    }

    public Object getValue() {
        return value;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigPronounce(Object origPronounce) {
        this.origPronounce = origPronounce;
    }

    public void setOrigValue(Object origValue) {
        this.origValue = origValue;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    /**
     * Five contact fields that start as empty strings, so a fresh instance prints empty text
     * rather than null.
     */
    public static class FillInfo {
        public String name = "";
        public String gender = "";
        public String phoneNumber = "";
        public String email = "";
        public String address = "";

        @NonNull
        @Override
        public String toString() {
            return "name:" + name + ", gender:" + gender + ", phone:" + phoneNumber + ", email:" + email + ", address:" + address;
        }
    }
}
