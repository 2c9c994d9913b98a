/*
 * Chooses where the bug report name and email are stored. On API 23 and up it tries to build
 * encrypted preferences, retrying once, and on persistent security or I/O errors falls back to the
 * plain private preferences file of the same name. Both string entries are then read through one
 * RxSharedPreferences over whichever store was chosen.
 */
package app.settings;

import analytics.Analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import by.rennelor.soltedor.R;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.LoggerFactory;


/**
 * Settings for "Send bug report" logic.
 */
public final class BugReportPrefs {

    /**
     * User name of that's who send the bug report.
     */
    public final Preference usernameStore;

    /**
     * User email of that's who send the bug report.
     */
    public final Preference emailStore;

    public BugReportPrefs(Context ctx) {

        SharedPreferences prefs = null;

        if (Build.VERSION.SDK_INT >= 23) {
            // Starting at 1 allows at most two attempts: a first failure logs and loops, and a
            // second failure, with retries at 0, either falls back or rethrows.
            int retries = 1;
            while (true) {
                try {
                    prefs = createEncryptedPrefs(ctx);
                    break;
                } catch (Exception exc) {
                    if (retries > 0) {
                        LoggerFactory.getLogger("PrefsBugReport").error(
                                "Failed to build secured preferences. Retry (retries left: {})\n", retries, exc);
                    } else if (exc instanceof GeneralSecurityException || exc instanceof IOException) {
                        LoggerFactory.getLogger("PrefsBugReport").error("Failed to build secured preferences. Fallback.");
                        Analytics.hub().notifyError(exc);
                        // After logging and reporting to the analytics hub, break leaves prefs
                        // null so that the plain file is used below.
                        break;
                    } else {
                        // only security and I/O failures fall back, anything else propagates
                        throw (RuntimeException) exc;
                    }
                }
                // Reached only after a caught and logged failure, since a successful attempt
                // breaks out before this line.
                --retries;
            }
        }

        // prefs is null here below API 23 or after the fallback.
        if (prefs == null) {
            // unencrypted storage as a fallback.
            prefs = ctx.getSharedPreferences(
                    ctx.getString(R.string.prefs_bug_report),
                    Context.MODE_PRIVATE);
        }

        RxSharedPreferences provider = RxSharedPreferences.create(prefs);

        usernameStore = provider.getString(
                ctx.getString(R.string.prefs_bug_report_username_key));
        emailStore = provider.getString(
                ctx.getString(R.string.prefs_bug_report_email_key));
    }

    /**
     * Uses the same file name as the plain fallback and the key alias from the analytics config,
     * encrypting keys with AES256-SIV and values with AES256-GCM.
     */
    public static EncryptedSharedPreferences createEncryptedPrefs(Context context) throws IOException, GeneralSecurityException {
        String fileName = context.getString(R.string.prefs_bug_report);

        Analytics analytics = Analytics.instance;
        String masterKeyAlias = analytics.config.getKeyAlias();
        EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme =
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme =
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

        return (EncryptedSharedPreferences) EncryptedSharedPreferences.create(
                fileName, masterKeyAlias, context, prefKeyEncryptionScheme, prefValueEncryptionScheme);



    }
}
