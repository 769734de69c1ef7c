/*
 * Tracks the default network's state in one static bit mask that a ConnectivityManager callback
 * keeps up to date, and answers whether the network is usable from that cached mask instead of
 * asking the system each time. isNetworkAvailable registers the callback lazily on its first call,
 * and the callback then sets or clears the available, validated and blocked bits.
 * unregisterNetworkCallback detaches the same callback object and resets the mask, so a later
 * isNetworkAvailable call registers again. Registering and unregistering do nothing below API
 * level 29, with a null context, or without ACCESS_NETWORK_STATE.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * NetworkManager
 *
 */
public class NetworkManager {
    /**
     * Distinct powers of two within netState: bit 0 while a default network is available, bit 1
     * while it is validated, bit 2 while it is blocked, so each can be set or cleared alone.
     */
    private static final int FLAG_IS_AVAILABLE = 0b01;

    private static final int FLAG_IS_VALIDATED = 0b10;

    private static final int FLAG_IS_BLOCKED = 0b100;

    /**
     * Written only by the callback and reset to 0 on register and unregister; 0 means nothing is
     * known yet. It is volatile so callers on other threads read the latest value.
     */
    private static volatile int netState = 0;

    /**
     * Stays false when registration is skipped, so isNetworkAvailable tries to register again on
     * every call.
     */
    private static volatile boolean isRegistered = false;

    private static final String TAG = "NetworkManager";

    private static NetworkCallback networkCallback = new NetworkCallback();

    /**
     * isNetworkAvailable
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // Double-checked lock: the outer check keeps the already-registered path free of locking,
        // and the inner check stops two threads that both saw false from registering the callback
        // twice.
        if (!isRegistered) {
            synchronized (NetworkManager.class) {
                if (!isRegistered) {
                    // Callbacks arrive later, so a call made right after registering sees the
                    // freshly reset 0 and returns false. After that, netState 0b011 (available,
                    // validated) gives true and 0b101 (available, blocked) gives false.
                    registerNetworkCallback(context);
                }
            }
        }

        // netState满足是有效网络并且是非阻塞状态
        return (netState & FLAG_IS_AVAILABLE) != 0 && (netState & FLAG_IS_BLOCKED) == 0;
    }

    /**
     * registerNetworkCallback
     *
     * @param context context
     */
    public static void registerNetworkCallback(Context context) {
        // Below API 29 this returns without registering and leaves isRegistered false, so
        // isNetworkAvailable keeps reporting false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            KitLog.warn(TAG, "ignore registerNetworkCallback ,for api version is lower than 29");
            return;
        }

        KitLog.info(TAG, "registerNetworkCallback");
        if (context == null) {
            // context为空时直接返回，避免后续调用抛出异常
            KitLog.warn(TAG, "registerNetworkCallback context is null");
            return;
        }

        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager =
                    context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null ) {
                KitLog.error(TAG, "registerNetworkCallback get connectivityManager fail");
            } else {
                // The flag is set and the mask is cleared before registering, so bits left from an
                // earlier registration cannot carry over.
                isRegistered = true;
                netState = 0;
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } else {
            KitLog.warn(TAG, "registerNetworkCallback no ACCESS_NETWORK_STATE permission");
        }
    }

    /**
     * unregisterNetworkCallback
     *
     * @param context context
     */
    public static void unregisterNetworkCallback(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            KitLog.warn(TAG, "ignore unregisterNetworkCallback ,for api version is lower than 29");
            return;
        }

        KitLog.info(TAG, "unregisterNetworkCallback");
        if (context == null) {
            // context为空时直接返回，避免后续调用抛出异常
            KitLog.warn(TAG, "unregisterNetworkCallback context is null");
            return;
        }

        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager =
                    context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null ) {
                KitLog.error(TAG, "unregisterNetworkCallback get connectivityManager fail");
            } else {
                // Clearing the mask makes isNetworkAvailable return false until a new registration
                // receives callbacks.
                connectivityManager.unregisterNetworkCallback(networkCallback);
                isRegistered = false;
                netState = 0;
            }
        } else {
            KitLog.warn(TAG, "unregisterNetworkCallback no ACCESS_NETWORK_STATE permission");
        }
    }

    private static class NetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            netState |= FLAG_IS_AVAILABLE;
            KitLog.debug(TAG, "onAvailable netState={}", netState);
        }

        @Override
        public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            KitLog.info(TAG, "onBlockedStatusChanged ,blocked=" + blocked);
            if (blocked) {
                // Only bit 2 changes, so while the network is blocked isNetworkAvailable is false
                // even with bit 0 set.
                netState |= FLAG_IS_BLOCKED;
            } else {
                netState &= ~FLAG_IS_BLOCKED;
            }
            KitLog.debug(TAG, "onBlockedStatusChanged netState={}", netState);
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network,
                @NonNull LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // Clears the available and validated bits but keeps the last reported blocked bit.
            netState &= ~FLAG_IS_AVAILABLE;
            netState &= ~FLAG_IS_VALIDATED;
            KitLog.debug(TAG, "onLost netState={}", netState);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // The validated bit follows each capability update; the transport checks below only
            // choose the log message.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                netState |= FLAG_IS_VALIDATED;

                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    KitLog.info(TAG, "wifi has connected.");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    KitLog.info(TAG, "cellular has connected.");
                } else {
                    KitLog.info(TAG, "other network has connected.");
                }
            } else {
                netState &= ~FLAG_IS_VALIDATED;
            }
            KitLog.debug(TAG, "onCapabilitiesChanged netState={}", netState);
        }
    }
}
