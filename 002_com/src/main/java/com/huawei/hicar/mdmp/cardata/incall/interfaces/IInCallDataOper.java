/*
 * Receives one InCallData at a time, and the value can be null, as fromBundle returns for a null
 * bundle.
 */
package com.huawei.hicar.mdmp.cardata.incall.interfaces;

import androidx.annotation.Nullable;

import com.huawei.hicar.mdmp.cardata.incall.bean.InCallData;

public interface IInCallDataOper {
    void setInCallData(@Nullable InCallData inCallData);
}
