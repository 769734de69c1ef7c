package com.huawei.draleria.mobile.bluetooth.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;

import java.util.List;

/**
 * 蓝牙名称推荐配置实体：蓝牙名称匹配规则与推荐的模式类型
 */
public class BluetoothNameConfigInfo extends TimeoutConfigInfo {
    /**
     * 蓝牙名称白名单，缺失时为null
     */
    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 白名单条目
     */
    public static class ListBean {
        /**
         * 蓝牙名称匹配规则（正则表达式）
         */
        @SerializedName("bluetoothName")
        private String bluetoothName;

        /**
         * 推荐的模式类型
         */
        @SerializedName("modelType")
        private int modelType;

        public String getBluetoothName() {
            return bluetoothName;
        }

        public int getModelType() {
            return modelType;
        }
    }
}
