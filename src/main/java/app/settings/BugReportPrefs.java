package app.settings;

import analytics.Analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import by.rennelor.soltedor.R;

import d8.i_2;
import d8.l_2;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.LoggerFactory;

import zb.p_2;

/**
 * Settings for "Send bug report" logic.
 */
public final class BugReportPrefs {

    /**
     * User name of that's who send the bug report.
     */
    public final i_2 usernameStore;

    /**
     * User email of that's who send the bug report.
     */
    public final i_2 emailStore;

    public BugReportPrefs(Context ctx) {

        SharedPreferences prefs = null;

        // Encrypted storage is tried only from API 23; older versions go straight to plain
        // preferences.
        if (Build.VERSION.SDK_INT >= 23) {
            // Two attempts in all: the first failure is logged and retried, and the second decides
            // the outcome.
            int retries = 1;
            while (true) {
                try {
                    prefs = createEncryptedPrefs(ctx);
                    break;
                } catch (Exception exc) {
                    // Only IOException and GeneralSecurityException are declared, so any other
                    // exception is unchecked and the cast below holds.
                    if (retries > 0) {
                        LoggerFactory.getLogger("PrefsBugReport").error(
                                "Failed to build secured preferences. Retry (retries left: {})\n", retries, exc);
                    } else if (exc instanceof GeneralSecurityException || exc instanceof IOException) {
                        // After the retry, security and I/O failures fall back to plain
                        // preferences and are reported.
                        LoggerFactory.getLogger("PrefsBugReport").error("Failed to build secured preferences. Fallback.");
                        Analytics.getReporter().logException(exc);
                        break;
                    } else {
                        // only security and I/O failures fall back, anything else propagates
                        throw (RuntimeException) exc;
                    }
                }
                --retries;
            }
        }

        // Reached below API 23 and after the fallback, using the same file name as the encrypted
        // store.
        if (prefs == null) {
            // unencrypted storage as a fallback.
            prefs = ctx.getSharedPreferences(
                    ctx.getString(R.string.prefs_bug_report),
                    Context.MODE_PRIVATE);
        }

        l_2 provider = l_2.a(prefs);

        usernameStore = provider.f(
                ctx.getString(R.string.prefs_bug_report_username_key));
        emailStore = provider.f(
                ctx.getString(R.string.prefs_bug_report_email_key));
    }

    /**
     * Keys and values each get their own keyset, and both are wrapped by the keystore key named in
     * the analytics config.
     */
    public static p1.a_2 createEncryptedPrefs(Context context) throws IOException, GeneralSecurityException {
        String fileName = context.getString(R.string.prefs_bug_report);

        Analytics analytics = Analytics.INSTANCE;
        String masterKeyAlias = analytics.config.getKeyAlias();
        p1.a_2.b_2 prefKeyEncryptionScheme =
                p1.a_2.b_2.AES256_SIV;
        p1.a_2.c_2 prefValueEncryptionScheme =
                    p1.a_2.c_2.AES256_GCM;

        int registryMarker = cc.b_2.a;
        // These registrations must run before any keyset is built or asked for primitives.
        p_2.e(new cc.a_2(), true);
        p_2.f(new cc.c_2());
        ac.a_2.a();

        // keyset used to encrypt the preference keys
        dc.a_2.a_3 keyKeysetBuilder = new dc.a_2.a_3();
        keyKeysetBuilder.e = prefKeyEncryptionScheme.a;
        keyKeysetBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", fileName);
        String keyKeysetUri = "android-keystore://" + masterKeyAlias;
        if (!keyKeysetUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        keyKeysetBuilder.c = keyKeysetUri;
        dc.a_2 keyKeysetManager;
        synchronized (keyKeysetBuilder) {
            if (keyKeysetBuilder.c != null) {
                keyKeysetBuilder.d = keyKeysetBuilder.c();
            }
            keyKeysetBuilder.f = keyKeysetBuilder.b();
            keyKeysetManager = new dc.a_2(keyKeysetBuilder);
        }
        zb.g_2 keyKeysetHandle = keyKeysetManager.a();

        // keyset used to encrypt the preference values
        dc.a_2.a_3 valueKeysetBuilder = new dc.a_2.a_3();
        valueKeysetBuilder.e = prefValueEncryptionScheme.a;
        valueKeysetBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", fileName);
        String valueKeysetUri = "android-keystore://" + masterKeyAlias;
        if (!valueKeysetUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        valueKeysetBuilder.c = valueKeysetUri;
        zb.g_2 valueKeysetHandle = valueKeysetBuilder.a().a();

        zb.c_2 keyPrimitive = keyKeysetHandle.a(zb.c_2.class);
        zb.a_2 valuePrimitive = valueKeysetHandle.a(zb.a_2.class);
        // The value primitive is passed before the key primitive.
        return new p1.a_2(fileName, context.getSharedPreferences(fileName, 0), valuePrimitive, keyPrimitive);
    }
}
