/*
 * Stand-in for the maker's context-awareness SDK: the receiver of envelopes (query answers and
 * fence events) sent by the awareness service.
 */
package com.huawei.hiai.awareness.client;

import android.os.RemoteException;

/**
 * Receives envelopes from the awareness service.
 */
public interface OnEnvelopeReceiver {
    /**
     * Called with an envelope.
     *
     * @param envelope the envelope
     * @throws RemoteException from the receiver
     */
    void onReceive(AwarenessEnvelope envelope) throws RemoteException;

    /**
     * Base class that callers extend.
     */
    abstract class Stub implements OnEnvelopeReceiver {
    }
}
