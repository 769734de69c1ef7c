package com.huawei.hiai.pdk.dataservice.dds;

/**
 * The binder that the data service calls on a change; it hands the change to the caller's
 * observer.
 */
class DdsObserverBinderImpl extends IDdsDataObserverBinder.Stub {
    private final IDdsDataObserver mObserver;

    DdsObserverBinderImpl(IDdsDataObserver observer) {
        mObserver = observer;
    }

    @Override
    public void onChange(DdsChangedData ddsChangedData) {
        mObserver.onChange(ddsChangedData);
    }
}
