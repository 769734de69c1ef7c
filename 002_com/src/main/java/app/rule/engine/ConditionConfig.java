/*
 * Gson-mapped holder for one rule condition, read from the JSON keys dataId, type, trigger,
 * method, startTime and endTime. It has only getters, so the values come only from
 * deserialization; when a key is absent, type stays 0 and the strings stay null.
 */
package app.rule.engine;

import com.google.gson.annotations.SerializedName;

/**
 * 条件配置
 *
 */
public class ConditionConfig {
    @SerializedName("dataId")
    private String dataId;

    @SerializedName("type")
    private int type;

    @SerializedName("trigger")
    private String trigger;

    @SerializedName("method")
    private String method;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    public String getDataId() {
        return dataId;
    }

    public String getMethod() {
        return method;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTrigger() {
        return trigger;
    }

    public int getType() {
        return type;
    }
}
