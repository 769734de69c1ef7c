/*
 * Stand-in for the music app's client API (outside code that no registry serves): the callback
 * that an asynchronous call answers through. In-process binder only.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the answer of IQQMusicApi.executeAsync.
 */
public interface IQQMusicApiCallback extends IInterface {
    /**
     * Called once with the answer
     *
     * @param result the answer: "code", and "data" where the call returns data
     * @throws RemoteException when the caller is gone
     */
    void onReturn(Bundle result) throws RemoteException;

    /**
     * Binder side of the callback
     */
    abstract class Stub extends Binder implements IQQMusicApiCallback {
        private static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
