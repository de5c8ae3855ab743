/*
 * Despite its name, checks every certificate chain against the platform's default trust store by
 * delegating to the platform X509TrustManager. That manager is looked up once, in the constructor,
 * and failing to find one throws IllegalStateException. Rejected chains surface as an
 * IllegalArgumentException wrapping the CertificateException, since the overriding methods declare
 * no checked exceptions.
 */
package com.melvevex.ktcslogsdk.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager
        implements X509TrustManager {
    final TrustAllSocketFactory factory;
    private final X509TrustManager platformManager;

    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
        this.platformManager = loadPlatformManager();
    }

    private static X509TrustManager loadPlatformManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificate
            // authorities.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    // The first X509 manager returned is the one used.
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            platformManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platformManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformManager.getAcceptedIssuers();
    }
}
