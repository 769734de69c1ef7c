package com.huawei.draleria.ecoservices;

import android.os.Bundle;

/**
 * BaseServiceProvider
 *
 */
public abstract class BaseServiceProvider {
    /**
     * doJob
     *
     * @param params input
     * @return executed result
     */
    public abstract Bundle doJob(Bundle params);

    /**
     * Release resource
     *
     */
    public abstract void onDestroy();
}
