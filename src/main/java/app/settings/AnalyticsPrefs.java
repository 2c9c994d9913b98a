package app.settings;

import android.content.Context;

import by.rennelor.soltedor.R;

import d8.i_2;
import d8.l_2;

import prefs.store.CachedPreference;

import sb.b0_2;
import sb.i1_2;

import sg.k_2;
import sg.u_2;
import sg.x_2;

public final class AnalyticsPrefs {

    public final i_2 firstLaunchReported;

    public final CachedPreference userAttributes;

    public AnalyticsPrefs(Context ctx, u_2 moshi) {
        l_2 provider = l_2.a(
                ctx.getSharedPreferences(ctx.getString(R.string.prefs_analytics), Context.MODE_PRIVATE));

        // Defaults to false until a value is stored.
        firstLaunchReported = provider.b(
                ctx.getString(R.string.prefs_analytics_first_launch_reported_key),
                Boolean.FALSE);

        // Adapter for b0_2 with String as both type arguments.
        k_2 userAttributesSerializer = moshi
                .b(x_2.e(b0_2.class, String.class, String.class))
                .c();
        // i1_2.p is both the preference default and the value UserAttributesSerializer returns for
        // unparsable data.
        this.userAttributes = new CachedPreference<>(provider.e(
                ctx.getString(R.string.prefs_analytics_user_attributes_key),
                i1_2.p,
                new UserAttributesSerializer(userAttributesSerializer)));
    }
}
