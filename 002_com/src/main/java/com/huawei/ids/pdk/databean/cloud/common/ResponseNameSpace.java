/*
 * Holds one entry of a batched cloud query response, filled by Gson through the SerializedName
 * keys. The entry has a data type, a return code, a description, and arrays of values and update
 * times. The getters and setters hand over the array references directly, so a change a caller
 * makes to a returned array is visible in this object.
 */
package com.huawei.ids.pdk.databean.cloud.common;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 批量处理云侧查询中每一条回包对应的namespace信息bean类型
 */
public class ResponseNameSpace {
    /**
     * 数据类型
     */
    @SerializedName("dataType")
    private String dataType;

    /**
     * 返回状态码
     */
    @SerializedName("retCode")
    private int retCode;

    /**
     * 返回的描述信息
     */
    @SerializedName("description")
    private String description;

    /**
     * 对应的数据信息
     */
    @SerializedName("values")
    private String[] values;

    /**
     * 数据对应的更新时间
     */
    @SerializedName("updateTimes")
    private String[] updateTimes;

    @Override
    public String toString() {
        // Arrays.toString prints the elements of each array, or "null" for a missing array, so a
        // log line shows contents rather than array identities.
        return "ResponseNameSpace{" +
                "dataType='" + dataType + '\'' +
                ", retCode=" + retCode +
                ", description='" + description + '\'' +
                ", values=" + Arrays.toString(values) +
                ", updateTimes=" + Arrays.toString(updateTimes) +
                '}';
    }

    public String getDataType() {
        return dataType;
    }

    public String getDescription() {
        return description;
    }

    public int getRetCode() {
        return retCode;
    }

    public String[] getUpdateTimes() {
        return updateTimes;
    }

    public String[] getValues() {
        return values;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setUpdateTimes(String[] updateTimes) {
        this.updateTimes = updateTimes;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
