/*
 * Gives access to per-entitlement disable switches kept in a private user-account
 * SharedPreferences file.
 */
package app.settings;

import android.content.Context;

import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import java.util.Locale;

public final class UserAccountPrefs {
    public final RxSharedPreferences prefs;

    public UserAccountPrefs(Context context) {
        prefs = RxSharedPreferences.create(context.getSharedPreferences(
                context.getString(R.string.prefs_user_account),
                Context.MODE_PRIVATE)
        );
    }

    /**
     * Builds the key from the entitlement name, so "premium" gives "entitlement.premium.disable"
     * and null gives "entitlement.null.disable"; the value reads false until stored.
     */
    public final Preference entitlementDisabled(String entitlement) {
        String key = String.format(Locale.US, "entitlement.%s.disable", entitlement);
        Boolean defaultValue = Boolean.FALSE;
        return prefs.getBoolean(key, defaultValue);
    }
}
