package com.huawei.draleria.mdmp.spatialaware;

/**
 * 离车感知状态
 */
public enum SolvoToStateType {
    /**
     * 用户在车内
     */
    IN_CAR,

    /**
     * 用户已离车
     */
    OUT_CAR
}
