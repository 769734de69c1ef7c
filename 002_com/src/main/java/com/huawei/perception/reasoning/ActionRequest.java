package com.huawei.perception.reasoning;

/**
 * A detected user action that asks the perception agent to reason: the action code, what the user
 * said, the source that asked and the map search type it wants.
 */
public class ActionRequest {
    private final int code;
    private final String text;
    private final String sourceType;
    private final int searchMapType;

    public ActionRequest(int code, String text, String sourceType, int searchMapType) {
        this.code = code;
        this.text = text;
        this.sourceType = sourceType;
        this.searchMapType = searchMapType;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getSearchMapType() {
        return searchMapType;
    }
}
