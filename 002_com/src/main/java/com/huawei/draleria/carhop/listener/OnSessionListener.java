/*
 * Session event callbacks keyed by device id for open, close and incoming bytes or messages, all
 * with empty defaults.
 */
package com.huawei.draleria.carhop.listener;

import com.huawei.hwddmp.sessionservice.Session;

public interface OnSessionListener {
    default void onBytesReceived(String deviceId, byte[] data) {
    }

    default void onMessageReceived(String deviceId, byte[] data) {
    }

    default void onSessionClosed(String deviceId) {
    }

    default void onSessionOpened(String deviceId, Session session) {
    }
}
