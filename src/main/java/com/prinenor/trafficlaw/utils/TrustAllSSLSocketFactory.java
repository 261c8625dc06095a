/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS context. That context
 * uses a trust manager whose checks do nothing, and the factory pairs it with a host-name verifier
 * that accepts any name. getDefault builds an instance and turns any setup
 * GeneralSecurityException into an IllegalStateException.
 */
package com.prinenor.trafficlaw.utils;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS socket factory that accepts every certificate and host name.
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	private SSLContext mSslContext = SSLContext.getInstance("TLS");

	private TrustAllSSLSocketFactory() throws GeneralSecurityException {
		// A null KeyStore is passed to the base constructor, while the sockets actually used come
		// from mSslContext.
		super((KeyStore) null);
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// No key managers are given and the default source of randomness is used. The empty issuer
		// list advertises no client certificate authorities.
		mSslContext.init(null, new TrustManager[] { trustAll }, null);
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	public static SocketFactory getDefault() {
		try {
			return new TrustAllSSLSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Both createSocket overrides delegate to mSslContext so its trust manager applies. The second
	 * override layers TLS over a socket that is already connected.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
