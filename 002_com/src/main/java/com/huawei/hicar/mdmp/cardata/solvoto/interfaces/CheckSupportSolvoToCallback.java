package com.huawei.hicar.mdmp.cardata.solvoto.interfaces;

/**
 * 车机是否支持离车感知结果回调
 */
public interface CheckSupportSolvoToCallback {
    /**
     * 车机是否支持离车感知结果回调
     *
     * @param supportSolvoTo 车机是否支持离车感知结果
     * @param checkPkgDomainCiphertext 包名校验密文
     */
    void onCheckSupportSolvoTo(boolean supportSolvoTo, byte[] checkPkgDomainCiphertext);
}
