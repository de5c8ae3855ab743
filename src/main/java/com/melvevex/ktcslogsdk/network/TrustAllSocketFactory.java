/*
 * An Apache SSLSocketFactory whose sockets come from a TLS context that uses the platform's
 * default key and trust managers, so server chains are checked against the system trust store. The
 * truststore passed to the constructor goes only to the superclass.
 */
package com.melvevex.ktcslogsdk.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    final SSLContext sslContext;

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        sslContext = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Layered sockets get the inherited host name check, which throws if the certificate does
        // not match host.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
