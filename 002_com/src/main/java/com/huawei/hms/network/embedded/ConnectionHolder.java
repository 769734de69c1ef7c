/*
 * Exposes a connection's route, optional handshake (may be null), underlying socket and protocol
 * session.
 */
package com.huawei.hms.network.embedded;

import java.net.Socket;

import javax.annotation.Nullable;

/**
 * The Connection interface provides routing information.
 */
public interface ConnectionHolder {
    Route getRoute();

    @Nullable
    Handshake getHandshake();

    Socket getSocket();

    ProtocolSession getProtocol();
}
