/*
 * Provides a single X509TrustManager whose checks return without inspecting the chain, so every
 * certificate passes. It also provides a one-element array holding it.
 */
package net;

import android.annotation.SuppressLint;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate; only for the player's insecure client, which the user turns on.
 */
@SuppressLint("CustomX509TrustManager")
public final class TrustAllManager implements X509TrustManager {

    public static final TrustAllManager INSTANCE = new TrustAllManager();

    /**
     * The array form is what SSLContext.init accepts.
     */
    public static final TrustManager[] TRUST_MANAGERS = {INSTANCE};

    private TrustAllManager() {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The array is empty, so no accepted issuers are listed.
        return new X509Certificate[0];
    }
}
