/*
 * Stand-in for the maker's secure-networking library: the shared TLS socket factory that trusts
 * the system's roots, and a strict host name check.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * The shared TLS socket factory.
 */
public class SecureSSLSocketFactory extends SecureSSLSocketFactoryNew {
    /** Checks that the certificate names the host. */
    public static final HostnameVerifier STRICT_HOSTNAME_VERIFIER =
        (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

    private static volatile SecureSSLSocketFactory instance;

    private SecureSSLSocketFactory(Context context) throws IOException, NoSuchAlgorithmException,
        CertificateException, KeyStoreException, KeyManagementException {
        super(SecureX509SingleInstance.getInstance(context));
    }

    /**
     * The shared factory.
     *
     * @param context context
     * @return the factory
     * @throws IOException when the trusted roots can't be read
     * @throws NoSuchAlgorithmException when the platform has no TLS or trust manager
     * @throws CertificateException when a trusted root is unreadable
     * @throws KeyStoreException when the key store can't be opened
     * @throws IllegalAccessException never here; callers handle it for the maker's library
     * @throws KeyManagementException when TLS can't be set up
     */
    public static SecureSSLSocketFactory getInstance(Context context) throws IOException, NoSuchAlgorithmException,
        CertificateException, KeyStoreException, IllegalAccessException, KeyManagementException {
        if (instance == null) {
            synchronized (SecureSSLSocketFactory.class) {
                if (instance == null) {
                    instance = new SecureSSLSocketFactory(context);
                }
            }
        }
        return instance;
    }
}
