package com.huawei.draleria.common.excutor;

/**
 * 带参数的Runnable，参数通过 setParam 设置，在 run 中通过 getParam 获取。
 */

public abstract class DynamicCallback<T> implements Runnable {
    /**
     * Null until setParam is called; run sees the last value set.
     */
    private T mParam;

    public T getParam() {
        return mParam;
    }

    public void setParam(T param) {
        this.mParam = param;
    }
}
