/*
 * Builds an OkHttp client that validates server certificates against the single bundled
 * certificate R.raw.dottery. loadTrustManager puts that certificate into an in-memory KeyStore and
 * gets an X509TrustManager for it. createSocketFactory wraps the trust manager in a TLS
 * SSLContext, and the factory installs both on the builder. If either step returns null, the
 * client keeps OkHttp's default platform trust.
 */
package com.solrelix.dottery.android.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solrelix.dottery.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class SecureHttpClientFactory {

    public static OkHttpClient createSecureOkHttpClient(Context context, Interceptor basicAuthorizationHeaderInterceptor) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Level BODY logs full request and response bodies, so only a debuggable build logs them;
        // a release build logs nothing.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // The logger is added before the authorization interceptor. It therefore logs each request
        // before that interceptor changes it, and sees the response after it.
        builder.addInterceptor(logInterceptor);
        builder.addInterceptor(basicAuthorizationHeaderInterceptor);

        X509TrustManager trustManager = loadTrustManager(context);
        SSLSocketFactory sslSocketFactory = createSocketFactory(trustManager);

        // Both values are needed together; a null from either helper leaves the builder's default
        // TLS settings.
        if (trustManager != null && sslSocketFactory != null)
            builder.sslSocketFactory(sslSocketFactory, trustManager);

        return builder.build();
    }

    /**
     * Returns null when any caught exception or error occurs, after printing it.
     */
    static X509TrustManager loadTrustManager(Context context) {
        X509TrustManager trustManager = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.dottery);
            Certificate ca = cf.generateCertificate(caInput);
            // The stream is closed once the certificate is parsed.
            caInput.close();

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore; without this, setCertificateEntry
            // throws a KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("dottery", ca);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Requires exactly one X509 trust manager. The IllegalStateException is not in the
            // catch list, so it propagates to the caller.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            trustManager = (X509TrustManager) trustManagers[0];
        } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return trustManager;
    }

    static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory socketFactory = null;
        // A null trust manager returns null without building a context.
        if (trustManager != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // selects the default source.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return socketFactory;
    }
}
