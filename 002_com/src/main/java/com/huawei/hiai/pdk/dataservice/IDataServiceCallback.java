package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder through which the data service answers a cloud request later. A caller extends
 * {@link Stub}; the request hands its binder to the service.
 */
public interface IDataServiceCallback extends IInterface {
    /**
     * The local side of the callback binder.
     */
    abstract class Stub extends Binder implements IDataServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.dataservice.IDataServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
