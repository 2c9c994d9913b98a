package app.settings;

import android.content.Context;

import by.rennelor.soltedor.R;

import prefs.Pref;
import prefs.PreferencesProvider;

import java.util.Locale;

public final class UserAccountPrefs {
    public final PreferencesProvider prefs;

    public UserAccountPrefs(Context context) {
        prefs = PreferencesProvider.create(context.getSharedPreferences(
                context.getString(R.string.prefs_user_account),
                Context.MODE_PRIVATE)
        );
    }

    /**
     * One boolean per entitlement, default false. For example, entitlement "abc" uses key
     * "entitlement.abc.disable".
     */
    public final Pref entitlementDisabled(String entitlement) {
        String key = String.format(Locale.US, "entitlement.%s.disable", entitlement);
        Boolean defaultValue = Boolean.FALSE;
        return prefs.bool(key, defaultValue);
    }
}
