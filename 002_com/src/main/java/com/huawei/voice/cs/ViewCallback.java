package com.huawei.voice.cs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.function.Consumer;

/**
 * Sent by the app whose views were parsed to the ViewController's side: it carries out the
 * matched operation and hands out the icons it collected.
 */
public interface ViewCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ViewCallback {
        private static final String DESCRIPTOR = "com.huawei.voice.cs.ViewCallback";
        static final int TRANSACTION_onFinish = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onSuccess = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSuccessTV = Binder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isTimeout = Binder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getIconInfo = Binder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getImageList = Binder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Convert an IBinder to a ViewCallback interface.
         */
        public static ViewCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ViewCallback) {
                return (ViewCallback) iin;
            }
            return new ViewCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onFinish || code > TRANSACTION_getImageList) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onFinish:
                    this.onFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSuccess:
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSuccessTV:
                    this.onSuccessTV(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isTimeout:
                    this.isTimeout(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getIconInfo:
                    String iconInfo = this.getIconInfo();
                    reply.writeNoException();
                    reply.writeString(iconInfo);
                    return true;
                default:
                    List<ImageInfo> imageList = this.getImageList();
                    reply.writeNoException();
                    reply.writeTypedList(imageList);
                    return true;
            }
        }

        private static class Proxy implements ViewCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call and returns the reply, which the caller recycles after reading it.
             */
            private Parcel call(int code, Consumer<Parcel> args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.accept(data);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFinish() throws RemoteException {
                call(TRANSACTION_onFinish, data -> { }).recycle();
            }

            @Override
            public void onSuccess(String jsonResult) throws RemoteException {
                call(TRANSACTION_onSuccess, data -> data.writeString(jsonResult)).recycle();
            }

            @Override
            public void onSuccessTV(String jsonResult) throws RemoteException {
                call(TRANSACTION_onSuccessTV, data -> data.writeString(jsonResult)).recycle();
            }

            @Override
            public void isTimeout(boolean isTimeout) throws RemoteException {
                call(TRANSACTION_isTimeout, data -> data.writeInt(isTimeout ? 1 : 0)).recycle();
            }

            @Override
            public String getIconInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getIconInfo, data -> { });
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<ImageInfo> getImageList() throws RemoteException {
                Parcel reply = call(TRANSACTION_getImageList, data -> { });
                try {
                    return reply.createTypedArrayList(ImageInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }

    void onFinish() throws RemoteException;

    void onSuccess(String jsonResult) throws RemoteException;

    void onSuccessTV(String jsonResult) throws RemoteException;

    void isTimeout(boolean isTimeout) throws RemoteException;

    String getIconInfo() throws RemoteException;

    List<ImageInfo> getImageList() throws RemoteException;
}
