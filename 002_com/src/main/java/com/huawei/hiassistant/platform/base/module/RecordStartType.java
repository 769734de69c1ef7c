package com.huawei.hiassistant.platform.base.module;

/**
 * What started a recording, as the reports name it.
 */
public enum RecordStartType {
    OTHER("other");

    private final String type;

    RecordStartType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
