package com.huawei.hicar.mdmp.cardata.solvoto.interfaces;

/**
 * 车机是否支持离车感知
 */
public interface ICheckSupportSolvoTo {
    /**
     * 车机是否支持离车感知
     *
     * @param callback 结果回调
     */
    void checkSupportSolvoTo(CheckSupportSolvoToCallback callback);
}
