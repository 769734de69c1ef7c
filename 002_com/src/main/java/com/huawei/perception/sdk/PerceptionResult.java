/*
 * Holds what one collection run gives the host: the address results, the data package name and
 * version, the time spent, a cloud version and a fixed SDK version string. It is filled once by
 * its constructor and read through getters, with no setters. The stored list can still change if
 * whoever passed it changes it. AddressResult is the nested value class for one collected entry,
 * with a name, an original address, an advice address and extra text.
 */
package com.huawei.perception.sdk;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 封装业务结果数据结构
 */
public class PerceptionResult {
    /**
     * Holds the list exactly as the constructor got it, which can be null; the assignment does not
     * copy it.
     */
    private List<AddressResult> addressResultList;
    /**
     * 数据包名
     */
    private String packageName;
    /**
     * 版本号
     */
    private String version = "1.0.0.27";
    /**
     * 数据包版本
     */
    private String packageVersion;

    /**
     * 采集结果耗时
     */
    private long costTime;

    /**
     * 云端版本号
     */
    private long cloudVersion;

    /**
     * 构造方法
     *
     * @param results 采集的结果
     * @param name 业务数据名
     * @param packageVersion 本地数据包版本
     * @param costTime 耗时
     * @param cloudVersion 云端版本
     */
    public PerceptionResult(List<AddressResult> results, String name, String packageVersion, long costTime, long cloudVersion) {
        this.addressResultList = results;
        this.packageName = name;
        this.packageVersion = packageVersion;
        this.costTime = costTime;
        this.cloudVersion = cloudVersion;
    }

    public List<AddressResult> getAddressResultList() {
        return addressResultList;
    }

    public long getCloudVersion() {
        return cloudVersion;
    }

    public long getCostTime() {
        return costTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    /**
     * Returns the literal from the field initializer, because no constructor assigns version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * 地址结果类，用于放置采集的字段
     */
    @Keep
    public static class AddressResult {
        /**
         * 名称
         */
        private String name;
        /**
         * 原地址
         */
        private String address;

        /**
         * 附加信息
         */
        private String extra;

        /**
         * 建议地址
         */
        private String adviceAddress;
        /**
         * The parameter order is name, address, adviceAddress, extra, which differs from the field
         * order, so positional callers must pass the advice address third.
         */
        public AddressResult(String name, String address, String adviceAddress, String extra) {
            this.name = name;
            this.address = address;
            this.adviceAddress = adviceAddress;
            this.extra = extra;
        }

        public String getAddress() {
            return address;
        }

        public String getAdviceAddress() {
            return adviceAddress;
        }

        public String getExtra() {
            return extra;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Quotes every field, as in name='A', address='B', adviceAddress='C', extra='D'; a
            // null field prints as name='null'.
            return "AddressResult{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", adviceAddress='" + adviceAddress + '\'' +
                    ", extra='" + extra + '\'' +
                    '}';
        }
    }
}
