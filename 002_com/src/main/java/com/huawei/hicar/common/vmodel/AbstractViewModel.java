/*
 * Holds a data-binding object for an observable view model and releases it on clearing: onCleared
 * unbinds it and drops the reference, so getViewDataBinding returns null afterwards.
 */
package com.huawei.hicar.common.vmodel;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractViewModel<T extends ViewDataBinding> extends BaseObservable implements BaseViewModel {
    private T mViewDataBinding;

    public AbstractViewModel(@NonNull T viewDataBinding) {
        mViewDataBinding = viewDataBinding;
    }

    @Override
    public void onCleared() {
        mViewDataBinding.unbind();
        mViewDataBinding = null;
    }

    public T getViewDataBinding() {
        return mViewDataBinding;
    }
}
