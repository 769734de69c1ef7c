/*
 * Stand-in for the maker's secure-networking library: one shared SecureX509TrustManager.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Holds the shared trust manager.
 */
public final class SecureX509SingleInstance {
    private static volatile SecureX509TrustManager instance;

    private SecureX509SingleInstance() {
    }

    /**
     * The shared trust manager.
     *
     * @param context context
     * @return the trust manager
     * @throws IOException when the trusted roots can't be read
     * @throws NoSuchAlgorithmException when the platform has no trust manager
     * @throws CertificateException when a trusted root is unreadable
     * @throws KeyStoreException when the key store can't be opened
     */
    public static SecureX509TrustManager getInstance(Context context)
        throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        if (instance == null) {
            synchronized (SecureX509SingleInstance.class) {
                if (instance == null) {
                    instance = new SecureX509TrustManager(context);
                }
            }
        }
        return instance;
    }
}
