// Stand-in for de.duenndns.ssl.MemorizingTrustManager (not served). A working trust manager: a
// chain is trusted when the platform's trust store trusts it (javax.net.ssl.trustStore on the
// host), or when its certificate is kept in the app's own key store file; any other certificate
// is refused.
package de.duenndns.ssl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MemorizingTrustManager implements X509TrustManager {

    /**
     * The app's key store, in the files dir: the platform's default key store type, with an empty
     * password.
     */
    private static final String KEYSTORE_FILE = "memorized.keystore";

    private final X509TrustManager defaultTrustManager;
    private final KeyStore appKeyStore;

    public MemorizingTrustManager(Context context) {
        appKeyStore = loadAppKeyStore(new File(context.getFilesDir(), KEYSTORE_FILE));
        defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * The platform's trust manager over its default trust store (a null KeyStore).
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no X509TrustManager in the platform");
    }

    /**
     * Reads the app's key store file; an absent file gives an empty store.
     */
    private static KeyStore loadAppKeyStore(File file) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    keyStore.load(in, new char[0]);
                } finally {
                    in.close();
                }
            } else {
                keyStore.load(null, null);
            }
            return keyStore;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private boolean isKept(X509Certificate[] chain) {
        try {
            return chain != null && chain.length > 0 && appKeyStore.getCertificateAlias(chain[0]) != null;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            if (!isKept(chain)) {
                throw e;
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (!isKept(chain)) {
                throw e;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * The host name check is left to the given verifier.
     */
    public HostnameVerifier wrapHostnameVerifier(final HostnameVerifier defaultVerifier) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
    }
}
