/*
 * Opens the private analytics SharedPreferences file and exposes two typed entries from it. One is
 * a boolean flag that defaults to false; the other is a string-to-string map stored as JSON and
 * wrapped in CachedPreference.
 */
package app.settings;

import android.content.Context;

import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import prefs.store.CachedPreference;



public final class AnalyticsPrefs {

    public final Preference firstLaunchReported;

    /**
     * Assigned last, after the JSON adapter for it has been built from the given Moshi.
     */
    public final CachedPreference userAttributes;

    public AnalyticsPrefs(Context ctx, Moshi moshi) {
        // Both entries share one RxSharedPreferences over the file named by
        // R.string.prefs_analytics, so they are stored in the same file.
        RxSharedPreferences provider = RxSharedPreferences.create(
                ctx.getSharedPreferences(ctx.getString(R.string.prefs_analytics), Context.MODE_PRIVATE));

        // Boolean.FALSE is the value read while the key is absent.
        firstLaunchReported = provider.getBoolean(
                ctx.getString(R.string.prefs_analytics_first_launch_reported_key),
                Boolean.FALSE);

        // Adapter for ImmutableMap with String as both type arguments.
        JsonAdapter userAttributesSerializer = moshi
                .adapter(Types.newParameterizedType(ImmutableMap.class, String.class, String.class))
                .nullSafe();
        // The empty map is both the preference default and the value UserAttributesSerializer
        // returns for unparsable data.
        this.userAttributes = new CachedPreference<>(provider.getObject(
                ctx.getString(R.string.prefs_analytics_user_attributes_key),
                ImmutableMap.of(),
                new UserAttributesSerializer(userAttributesSerializer)));
    }
}
