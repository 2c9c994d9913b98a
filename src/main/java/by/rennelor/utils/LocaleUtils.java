package by.rennelor.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Select the best supported locale by a given list of supported locales. If none matching by language is found,
     * return {@code null}
     *
     * @param context      given {@link Context}
     * @param supportLocal list of supported locale languages.
     * @return a supported locale by language, or {@code null}.
     */
    public static Locale selectLocale(Context context, ImmutableList<String> supportLocal) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList ll = context.getResources().getConfiguration().getLocales();
            // On API 24+ this searches all device locales, but it can return the first device
            // locale even when none matches. Older versions see only the primary locale.
            locale = ll.getFirstMatch(supportLocal.toArray(new String[0]));
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        if (locale == null) {
            return null;
        }

        // This check is exact: device de-DE with supported {"en","ru"} yields null. Entries with a
        // region, like "en-US", never match.
        String language = locale.getLanguage();
        for (String s : supportLocal) {
            if (language.equals(s)) {
                return locale;
            }
        }

        // no matching by language
        return null;
    }
}
