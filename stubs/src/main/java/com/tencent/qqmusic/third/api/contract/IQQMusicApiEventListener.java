/*
 * Stand-in for the music app's client API (outside code that no registry serves): the listener of
 * the events that the music app sends. In-process binder only.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the events a client registered for with IQQMusicApi.registerEventListener.
 */
public interface IQQMusicApiEventListener extends IInterface {
    /**
     * Called for each event
     *
     * @param event the event name, such as API_EVENT_PLAY_STATE_CHANGED
     * @param extra the event's values
     * @throws RemoteException when the listener is gone
     */
    void onEvent(String event, Bundle extra) throws RemoteException;

    /**
     * Binder side of the listener
     */
    abstract class Stub extends Binder implements IQQMusicApiEventListener {
        private static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
