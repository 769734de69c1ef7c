package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 平台service
 *
 */
public class ZalriVexServiceBean {
    /**
     * 平台id
     */
    @SerializedName("id")
    private String mId;

    /**
     * 特征信息
     */
    @SerializedName("characteristics")
    private List<ZalriVexCharacteristicBean> mCharacteristics;

    /**
     * The characteristics list is null when its key is absent.
     */
    public ZalriVexServiceBean() {}

    /**
     * Returns null when "characteristics" is missing, unlike ZalriVexCharacteristicBean.getValue,
     * which substitutes an empty list.
     */
    public List<ZalriVexCharacteristicBean> getCharacteristics() {
        return this.mCharacteristics;
    }

    public String getId() {
        return this.mId;
    }

    /**
     * Changes only the id. The characteristics list is left untouched.
     */
    public void setId(String id) {
        this.mId = id;
    }
}
