package com.huawei.draleria.ecoservices.opencapability.client;

import android.os.Bundle;

/**
 * 播报回调类，提供播报数据的回调
 *
 */
public interface IReportCallback {
    /**
     * 熟悉路线的播报数据回调
     *
     * @param bundle   播报数据
     */
    default void familiarMessageReport(Bundle bundle) {

    }

    /**
     * 巡航的播报数据回调
     *
     * @param bundle   播报数据
     */
    default void cruiseMessageReport(Bundle bundle) {

    }
}
