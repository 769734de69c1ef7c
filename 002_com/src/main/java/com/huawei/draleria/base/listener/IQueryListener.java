/*
 * Reports a query as a StaticResResInfo on success, or a string code plus int result.
 */
package com.huawei.draleria.base.listener;

import com.huawei.draleria.base.entity.StaticResResInfo;

/**
 * IQueryListener
 *
 */
public interface IQueryListener {

    void onSuccess(StaticResResInfo result);

    void onFail(String errCode, int headUnitResult);
}
